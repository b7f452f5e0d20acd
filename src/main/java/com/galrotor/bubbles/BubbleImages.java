package com.galrotor.bubbles;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.Random;

/**
 * Bubble and pop images in the selected bubble colours.
 */
public class BubbleImages {
	/** index of the colour used while none is selected */
	public static int defaultBubbleColor = BubbleColor.BLUE.ordinal();

	private static final Random random = new Random();

	/**
	 * Picks one of the selected colours ("i,j,") into out[0] and returns its bubble bitmap. Under
	 * halloween a plain bubble (mode -1) may become a pumpkin, mode -5 to -7.
	 */
	static Bitmap createBubbleBitmap(String selected, BubbleColor[] out, BubbleTheme theme, int[] mode, Context context) {
		ArrayList<BubbleColor> colors = new ArrayList<BubbleColor>();

		for (String index : selected.split(",")) {
			try {
				int i = Integer.parseInt(index.trim());
				if (i >= 0 && i < BubbleColor.LAST.ordinal()) {
					colors.add(BubbleColor.values()[i]);
				}
			} catch (NumberFormatException e) {
			}
		}

		if (colors.isEmpty()) {
			colors.add(BubbleColor.values()[defaultBubbleColor]);
		}

		BubbleColor color = colors.get(random.nextInt(colors.size()));
		out[0] = color;

		Resources res = context.getResources();

		if (theme == BubbleTheme.THEME_HALLOWEEN && mode[0] == -1) {
			int pumpkin = random.nextInt(6);

			if (pumpkin < 3) {
				mode[0] = -5 - pumpkin;
				int[] pumpkins = { R.drawable.pumpkin1, R.drawable.pumpkin2, R.drawable.pumpkin3 };
				return ((BitmapDrawable) res.getDrawable(pumpkins[pumpkin])).getBitmap();
			}
		}

		return tint(((BitmapDrawable) res.getDrawable(R.drawable.mask)).getBitmap(), color);
	}

	/**
	 * The pop of a bubble of this colour.
	 */
	static BitmapDrawable getPopDrawable(BubbleColor color, Context context) {
		Resources res = context.getResources();

		return new BitmapDrawable(res, tint(((BitmapDrawable) res.getDrawable(R.drawable.splash)).getBitmap(), color));
	}

	private static Bitmap tint(Bitmap from, BubbleColor color) {
		if (color == null || color == BubbleColor.CLEAR || color == BubbleColor.LAST) {
			return from;
		}

		Bitmap b = Bitmap.createBitmap(from.getWidth(), from.getHeight(), Config.ARGB_8888);
		DialogPrefHeart.tintBitmap(new Canvas(b), from, color.color);

		return b;
	}
}
