package com.galrotor.bubbles;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a heart colour saves its index under the dialog's key (hearts_color,
 * hearts_color2 or hearts_color3) and closes the dialog.
 */
class HeartColorClickListener implements AdapterView.OnItemClickListener {
	final DialogPrefHeart dialogPref;

	HeartColorClickListener(DialogPrefHeart dialogPref) {
		this.dialogPref = dialogPref;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialogPref.prefs.edit().putInt(dialogPref.getKey(), position).commit();
		dialogPref.getDialog().dismiss();
	}
}
