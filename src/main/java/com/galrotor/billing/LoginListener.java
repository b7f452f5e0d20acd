/*
 * Callback that reports whether a login attempt ended with the user logged in.
 */
package com.galrotor.billing;

public interface LoginListener {
	public void onLoginFinished(boolean userLoggedIn);
}
