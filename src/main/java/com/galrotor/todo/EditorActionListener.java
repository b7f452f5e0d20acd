package com.galrotor.todo;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
	final TodoDetails details;

	EditorActionListener(TodoDetails details) {
		this.details = details;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter saves and Shift+Enter goes to the field; with no key event, as for Done, it always
		// saves.
		if (event != null) {
			if (!event.isShiftPressed()) {
				// the user is pressing enter
				details.save();
				return true;
			}
			return false;
		}
		details.save();
		return true; // pretend we've processed it

	}
}
