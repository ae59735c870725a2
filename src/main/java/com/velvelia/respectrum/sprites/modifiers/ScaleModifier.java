/*
 * Scales the sprite linearly from startScale to finishScale over duration.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.Sprite;

public final class ScaleModifier implements Modifier {
	// Длительность выполнения
	private final float duration;

	// Параметры
	private final float startScale;
	private final float finishScale;
	
	// Время
	private float time = 0;
	
	public ScaleModifier(float duration, float startScale, float finishScale) {
		this.duration = duration;
		this.startScale = startScale;
		this.finishScale = finishScale;
	}

	@Override
	public float run(Sprite sprite, float timeDelta) {
		time += timeDelta;
		// From 1 to 2 over duration 0.5, time 0.25 gives scale 1.5. A result near 1 lets Sprite
		// switch back to plain drawing.
		float t = (time > duration ? duration : time) / duration;
		sprite.setScale(startScale + (finishScale - startScale) * t);
		return time - duration;
	}
}
