package com.galrotor.bubbles;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * A pop: the drawable drawn at x,y through its animation, which starts on the first draw.
 */
class AnimatedDrawable {
	private final BitmapDrawable drawable;
	private final Animation animation;
	private final float x;
	private final float y;
	private final Transformation transformation = new Transformation();

	AnimatedDrawable(BitmapDrawable drawable, Animation animation, float x, float y) {
		this.drawable = drawable;
		this.animation = animation;
		this.x = x;
		this.y = y;
	}

	void draw(Canvas canvas) {
		transformation.clear();
		animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);

		canvas.save();
		canvas.translate(x, y);
		canvas.concat(transformation.getMatrix());
		drawable.setAlpha((int) (255 * transformation.getAlpha()));
		drawable.draw(canvas);
		canvas.restore();
	}

	boolean isFinished() {
		return animation.hasEnded();
	}
}
