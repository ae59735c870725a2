/*
 * Repeats modifiers obtained from the creator forever, returning -1 so it never finishes.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.Sprite;

public final class LoopModifier implements Modifier {
	private final IModifierCreator modifierCreator;
	private Modifier modifier;
	
	public LoopModifier(IModifierCreator modifierCreator) {
		this.modifierCreator = modifierCreator;
		modifier = modifierCreator.getNewModifier();
	}
	
	@Override
	public float run(Sprite sprite, float timeDelta) {
		float restTimeDelta = modifier.run(sprite, timeDelta);
		// Leftover time starts a fresh modifier in the same frame. Each created modifier must use
		// up some time, or this loop does not end.
		while (restTimeDelta >= 0) {
			modifier = modifierCreator.getNewModifier();
			restTimeDelta = modifier.run(sprite, restTimeDelta);
		}
		return -1;
	}
	
	public interface IModifierCreator {
		public Modifier getNewModifier();
	}
}
