/*
 * Shared single instance that makes the sprite visible and finishes at once, returning all of
 * timeDelta to whatever runs next.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.Sprite;

public final class VisiblityModifier implements Modifier {
	private static final VisiblityModifier instance = new VisiblityModifier();
	
	private VisiblityModifier() {}
	
	public static VisiblityModifier getInstance() {
		return instance;
	}
	
	@Override
	public float run(Sprite sprite, float timeDelta) {
		sprite.isVisible = true;
		return timeDelta;
	}
}
