/*
 * Turns the sprite linearly from startRotation to finishRotation over duration.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.Sprite;

public final class RotateModifier implements Modifier {
	// Длительность выполнения
	private final float duration;

	// Параметры
	private final float startRotation;
	private final float finishRotation;
	
	// Время
	private float time = 0;
	
	public RotateModifier(float duration, float startRotation, float finishRotation) {
		this.duration = duration;
		this.startRotation = startRotation;
		this.finishRotation = finishRotation;
	}

	@Override
	public float run(Sprite sprite, float timeDelta) {
		time += timeDelta;
		// From 0 to 90 over duration 2, time 1 gives t 0.5 and rotation 45. t stops at 1, so the
		// final angle is exact.
		float t = (time > duration ? duration : time) / duration;
		sprite.setRotation(startRotation + (finishRotation - startRotation) * t);
		return time - duration;
	}
}
