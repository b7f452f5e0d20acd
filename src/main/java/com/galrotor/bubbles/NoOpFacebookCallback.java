package com.galrotor.bubbles;

import android.content.Context;

import com.galrotor.facebook.FacebookLogin;

/**
 * Facebook sign-out from the settings; it never signs in, so a result changes nothing.
 */
class NoOpFacebookCallback extends FacebookLogin {
	final BubbleSettings settings;

	NoOpFacebookCallback(BubbleSettings settings, Context context) {
		super(context);
		this.settings = settings;
	}

	@Override
	public void onLoginResult(boolean success) {
	}
}
