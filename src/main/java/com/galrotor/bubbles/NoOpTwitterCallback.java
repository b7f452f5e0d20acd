package com.galrotor.bubbles;

import android.content.Context;

import com.galrotor.twitter.TwitterAuthTask;

/**
 * Twitter sign-out from the settings; it never signs in, so a result changes nothing.
 */
class NoOpTwitterCallback extends TwitterAuthTask {
	final BubbleSettings settings;

	NoOpTwitterCallback(BubbleSettings settings, Context context, boolean login) {
		super(context, login);
		this.settings = settings;
	}

	@Override
	public void onLoginComplete(boolean success) {
	}
}
