package com.galrotor.bubbles;

import android.content.Context;

import com.galrotor.google.GoogleAccountLogin;

/**
 * Gmail sign-out from the settings; it never signs in, so a result changes nothing.
 */
class NoOpLoginCallback extends GoogleAccountLogin {
	final BubbleSettings settings;

	NoOpLoginCallback(BubbleSettings settings, Context context, boolean login) {
		super(context, login);
		this.settings = settings;
	}

	@Override
	public void onLoginComplete(boolean success) {
	}
}
