package com.galrotor.bubbles;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A click on a bubble colour selects it, or deselects it when it was selected.
 */
class BubbleColorClickListener implements AdapterView.OnItemClickListener {
	final DialogPref dialogPref;

	BubbleColorClickListener(DialogPref dialogPref) {
		this.dialogPref = dialogPref;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String entry = position + ",";
		if (!dialogPref.selectedColors.remove(entry)) {
			dialogPref.selectedColors.add(entry);
		}
		((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
	}
}
