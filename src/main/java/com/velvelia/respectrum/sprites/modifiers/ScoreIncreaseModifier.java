/*
 * Counts a label's shown number from startValue to finishValue over duration. The sprite must be a
 * LabelSprite, or the cast throws ClassCastException.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.LabelSprite;
import com.velvelia.respectrum.sprites.Sprite;

public final class ScoreIncreaseModifier implements Modifier {
	// Длительность выполнения
	private final float duration;

	// Параметры
	private final int startValue;
	private final int finishValue;
	
	// Время
	private float time = 0;
	
	public ScoreIncreaseModifier(float duration, int startValue, int finishValue) {
		this.duration = duration;
		this.startValue = startValue;
		this.finishValue = finishValue;
	}

	@Override
	public float run(Sprite sprite, float timeDelta) {
		time += timeDelta;
		float t = (time > duration ? duration : time) / duration;
		// The value is truncated toward zero: 0 to 100 at t 0.333 shows 33.
		int value = (int) (startValue + (finishValue - startValue) * t);
		((LabelSprite)sprite).setValue(value);
		return time - duration;
	}
}
