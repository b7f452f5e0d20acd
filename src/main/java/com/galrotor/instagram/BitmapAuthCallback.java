package com.galrotor.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public abstract class BitmapAuthCallback {
	Activity activity;

	final SharedPreferences preferences;

	/**
	 * Completes the sign-in from the authorisation page's result (request code 5). The page hands
	 * the token back as the "token" extra; with no token the sign-in failed.
	 */
	public void handleResult(Intent data) {
		String token = null;
		if (data != null) {
			token = data.getStringExtra("token");
		}
		if (token == null) {
			onLoginComplete(false);
			return;
		}
		SharedPreferences.Editor edit = preferences.edit();
		// Poller reads the token under this key.
		edit.putString("instagram_token", token);
		edit.commit();
		onLoginComplete(true);
	}

	public abstract void onLoginComplete(boolean success);

	public BitmapAuthCallback(Context context, boolean login) {
		preferences = context.getSharedPreferences("bubblesettings", Context.MODE_PRIVATE);
		// Logout path: clears the stored token and instagram flag.
		if (!login) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.remove("instagram_token");
			edit.putBoolean("instagram", false);
			edit.commit();
			return;
		}

		// With login true, context must be an Activity; its onActivityResult hands the answer to
		// handleResult.
		activity = (Activity) context;
		String url = preferences.getString("instagram_auth_url",
				"https://api.instagram.com/oauth/authorize");
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 5);
	}
}
