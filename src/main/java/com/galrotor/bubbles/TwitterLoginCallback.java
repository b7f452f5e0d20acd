package com.galrotor.bubbles;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.preference.CheckBoxPreference;

import com.galrotor.twitter.TwitterAuthTask;

/**
 * Twitter sign-in started by checking "twitter" in the settings: the result checks or unchecks
 * the box and stores it as "twitter".
 */
class TwitterLoginCallback extends TwitterAuthTask {
	final BubbleSettings settings;
	final Editor editor;
	final CheckBoxPreference preference;

	TwitterLoginCallback(BubbleSettings settings, Context context, boolean login, Editor editor,
			CheckBoxPreference preference) {
		super(context, login);
		this.settings = settings;
		this.editor = editor;
		this.preference = preference;
	}

	@Override
	public void onLoginComplete(boolean success) {
		preference.setChecked(success);
		editor.putBoolean("twitter", success);
		editor.commit();
	}
}
