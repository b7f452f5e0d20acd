// Stand-in for the Facebook SDK's sign-in behaviour choice (sign-in service).
package com.facebook.login;

public enum LoginBehavior {
	SSO_WITH_FALLBACK
}
