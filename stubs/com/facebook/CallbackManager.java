// Stand-in for the Facebook SDK's callback manager (sign-in service): the activity hands it every
// activity result; the result of the sign-in page goes to the callback registered through
// LoginManager.registerCallback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {

	private FacebookCallback<LoginResult> callback;

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** Called by LoginManager.registerCallback. */
	public void setCallback(FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/**
	 * Only results of the sign-in page (LoginManager.REQUEST_CODE) are taken. The page answers
	 * RESULT_OK with the token in the "token" extra; a cancelled page answers RESULT_CANCELED.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
			return false;
		}
		String token = data == null ? null : data.getStringExtra("token");
		if (resultCode == Activity.RESULT_OK && token != null) {
			AccessToken accessToken = new AccessToken(token);
			AccessToken.setCurrentAccessToken(accessToken);
			callback.onSuccess(new LoginResult(accessToken));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
		} else {
			callback.onError(new FacebookException("No access token in the sign-in result"));
		}
		return true;
	}
}
