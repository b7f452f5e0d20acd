package com.galrotor.bubbles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid of the selectable bubble colours: the bubble shape tinted in each colour, the selected
 * ones on a grey ground.
 */
class BubbleColorAdapter extends BaseAdapter {
	final DialogPref dialogPref;
	final Context context;

	BubbleColorAdapter(DialogPref dialogPref, Context context) {
		this.dialogPref = dialogPref;
		this.context = context;
	}

	// every colour before LAST can be chosen
	@Override
	public int getCount() {
		return BubbleColor.LAST.ordinal();
	}

	@Override
	public Object getItem(int position) {
		return BubbleColor.values()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		Drawable swatch = dialogPref.shapeDrawable.getConstantState()
				.newDrawable(context.getResources()).mutate();
		// tinted as the bubbles are (DialogPrefHeart.tintBitmap)
		swatch.setColorFilter(new LightingColorFilter(
				BubbleColor.values()[position].color, 1));
		view.setImageDrawable(swatch);
		view.setPadding(8, 8, 8, 8);
		boolean selected = dialogPref.selectedColors.contains(position + ",");
		view.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
		return view;
	}
}
