package com.galrotor.bubbles;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * One bubble on the wallpaper: its image, place and movement.
 */
class Bubble2 {
	private static final Random random = new Random();

	String text;
	String label;
	int textMode;
	Bitmap image;
	float posX;
	float posY;
	int bitmapWidth;
	int bitmapHeight;
	long startTime;
	long lastTime;
	long duration;
	boolean ready;
	boolean reversed;
	boolean explicitTarget;
	int style;
	BubbleColor color;

	private final int width;
	private final int height;
	float speedX;
	float speedY;
	private boolean blocked = false;

	/**
	 * complete: the bitmap is already the whole image (darling hearts). Otherwise the image, cut by
	 * its mask, and the text are drawn on the bubble bitmap.
	 */
	Bubble2(int width, int height, Bitmap bitmap, String text, String label, int textMode, Bitmap image, boolean complete,
			DisplayMetrics dm, Bitmap mask, long id, boolean explicitTarget, BubbleColor color, BubbleTheme effect) {
		this.width = width;
		this.height = height;
		this.text = text;
		this.label = label;
		this.textMode = textMode;
		this.startTime = id;
		this.explicitTarget = explicitTarget;
		this.color = color;

		if (complete) {
			this.image = bitmap;
		} else {
			this.image = compose(bitmap, image, mask, null, null, text, dm);
		}

		start(dm);
	}

	/**
	 * A bubble with two images, each cut by its own mask (the locked bubble).
	 */
	Bubble2(String text, int width, int height, Bitmap bitmap, int textMode, Bitmap image, Bitmap mask, Bitmap extraImage,
			Bitmap extraMask, long id, BubbleColor color, BubbleTheme effect, DisplayMetrics dm) {
		this.width = width;
		this.height = height;
		this.text = text;
		this.textMode = textMode;
		this.startTime = id;
		this.explicitTarget = (textMode == 0 || textMode == 1 || textMode == 9);
		this.color = color;
		this.image = compose(bitmap, image, mask, extraImage, extraMask, text, dm);

		start(dm);
	}

	private void start(DisplayMetrics dm) {
		float density = dm != null ? dm.density : 1f;

		bitmapWidth = image.getWidth();
		bitmapHeight = image.getHeight();
		posX = random.nextInt(Math.max(1, width - bitmapWidth));
		posY = random.nextInt(Math.max(1, height - bitmapHeight));
		speedX = (random.nextBoolean() ? 1 : -1) * (0.5f + random.nextFloat()) * density;
		speedY = (0.5f + random.nextFloat()) * density;
	}

	private static Bitmap compose(Bitmap bitmap, Bitmap image, Bitmap mask, Bitmap extraImage, Bitmap extraMask,
			String text, DisplayMetrics dm) {
		Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawBitmap(bitmap, 0, 0, null);

		if (image != null) {
			// the photo in the middle
			drawCut(canvas, image, mask, (b.getWidth() - image.getWidth()) / 2, (b.getHeight() - image.getHeight()) / 2);
		}

		if (extraImage != null) {
			// the second image at the lower right
			drawCut(canvas, extraImage, extraMask, b.getWidth() - extraImage.getWidth(), b.getHeight() - extraImage.getHeight());
		}

		if (text != null && text.length() > 0) {
			TextPaint tp = new TextPaint();
			tp.setAntiAlias(true);
			tp.setTextSize(14 * (dm != null ? dm.scaledDensity : 1f));
			tp.setColor(Color.WHITE);
			tp.setShadowLayer(2, 0, 0, Color.BLACK);
			tp.setTextAlign(TextPaint.Align.CENTER);

			// shrink long text to the bubble's width
			float textWidth = tp.measureText(text);
			float maxWidth = b.getWidth() * 0.9f;
			if (textWidth > maxWidth) {
				tp.setTextSize(tp.getTextSize() * maxWidth / textWidth);
			}

			canvas.drawText(text, b.getWidth() / 2, b.getHeight() / 2 - (tp.ascent() + tp.descent()) / 2, tp);
		}

		return b;
	}

	private static void drawCut(Canvas canvas, Bitmap image, Bitmap mask, float left, float top) {
		Bitmap cut = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Config.ARGB_8888);
		Canvas c = new Canvas(cut);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		c.drawBitmap(image, 0, 0, paint);

		if (mask != null) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			c.drawBitmap(mask, 0, 0, paint);
		}

		canvas.drawBitmap(cut, left, top, null);
	}

	/**
	 * One frame of a themed item. Themed items move the same way as plain ones.
	 */
	void advance(float stopAtX, float stopAtY, boolean touchedItemBelow) {
		advanceDownward(stopAtX, stopAtY, touchedItemBelow);
	}

	/**
	 * One frame: a bubble the engine stops (stopAtX >= 0) stays there this frame and turns away,
	 * then moves on until it is free; an item with an explicit target that touched an item below
	 * stops falling; at the screen edges it turns. Each turn sets reversed.
	 */
	void advanceDownward(float stopAtX, float stopAtY, boolean touchedItemBelow) {
		if (stopAtX >= 0) {
			if (!blocked) {
				blocked = true;
				posX = stopAtX;
				posY = stopAtY;
				speedX = -speedX;
				speedY = -speedY;
				reversed = true;
				return;
			}
		} else {
			blocked = false;
		}

		posX += speedX;
		if (!(explicitTarget && touchedItemBelow && speedY > 0)) {
			posY += speedY;
		}

		if (posX < 0) {
			posX = 0;
			speedX = Math.abs(speedX);
			reversed = true;
		} else if (posX > width - bitmapWidth) {
			posX = Math.max(0, width - bitmapWidth);
			speedX = -Math.abs(speedX);
			reversed = true;
		}

		if (posY < 0) {
			posY = 0;
			speedY = Math.abs(speedY);
			reversed = true;
		} else if (posY > height - bitmapHeight) {
			posY = Math.max(0, height - bitmapHeight);
			speedY = -Math.abs(speedY);
			reversed = true;
		}
	}
}
