/*
 * Draws a number as a row of character bitmaps looked up by char code, with an optional prefix and
 * suffix character. setValue fills bitmapBuffer from right to left: the suffix, then the digits
 * from least significant, then the prefix. draw walks that buffer and places each glyph one step
 * further left, either at a plain position or through the sprite's matrix.
 */
package com.velvelia.respectrum.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.SparseArray;

public class LabelSprite extends Sprite {
	// Параметры
	public float spacing = 0.7f;
	public float align = 0.5f;
	
	// Окружение
	private final char prefix;
	private final char suffix;
	private final SparseArray<Bitmap> bitmaps;
	
	// Сведения
	private int count;
	private final Bitmap[] bitmapBuffer = new Bitmap[12];
	protected static final Matrix tmpMatrix = new Matrix();
	
	/**
	 * Every glyph cell takes its width and height from the '+' bitmap. The offset then puts the
	 * anchor at the left edge, centred vertically.
	 */
	public LabelSprite(SparseArray<Bitmap> bitmaps, char prefix, char suffix) {
		super(bitmaps.get('+'), true);
		this.bitmaps = bitmaps;
		setOffset(0, this.height / 2);
		this.prefix = prefix;
		this.suffix = suffix;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (isVisible) {
			if (usePositionOnly) {
				// Example: align 0.5, spacing 0.7, value 42 with a suffix gives count 3. xx starts
				// 0.875 widths right of x, so the glyphs land at 0.175, -0.525 and -1.225 widths,
				// about centred on x.
				int xx = x - offsetX + (int)(spacing * align * width * (count - 0.5f));
				int yy = y - offsetY;
				int dx = (int)(spacing * width);
				for (int i = 0; i < count; i++) {
					xx -= dx;
					Bitmap bitmap = bitmapBuffer[i];
					if (bitmap != null) {
						canvas.drawBitmap(bitmap, xx, yy, paint);
					}
				}
			} else {
				tmpMatrix.set(matrix);
				tmpMatrix.preTranslate(spacing * align * width * (count - 0.5f), 0);
				for (int i = 0; i < count; i++) {
					tmpMatrix.preTranslate(-spacing * width, 0);
					Bitmap bitmap = bitmapBuffer[i];
					if (bitmap != null) {
						canvas.drawBitmap(bitmap, tmpMatrix, paint);
					}
				}
			}
		}
	}
	
	public void setValue(int value) {
		int[] buffer = new int[12];
		
		count = 0;
		if (suffix != 0) {
			buffer[count] = suffix;
			count++;
		}
		
		if (value == 0) {
			buffer[count] = '0';
			count++;
		} else {
			int n = value;
			while (n > 0) {
				buffer[count] = Character.forDigit(n % 10, 10);
				n /= 10;
				count++;
			}
		}
		
		if (prefix != 0) {
			buffer[count] = prefix;
			count++;
		}
		
		for (int i = 0; i < count; i++) {
			bitmapBuffer[i] = bitmaps.get(buffer[i]);
		}
	}
}
