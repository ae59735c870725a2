/*
 * Shared single instance that marks the sprite deleted, so Layer.runModifiers drops it. It
 * finishes at once with all of timeDelta left.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.Sprite;

public final class RemoveModifier implements Modifier {
	private static final RemoveModifier instance = new RemoveModifier();
	
	private RemoveModifier() {}
	
	public static RemoveModifier getInstance() {
		return instance;
	}
	
	@Override
	public float run(Sprite sprite, float timeDelta) {
		sprite.isDeleted = true;
		return timeDelta;
	}
}
