package com.galrotor.bubbles;

import android.content.Context;

import com.galrotor.instagram.BitmapAuthCallback;

/**
 * Instagram sign-out from the settings; it never signs in, so a result changes nothing.
 */
class InstagramLogoutTask extends BitmapAuthCallback {
	final BubbleSettings settings;

	InstagramLogoutTask(BubbleSettings settings, Context context, boolean login) {
		super(context, login);
		this.settings = settings;
	}

	@Override
	public void onLoginComplete(boolean success) {
	}
}
