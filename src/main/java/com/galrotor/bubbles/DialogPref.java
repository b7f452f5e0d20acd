package com.galrotor.bubbles;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A dialog box that allows color selection
 */
public class DialogPref extends DialogPreference {
	private SharedPreferences prefs;
	Drawable shapeDrawable;
	private GridView gridView;
	/**
	 * Each entry keeps its trailing comma, for example "12,". The list is loaded only while it is
	 * null, so it survives reopening the dialog after OK; cancel drops it.
	 */
	ArrayList selectedColors;

	public DialogPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		// set the layout using Xml
		setDialogLayoutResource(R.layout.main);
		prefs = context.getSharedPreferences("bubblesettings", Context.MODE_PRIVATE);
	}

	@Override
	protected View onCreateDialogView() {
		View view = super.onCreateDialogView();
		gridView = (GridView) view.findViewById(R.id.gridView1);

		BubbleColorAdapter adapter = new BubbleColorAdapter(this,
				view.getContext());

		shapeDrawable = view.getContext().getResources()
				.getDrawable(R.drawable.shape);

		gridView.setAdapter(adapter);
		if (selectedColors == null) {
			selectedColors = new ArrayList();
			String defaultColor = String.valueOf(BubbleImages.defaultBubbleColor);
			// The stored string must end every entry, including the last, with a comma. With
			// nothing stored, it defaults to the default colour followed by a comma.
			String colors = prefs.getString("new_bubbles_color", defaultColor + ",");
			if (colors.length() > 0) {
				// stored as a comma terminated list, e.g. "c1,c2,"
				while (colors.length() > 0) {
					// This takes everything up to and including the first comma: "12,34," yields
					// "12," and then "34,".
					String substring = colors.substring(0,
							colors.indexOf(",") + 1);
					colors = colors.replaceFirst(substring, "");

					selectedColors.add(substring);
				}
			} else {
				selectedColors.add(defaultColor + ",");
			}
		}

		gridView.setOnItemClickListener(new BubbleColorClickListener(this));

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			Iterator iter = selectedColors.iterator();
			String val = "";
			while (iter.hasNext()) {

				val += (String) iter.next();

			}
			// An empty selection stores the default colour, so at least one colour is always
			// saved. Cancelling leaves the stored value as it was.
			if (val.length() > 0) {
				prefs.edit().putString("new_bubbles_color", val).commit();
			} else {
				val = BubbleImages.defaultBubbleColor + ",";
				selectedColors.add(val);
				prefs.edit().putString("new_bubbles_color", val).commit();
			}
		} else {
			selectedColors = null;
		}
	}
}
