/*
 * Abstract base for the ball kinds, holding an optional color, fall-direction state, a main-column
 * flag and cached sprites.
 */
package com.velvelia.respectrum.balls;

import com.velvelia.respectrum.sprites.Sprite;

public abstract class Ball {
	public BallColor color = null;
	public boolean isActivited;

	// Falling
	public int fallingDirection;
	public int lastFallingDirection;

	// Column
	public boolean isOnMainColumn = false;

	// Cache
	public Sprite sprite;
	public Sprite leftTraceSprite;
	public Sprite rightTraceSprite;
	public Sprite verticalTraceSprite;

	/**
	 * Default for balls that have no RGB mapping of their own.
	 */
	public int getRgb() {
		return -1;
	}
}
