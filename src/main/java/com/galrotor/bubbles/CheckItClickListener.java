package com.galrotor.bubbles;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Check it" in the upgrade dialog: opens the app's page in the store.
 */
class CheckItClickListener implements DialogInterface.OnClickListener {
	final BubbleSettings settings;

	CheckItClickListener(BubbleSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + settings.getPackageName()));
		settings.startActivity(intent);
	}
}
