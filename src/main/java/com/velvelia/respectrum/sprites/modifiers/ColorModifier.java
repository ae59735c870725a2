/*
 * Blends the sprite's multiply or additive colour, channel by channel, from a start RGB to a
 * finish RGB over duration, always with full alpha.
 */
package com.velvelia.respectrum.sprites.modifiers;

import android.graphics.Color;

import com.velvelia.respectrum.sprites.Sprite;

public final class ColorModifier implements Modifier {
	// Длительность выполнения
	private final float duration;

	// Параметры
	private final int startR;
	private final int startG;
	private final int startB;
	private final int finishR;
	private final int finishG;
	private final int finishB;
	private final boolean isAdditiveColor;
	
	// Время
	private float time = 0;
	
	/**
	 * The arguments come in start/finish pairs per channel (R, then G, then B), not all starts
	 * first.
	 */
	public ColorModifier(float duration, boolean isAdditiveColor,
			int startR, int finishR, int startG, int finishG, int startB, int finishB) {
		this.duration = duration;
		this.isAdditiveColor = isAdditiveColor;
		this.startR = startR;
		this.finishR = finishR;
		this.startG = startG;
		this.finishG = finishG;
		this.startB = startB;
		this.finishB = finishB;
	}

	@Override
	public float run(Sprite sprite, float timeDelta) {
		time += timeDelta;
		float t = (time > duration ? duration : time) / duration;
		// Each channel is truncated and capped at 255: startR 255 and finishR 0 at t 0.5 give 127.
		int color = Color.rgb(
				Math.min(255, (int)(startR + (finishR - startR) * t)),
				Math.min(255, (int)(startG + (finishG - startG) * t)),
				Math.min(255, (int)(startB + (finishB - startB) * t)));
		if (isAdditiveColor) {
			sprite.setAdditiveColor(color);
		} else {
			sprite.setColor(color);
		}
		return time - duration;
	}
}
