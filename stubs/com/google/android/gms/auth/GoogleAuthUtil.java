// Stand-in for Google Play services' GoogleAuthUtil (sign-in service): hands out an OAuth token
// for a Google account on the device.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

public final class GoogleAuthUtil {

	/** Set by a test: the user has not yet granted the scope, so getToken asks for consent. */
	public static volatile boolean consentNeeded;

	public static String getToken(Context context, String account, String scope)
			throws UserRecoverableAuthException {
		if (consentNeeded) {
			Intent consent = new Intent("com.google.android.gms.auth.GRANT_CREDENTIALS");
			consent.putExtra("authAccount", account);
			consent.putExtra("scope", scope);
			throw new UserRecoverableAuthException("NeedPermission", consent);
		}
		return "token:" + account + ":" + scope;
	}
}
