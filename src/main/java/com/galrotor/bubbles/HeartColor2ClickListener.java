package com.galrotor.bubbles;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on the custom heart saves its index (DialogPrefHeart.colors.length) for the dialog's
 * darling slot and closes the dialog. The keys heart_color2, heart_color2_2 and heart_color2_3
 * stand for the slots hearts_color, hearts_color2 and hearts_color3.
 */
class HeartColor2ClickListener implements AdapterView.OnItemClickListener {
	final DialogPrefHeart2 dialogPref;

	HeartColor2ClickListener(DialogPrefHeart2 dialogPref) {
		this.dialogPref = dialogPref;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String key = dialogPref.getKey();
		String slot = "hearts_color";
		if (key.endsWith("_2")) {
			slot = "hearts_color2";
		} else if (key.endsWith("_3")) {
			slot = "hearts_color3";
		}
		dialogPref.prefs.edit().putInt(slot, DialogPrefHeart.colors.length).commit();
		dialogPref.getDialog().dismiss();
	}
}
