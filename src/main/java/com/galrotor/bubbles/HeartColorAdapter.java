package com.galrotor.bubbles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid of the heart colours the user may choose: the heart tinted in each colour.
 */
class HeartColorAdapter extends BaseAdapter {
	final Context context;

	HeartColorAdapter(DialogPrefHeart dialogPref, Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return DialogPrefHeart.getColorCount();
	}

	@Override
	public Object getItem(int position) {
		return DialogPrefHeart.colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		Bitmap heart = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.heart_noring_grey)).getBitmap();
		Bitmap swatch = Bitmap.createBitmap(heart.getWidth(), heart.getHeight(),
				Bitmap.Config.ARGB_8888);
		DialogPrefHeart.tintBitmap(new Canvas(swatch), heart,
				DialogPrefHeart.colors[position]);
		view.setImageBitmap(swatch);
		return view;
	}
}
