/*
 * Fades the sprite's alpha linearly from startAlpha to finishAlpha over duration.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.Sprite;

public final class AlphaModifier implements Modifier {
	// Длительность выполнения
	private final float duration;

	// Параметры
	private final int startAlpha;
	private final int finishAlpha;
	
	// Время
	private float time = 0;
	
	public AlphaModifier(float duration, int startAlpha, int finishAlpha) {
		this.duration = duration;
		this.startAlpha = startAlpha;
		this.finishAlpha = finishAlpha;
	}

	@Override
	public float run(Sprite sprite, float timeDelta) {
		time += timeDelta;
		// t stops at 1 after duration. The return value is the overshoot: duration 1 and time 1.2
		// give 0.2, and it stays negative while the fade is still running.
		float t = (time > duration ? duration : time) / duration;
		sprite.setAlpha(Math.min(255, (int) (startAlpha + (finishAlpha - startAlpha) * t)));
		return time - duration;
	}
}
