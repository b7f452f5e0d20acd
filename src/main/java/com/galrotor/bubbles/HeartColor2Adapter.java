package com.galrotor.bubbles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid holding the one custom heart.
 */
class HeartColor2Adapter extends BaseAdapter {
	final Context context;

	HeartColor2Adapter(DialogPrefHeart2 dialogPref, Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	// the custom heart's index follows the colours
	@Override
	public Object getItem(int position) {
		return DialogPrefHeart.colors.length;
	}

	@Override
	public long getItemId(int position) {
		return DialogPrefHeart.colors.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		view.setImageResource(R.drawable.heart);
		return view;
	}
}
