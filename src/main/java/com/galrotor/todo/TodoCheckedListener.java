/*
 * Mirrors the important checkbox in the detail screen's icon. Checked shows the alert drawable and
 * unchecked clears the image, the same way loadTodo draws category 1.
 */
package com.galrotor.todo;

import android.widget.CompoundButton;

import com.galrotor.bubbles.R;

class TodoCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final TodoDetails details;

	TodoCheckedListener(TodoDetails details) {
		this.details = details;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			details.icon.setImageResource(R.drawable.alert_white_small);
		} else {
			details.icon.setImageBitmap(null);
		}
	}
}
