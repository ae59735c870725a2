/*
 * Runs all child modifiers together on the same sprite with the same frame time.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.Sprite;

public final class ParallelModifier implements Modifier {
	// Вложенные модификаторы
	private Modifier[] modifiers;
	
	public ParallelModifier(Modifier... modifiers) {
		this.modifiers = modifiers;
	}

	@Override
	public float run(Sprite sprite, float timeDelta) {
		// Finished children are nulled. The minimum stays negative while any child still runs;
		// otherwise it is the leftover of the child that finished last.
		float minRestTimeDelta = timeDelta;
		for (int i = 0; i < modifiers.length; i++) {
			if (modifiers[i] != null) {
				float restTimeDelta = modifiers[i].run(sprite, timeDelta);
				if (restTimeDelta >= 0) {
					modifiers[i] = null;
				}
				minRestTimeDelta = Math.min(minRestTimeDelta, restTimeDelta);
			}
		}
		return minRestTimeDelta;
	}
}
