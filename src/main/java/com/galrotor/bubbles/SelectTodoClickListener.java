package com.galrotor.bubbles;

import android.content.Intent;
import android.preference.Preference;

import com.galrotor.todo.TodoDetails;

/**
 * "Add todo" in the settings: opens the todo editor.
 */
class SelectTodoClickListener implements Preference.OnPreferenceClickListener {
	final BubbleSettings settings;

	SelectTodoClickListener(BubbleSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		settings.startActivity(new Intent(settings, TodoDetails.class));
		return true;
	}
}
