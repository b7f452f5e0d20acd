package com.galrotor.bubbles;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.preference.CheckBoxPreference;

import com.galrotor.instagram.BitmapAuthCallback;

/**
 * Instagram sign-in started by checking "instagram" in the settings: the result checks or unchecks
 * the box and stores it as "instagram".
 */
class InstagramLoginCallback extends BitmapAuthCallback {
	final BubbleSettings settings;
	final Editor editor;
	final CheckBoxPreference preference;

	InstagramLoginCallback(BubbleSettings settings, Context context, boolean login, Editor editor,
			CheckBoxPreference preference) {
		super(context, login);
		this.settings = settings;
		this.editor = editor;
		this.preference = preference;
	}

	@Override
	public void onLoginComplete(boolean success) {
		preference.setChecked(success);
		editor.putBoolean("instagram", success);
		editor.commit();
	}
}
