package com.galrotor.todo;

import android.content.DialogInterface;

class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
	final DeleteAllClickListener parent;

	DeleteAllConfirmListener(DeleteAllClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// rowId 0 is ignored because deleteAll is true; the list is then queried again.
		parent.overview.database.delete(0, true);
		parent.overview.refreshList();
	}
}
