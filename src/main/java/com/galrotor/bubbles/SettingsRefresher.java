package com.galrotor.bubbles;

import com.galrotor.billing.LoginListener;

/**
 * Loads the settings screen once billing set-up has ended.
 */
class SettingsRefresher implements LoginListener {
	final BubbleSettings settings;

	SettingsRefresher(BubbleSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onLoginFinished(boolean userLoggedIn) {
		settings.setupPreferences();
	}
}
