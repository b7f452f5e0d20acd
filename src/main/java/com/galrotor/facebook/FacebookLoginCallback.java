/*
 * Connects Facebook SDK login callbacks to a FacebookLogin owner. Success, cancel and error each
 * show a toast through the application context and then call owner.onLoginResult, passing true
 * only on success.
 */
package com.galrotor.facebook;

import android.content.Context;
import android.widget.Toast;

import com.galrotor.bubbles.R;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
	
	final Context context;
	final FacebookLogin owner;
	
	
    /**
     * Cancel and error both end here: the token is cleared, a toast shown and the owner told
     * with false.
     */
    private void showLoginFailure() {
    	// Clearing the token makes FacebookLogin.getAccessToken return null after a failed
    	// attempt, rather than returning an older token.
    	AccessToken.setCurrentAccessToken(null);
	    Toast.makeText(context.getApplicationContext(), 
	    		context.getApplicationContext().getString(R.string.login_failed, "Facebook"),
	    		Toast.LENGTH_SHORT)
	         .show();
	    owner.onLoginResult(false);
	}


	/**
	 * Success reports true to the owner.
	 */
	public void onLoginSuccess(LoginResult result) {
		// The LoginResult is not inspected. Callers read the token later through
		// FacebookLogin.getAccessToken.
		Toast.makeText(context.getApplicationContext(), 
	    		context.getApplicationContext().getString(R.string.login_success,"Facebook"),
	    		Toast.LENGTH_SHORT)
	         .show();
		owner.onLoginResult(true);
	}

	/**
	 * FacebookLogin's constructor creates this callback, passing itself as owner and its own
	 * context.
	 */
	FacebookLoginCallback(FacebookLogin owner,Context ctx) {
		this.owner = owner;
		this.context = ctx;
	}

	@Override
	public void onCancel() {
		showLoginFailure();
	}

	@Override
	public void onError(FacebookException ex) {
		showLoginFailure();
	}

	@Override
	public void onSuccess(LoginResult result) {
		onLoginSuccess(result);
	}

}
