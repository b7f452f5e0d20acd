// Stand-in for the Facebook SDK's access token (sign-in service): holds the token string of the
// signed-in user; the current token is the one the last successful sign-in set.
package com.facebook;

public class AccessToken {

	private static AccessToken current;

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}
}
