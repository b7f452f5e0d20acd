/*
 * Dialog preference for a second heart colour, tied to the private "bubblesettings" store. Each
 * time the dialog opens it fills the grid in the shared layout with a HeartColor2Adapter for this
 * preference. Choosing happens through a HeartColor2ClickListener on grid clicks, because the
 * constructor removes the OK button.
 */
package com.galrotor.bubbles;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A dialog box that allows heart color 2 selection
 */
public class DialogPrefHeart2 extends DialogPreference {
	SharedPreferences prefs;

	private GridView gridView;

	public DialogPrefHeart2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// set the layout using Xml
		setDialogLayoutResource(R.layout.main);
		prefs = context.getSharedPreferences("bubblesettings", Context.MODE_PRIVATE);
		setPositiveButtonText(null);
	}

	@Override
	protected View onCreateDialogView() {
		View view = super.onCreateDialogView();
		gridView = (GridView) view.findViewById(R.id.gridView1);

		HeartColor2Adapter adapter = new HeartColor2Adapter(this,
				view.getContext());

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new HeartColor2ClickListener(this));

		return view;
	}
}
