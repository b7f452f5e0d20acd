package com.galrotor.todo;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
	final TodoDetails details;

	SaveClickListener(TodoDetails details) {
		this.details = details;
	}

	@Override
	public void onClick(View view) {
		details.save();
	}
}
