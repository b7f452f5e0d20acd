package com.galrotor.bubbles;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.preference.CheckBoxPreference;

import com.galrotor.facebook.FacebookLogin;

/**
 * Facebook sign-in started by checking "facebook" in the settings: the result checks or unchecks
 * the box and stores it as "facebook".
 */
class FacebookLoginCallback extends FacebookLogin {
	final BubbleSettings settings;
	final Editor editor;
	final CheckBoxPreference preference;

	FacebookLoginCallback(BubbleSettings settings, Context context, Editor editor,
			CheckBoxPreference preference) {
		super(context);
		this.settings = settings;
		this.editor = editor;
		this.preference = preference;
	}

	@Override
	public void onLoginResult(boolean success) {
		preference.setChecked(success);
		editor.putBoolean("facebook", success);
		editor.commit();
	}
}
