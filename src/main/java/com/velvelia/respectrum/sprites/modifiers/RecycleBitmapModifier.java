/*
 * Calls recycle on the given bitmap to free its pixels, then finishes at once, passing all of
 * timeDelta on.
 */
package com.velvelia.respectrum.sprites.modifiers;

import android.graphics.Bitmap;

import com.velvelia.respectrum.sprites.Sprite;

public class RecycleBitmapModifier implements Modifier {
	private final Bitmap bitmap;
	
	public RecycleBitmapModifier(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	@Override
	public float run(Sprite sprite, float timeDelta) {
		bitmap.recycle();
		return timeDelta;
	}

}
