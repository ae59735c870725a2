/*
 * Jiggles the sprite by moving its pivot around the bitmap centre, which shifts where it is drawn.
 */
package com.velvelia.respectrum.sprites.modifiers;

import android.util.FloatMath;

import com.velvelia.respectrum.sprites.Sprite;

public final class ShakeModifier implements Modifier {
	private static final float PI2 = (float) Math.PI * 2;
	
	// Длительность выполнения
	private final float duration;

	// Параметры
	private final float radius;
	
	// Время
	private float time = 0;
	
	public ShakeModifier(float duration, float radius) {
		this.duration = duration;
		this.radius = radius;
	}

	@Override
	public float run(Sprite sprite, float timeDelta) {
		time += timeDelta;
		// t runs from 0 to 2π over duration. sin(2t) and cos(3t) trace a looping path of the given
		// radius; at a quarter of duration both are 0, so the pivot is back at the centre.
		float t = time / duration * PI2;
		sprite.setOffset(
				sprite.width / 2 + (int)(radius * FloatMath.sin(2 * t)),
				sprite.height / 2 + (int)(radius * FloatMath.cos(3 * t)));
		return time - duration;
	}
}
