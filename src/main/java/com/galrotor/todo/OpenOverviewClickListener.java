package com.galrotor.todo;

import android.content.Intent;
import android.view.View;

class OpenOverviewClickListener implements View.OnClickListener {
	final TodoDetails details;

	OpenOverviewClickListener(TodoDetails details) {
		this.details = details;
	}

	@Override
	public void onClick(View view) {
		// Opens the list without finishing, so this editor stays beneath it on the back stack.
		Intent intent = new Intent(details, TodosOverview.class);
		details.startActivity(intent);
	}
}
