/*
 * Draws only the left part of its bitmap, cropped to the fraction set by setProgress; rotation and
 * scale are not applied.
 */
package com.velvelia.respectrum.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ProgressBar extends Sprite {
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	private final float margin; 
	
	public ProgressBar(Bitmap bitmap, boolean isCentered, float margin) {
		super(bitmap, isCentered);
		this.margin = margin;
	}
	
	public void setProgress(float progress) {
		// margin is kept at both ends: with margin 0.1, progress 0 shows 10% of the width and
		// progress 1 shows 90%. Set the position first, because dstRect copies it here.
		float k = margin + (1 - 2 * margin) * progress;
		srcRect.set(0, 0, (int)(width * k), height);
		dstRect.set(srcRect);
		dstRect.offset(x - offsetX, y - offsetY);
	}

	@Override
	public void draw(Canvas canvas) {
		if (isVisible) {
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		}
	}
}
