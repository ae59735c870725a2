/*
 * Moves the sprite in a straight line from (x1, y1) to (x2, y2) over duration.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.Sprite;

public final class MoveModifier implements Modifier {
	// Длительность выполнения
	private final float duration;

	// Параметры
	private final int x1;
	private final int y1;
	private final int x2;
	private final int y2;
	
	// Время
	private float time = 0;
	
	public MoveModifier(float duration, int x1, int y1, int x2, int y2) {
		this.duration = duration;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	@Override
	public float run(Sprite sprite, float timeDelta) {
		time += timeDelta;
		// With x1 0, x2 100 and duration 2, time 0.5 gives t 0.25 and x 25. Past duration, t stays
		// 1.
		float t = time > duration ? 1 : time / duration;
		sprite.setPosition((int)(x1 + (x2 - x1) * t), (int)(y1 + (y2 - y1) * t));
		return time - duration;
	}
}
