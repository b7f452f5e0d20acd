package com.galrotor.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public abstract class TwitterAuthTask {
	Activity activity;

	final SharedPreferences preferences;

	/**
	 * Completes the sign-in from the authorisation page's result (request code 0). The page hands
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
		edit.putString("twitter_token", token);
		edit.commit();
		onLoginComplete(true);
	}

	public abstract void onLoginComplete(boolean success);

	public TwitterAuthTask(Context context, boolean login) {
		preferences = context.getSharedPreferences("bubblesettings", Context.MODE_PRIVATE);
		// Logout path: clears the stored token and twitter flag.
		if (!login) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.remove("twitter_token");
			edit.putBoolean("twitter", false);
			edit.commit();
			return;
		}

		// With login true, context must be an Activity; its onActivityResult hands the answer to
		// handleResult.
		activity = (Activity) context;
		String url = preferences.getString("twitter_auth_url",
				"https://api.twitter.com/oauth/authorize");
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
	}
}
