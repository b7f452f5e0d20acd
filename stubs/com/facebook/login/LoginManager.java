// Stand-in for the Facebook SDK's login manager (sign-in service): starts the sign-in page for a
// result; the result comes back through CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class LoginManager {

	/** Request code of the sign-in page; apart from the app's own codes (0, 2-5, 1002, 10001). */
	public static final int REQUEST_CODE = 6400;

	private static LoginManager instance;

	private LoginBehavior loginBehavior;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void setLoginBehavior(LoginBehavior loginBehavior) {
		this.loginBehavior = loginBehavior;
	}

	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<LoginResult> callback) {
		callbackManager.setCallback(callback);
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.facebook.com/dialog/oauth"));
		if (permissions != null) {
			intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
