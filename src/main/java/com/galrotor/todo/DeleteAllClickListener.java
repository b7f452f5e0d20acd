package com.galrotor.todo;

import android.app.AlertDialog;
import android.view.View;

import com.galrotor.bubbles.R;

class DeleteAllClickListener implements View.OnClickListener {
	final TodosOverview overview;

	DeleteAllClickListener(TodosOverview overview) {
		this.overview = overview;
	}

	@Override
	public void onClick(View view) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				overview);
		dialogBuilder.setIcon(R.drawable.alert_white_small);
		dialogBuilder.setTitle(overview.getString(R.string.todo_deleteall)).setPositiveButton("Yes",
				new DeleteAllConfirmListener(this)).setNegativeButton("No", null).show();
	}
}
