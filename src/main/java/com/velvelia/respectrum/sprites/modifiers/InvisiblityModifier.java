/*
 * Shared single instance that hides the sprite and finishes at once. It returns all of timeDelta,
 * so a following modifier still gets this frame's time.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.Sprite;

public final class InvisiblityModifier implements Modifier {
	private static final InvisiblityModifier instance = new InvisiblityModifier();
	
	private InvisiblityModifier() {}
	
	public static InvisiblityModifier getInstance() {
		return instance;
	}
	
	@Override
	public float run(Sprite sprite, float timeDelta) {
		sprite.isVisible = false;
		return timeDelta;
	}
}
