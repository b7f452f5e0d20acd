/*
 * Abstract Facebook login helper. Construction clears any current token and registers a callback
 * that reports each outcome through onLoginResult, which subclasses implement. logIn starts the
 * SDK login from an Activity. The hosting activity must pass its activity results to
 * callbackManager, or that callback never fires.
 */
package com.galrotor.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

public abstract class FacebookLogin {
	
	/**
	 * Public so the hosting Activity can forward its onActivityResult calls here.
	 */
	public CallbackManager callbackManager;
	
	private static final String PERMISSIONS[] = {"read_stream","read_mailbox","user_events","publish_stream","manage_notifications"};
	
	/**
	 * Returns the SDK's current token, or null when none is set. A null current token makes
	 * getToken throw inside the try, and that exception is only logged. The context argument is
	 * not used.
	 */
	public static String getAccessToken(Context context) {
		String token = null;
		try {
			AccessToken tok = AccessToken.getCurrentAccessToken();
			token  = tok.getToken();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return token;
	}
	
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
	
	public void logIn(Activity activity) {
		LoginManager manager = LoginManager.getInstance();
		// SSO_WITH_FALLBACK tries the installed Facebook app first and falls back to a web login
		// dialog.
		manager.setLoginBehavior(LoginBehavior.SSO_WITH_FALLBACK);
		manager.logInWithReadPermissions(activity, null);
	}
	
	public FacebookLogin(Context context) {
		AccessToken.setCurrentAccessToken(null);
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this,context));
	}
	
	public abstract void onLoginResult(boolean success);
}
