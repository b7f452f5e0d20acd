// Stand-in for the Facebook SDK's sign-in callback interface (sign-in service).
package com.facebook;

public interface FacebookCallback<T> {
	void onSuccess(T result);

	void onCancel();

	void onError(FacebookException error);
}
