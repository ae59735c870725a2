/*
 * Changes nothing and finishes after duration: with duration 1, frames of 0.7 and 0.5 return -0.3,
 * then 0.2.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.Sprite;

public final class PauseModifier implements Modifier {
	// Длительность выполнения
	private final float duration;

	// Время
	private float time = 0;
	
	public PauseModifier(float duration) {
		this.duration = duration;
	}

	@Override
	public float run(Sprite sprite, float timeDelta) {
		time += timeDelta;
		return time - duration;
	}
}
