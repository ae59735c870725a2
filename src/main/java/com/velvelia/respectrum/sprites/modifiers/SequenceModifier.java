/*
 * Runs child modifiers one after another on the same sprite.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.Sprite;

public final class SequenceModifier implements Modifier {
	// Вложенные модификаторы
	private Modifier[] modifiers;
	
	// Состояние
	private int current = 0;
	
	public SequenceModifier(Modifier... modifiers) {
		this.modifiers = modifiers;
	}

	@Override
	public float run(Sprite sprite, float timeDelta) {
		float restTimeDelta = modifiers[current].run(sprite, timeDelta);
		// A finished child is dropped, and its leftover time starts the next child in the same
		// frame, recursively. After the last child, that leftover is returned.
		if (restTimeDelta >= 0) {
			modifiers[current] = null;
			current++;
			
			if (current < modifiers.length) {
				restTimeDelta = run(sprite, restTimeDelta);
			}
		}
		return restTimeDelta;
	}
}
