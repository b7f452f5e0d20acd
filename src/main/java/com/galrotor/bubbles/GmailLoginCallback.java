package com.galrotor.bubbles;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.preference.CheckBoxPreference;

import com.galrotor.google.GoogleAccountLogin;

/**
 * Gmail sign-in started by checking "email" in the settings: the result checks or unchecks
 * the box and stores it as "gmail".
 */
class GmailLoginCallback extends GoogleAccountLogin {
	final BubbleSettings settings;
	final Editor editor;
	final CheckBoxPreference preference;

	GmailLoginCallback(BubbleSettings settings, Context context, boolean login, Editor editor,
			CheckBoxPreference preference) {
		super(context, login);
		this.settings = settings;
		this.editor = editor;
		this.preference = preference;
	}

	@Override
	public void onLoginComplete(boolean success) {
		preference.setChecked(success);
		editor.putBoolean("gmail", success);
		editor.commit();
	}
}
