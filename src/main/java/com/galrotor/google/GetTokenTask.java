/*
 * Fetches a Google OAuth token for one account off the UI thread and reports the outcome to its
 * GoogleAccountLogin. The background step stores a fetched token in shared preferences under
 * anonymous_key. If the user must first grant access, it launches the consent screen with request
 * code 1002 and records the account in pendingAccount so that fetchToken can retry later. The
 * UI-thread steps show and dismiss the owner's progress dialog and call onLoginComplete.
 */
package com.galrotor.google;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

class GetTokenTask extends AsyncTask<String, Void, String> {
	final GoogleAccountLogin owner;
	
	GetTokenTask(GoogleAccountLogin owner) {
		this.owner = owner;
	}
	
	protected String requestToken(String... params) {
		final String account = params[0];
		String token = null;
		try {
			// Cleared first so that an account left over from an earlier attempt cannot suppress
			// the failure report in onTokenReceived.
			owner.pendingAccount = null;
			token = GoogleAuthUtil.getToken(owner.activity, account,
					"oauth2:https://mail.google.com/mail/feed/atom");
			SharedPreferences.Editor edit = owner.preferences.edit();
			edit.putString("anonymous_key", token);
			edit.commit();
		} catch (UserRecoverableAuthException userRecoverableException) {
			// Remember the account so fetchToken() can retry once the user has granted access
			owner.pendingAccount = account;
			// The consent screen's result is delivered to the owner's activity, which can then
			// call fetchToken to rerun this task.
			owner.activity.startActivityForResult( userRecoverableException.getIntent(), 1002);
			userRecoverableException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	protected void onTokenReceived(String token) {
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}
		// A null token with a pending account means the consent screen is open, so no result is
		// reported yet. The result comes after fetchToken reruns the task.
		if (token != null) {
			 owner.onLoginComplete(true);
		} else {
			if (owner.pendingAccount == null) {
				owner.onLoginComplete(false);
			}
		}
	}

	

	@Override
	protected String doInBackground(String... params) {
		return requestToken(params);
	}

	@Override
	protected void onPostExecute(String token) {
		onTokenReceived(token);
	}

	@Override
	protected void onPreExecute() {
		// The dialog is null when the owner's constructor returned before creating it.
		if (owner.progressDialog != null && !owner.progressDialog.isShowing()) {
			owner.progressDialog.show();
			
		}
	}
}
