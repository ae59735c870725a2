/*
 * Holds one bitmap together with its position, pivot, rotation, scale, colour filter and an
 * attached modifier. Each transform setter rebuilds the matrix. draw then picks a plain offset
 * draw or the matrix, depending on whether rotation and scale are near identity. runModifiers
 * advances the modifier once per frame and drops it once it reports that it has finished.
 */
package com.velvelia.respectrum.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.velvelia.respectrum.sprites.modifiers.Modifier;

public class Sprite {
	// Порог чувствительности преобразований
	private static final float EPSILON = 0.01f;
	
	// Данные
	protected final Bitmap bitmap;
	public final int width;
	public final int height;
	
	// Матрица преобразований
	protected final Matrix matrix = new Matrix();
	protected final Paint paint = new Paint();
	/**
	 * Pivot inside the bitmap: this point is drawn at (x, y) and is the centre of rotation and
	 * scaling.
	 */
	protected int offsetX;
	protected int offsetY;
	protected int x;
	protected int y;
	private float rotation;
	private float scale = 1;

	// Цвет
	private int color = -1;
	/**
	 * The colour starts at -1, which is 0xFFFFFFFF, a white multiplier; paired with an additive
	 * colour of opaque black it leaves pixels unchanged.
	 */
	private int additiveColor = 0xFF000000;

	// Признаки состояния
	public boolean isVisible = true;
	public boolean isDeleted = false;
	private Modifier modifier;
	
	// true -  преобразования не применяются, используется drawBitmap(...).
	// false - применяется матричное преобразование, используется drawBitmap(..., Matrix, ...)
	protected boolean usePositionOnly = true;
	
	public Sprite(Bitmap bitmap, boolean isCentered) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		if (isCentered) {
			offsetX = width / 2;
			offsetY = height / 2;
		}
	}
	
	public void draw(Canvas canvas) {
		if (isVisible) {
			if (usePositionOnly) {
				canvas.drawBitmap(bitmap, x - offsetX, y - offsetY, paint);
			} else {
				canvas.drawBitmap(bitmap, matrix, paint);
			}
		}
	}
	
	// Позиция
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		recalculateTransformation();
	}
	public int getPositionX() {
		return x;
	}
	public int getPositionY() {
		return y;
	}
	
	// Точка вращения и масштабирования
	public final void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		recalculateTransformation();
	}
	public int getOffsetX() {
		return offsetX;
	}
	public int getOffsetY() {
		return offsetY;
	}
	
	// Вращение
	public final void setRotation(float rotation) {
		this.rotation = rotation;
		recalculateTransformation();
	}
	public float getRotation() {
		return rotation;
	}
	
	// Масштабирование
	public final void setScale(float scale) {
		this.scale = scale;
		recalculateTransformation();
	}
	public float getScale() {
		return scale;
	}
	
	// Пересчет матрицы преобразования
	private final void recalculateTransformation() {
		// Rotation within ±0.01 degrees and scale within 0.99..1.01 count as none, so the cheaper
		// plain draw is used. Otherwise the matrix rotates and scales about the pivot, then moves
		// the pivot to (x, y).
		if (rotation > EPSILON || rotation < -EPSILON
				|| scale > 1 + EPSILON || scale < 1 - EPSILON) {			
			matrix.setRotate(rotation, offsetX, offsetY);
			matrix.postScale(scale, scale, offsetX, offsetY);
			matrix.postTranslate(x - offsetX, y - offsetY);
			
			usePositionOnly = false;
		} else {
			usePositionOnly = true;
		}
	}
	
	// Прочее
	public final void setFilterBitmap(boolean isFilter) {
		paint.setFilterBitmap(isFilter);
	}
	
	public final void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}
	
	public final void setColor(int clr) {
		color = clr;
		// The colour multiplies each pixel and the additive colour is added to it; the identity
		// pair removes the filter entirely.
		if (color != 0xFFFFFFFF || additiveColor != 0xFF000000) {
			paint.setColorFilter(new LightingColorFilter(color, additiveColor));
		} else {
			paint.setColorFilter(null);
		}
	}
	
	public final void setAdditiveColor(int clr) {
		additiveColor = clr;
		if (color != 0xFFFFFFFF || additiveColor != 0xFF000000) {
			paint.setColorFilter(new LightingColorFilter(color, additiveColor));
		} else {
			paint.setColorFilter(null);
		}
	}
	
	public final void setModifier(Modifier modifier) {
		this.modifier = modifier;
	}
	
	public final void runModifiers(float timeDelta) {
		// A non-negative result means the modifier has finished, so it is detached and not run
		// again.
		if (modifier != null && modifier.run(this, timeDelta) >= 0) {
			modifier = null;
		}
	}
}
