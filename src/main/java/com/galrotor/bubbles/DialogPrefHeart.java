package com.galrotor.bubbles;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.galrotor.billing.BillingHelper;

/**
 * A dialog box that allows heart color selection
 */
public class DialogPrefHeart extends DialogPreference {
	SharedPreferences prefs;

	private GridView gridView;

	/**
	 * The index order matters: free users see only the leading entries, so new premium colours
	 * belong at the end.
	 */
	public static final int[] colors = new int[] { 0xff000000 /* black */,
			0xff0000ff /* blue */, 0xff00ffff /* cyan */,
			0xffec008c /* pink */, 0xff00ff00 /* green */,
			0xff00bff3 /* sky blue */, 0xffff00ff /* magenta */,
			0xffff0000 /* red */, 0xffffffff /* white */,
			0xffffff00 /* yellow */, 0xfff26522 /* orange red */,
			0xff603913 /* brown */, 0xff2e3192 /* dark blue */,
			0xff662d91 /* purple */, 0xff99ff99 /* light green */,
			0xfff7941d /* orange */, 0xffff33cc /* pink */,
			0xff0099ff /* blue */, 0xffff3333 /* red */,
			0xff006633 /* dark green */};

	public DialogPrefHeart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// set the layout using Xml
		setDialogLayoutResource(R.layout.main);
		prefs = context.getSharedPreferences("bubblesettings", Context.MODE_PRIVATE);
		// Without a positive button the dialog has no OK button, so a choice is acted on only
		// through the grid's item click listener.
		setPositiveButtonText(null);
	}

	// free users only get the first seven colors
	public static int getColorCount() {
		// This returns 7 of the 20 entries for free users, black through magenta, and all 20 for
		// premium users.
		return BillingHelper.getInstance().isPremium ? colors.length : 7;
	}

	public static Canvas tintBitmap(Canvas to, Bitmap from, int color) {
		Paint p = new Paint();
		// LightingColorFilter multiplies each RGB channel by the matching channel of color and
		// then adds 1 to blue. For example, 0xffff0000 keeps only the red channel.
		p.setColorFilter(new LightingColorFilter(color, 1));
		to.drawBitmap(from, 0, 0, p);
		return to;
	}

	@Override
	protected View onCreateDialogView() {
		View view = super.onCreateDialogView();
		gridView = (GridView) view.findViewById(R.id.gridView1);

		HeartColorAdapter adapter = new HeartColorAdapter(this,
				view.getContext());

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new HeartColorClickListener(this));

		return view;
	}
}
