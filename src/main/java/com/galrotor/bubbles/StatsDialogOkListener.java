package com.galrotor.bubbles;

import android.content.DialogInterface;

/**
 * OK in the facebook game dialog: closes it.
 */
class StatsDialogOkListener implements DialogInterface.OnClickListener {
	StatsDialogOkListener(BubbleSettings settings) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
