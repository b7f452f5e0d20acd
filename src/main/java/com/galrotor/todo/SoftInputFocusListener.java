/*
 * Forces the soft keyboard to stay visible for the detail window whenever the watched view gains
 * focus. Losing focus leaves the input mode unchanged.
 */
package com.galrotor.todo;

import android.view.View;
import android.view.WindowManager;

class SoftInputFocusListener implements View.OnFocusChangeListener {
	final TodoDetails details;

	SoftInputFocusListener(TodoDetails details) {
		this.details = details;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			details.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
