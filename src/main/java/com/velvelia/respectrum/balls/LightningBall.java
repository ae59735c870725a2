/*
 * Ball kind holding only an integer direction given at construction.
 */
package com.velvelia.respectrum.balls;

public class LightningBall extends Ball {
	public int direction;

	public LightningBall(int direction) {
		this.direction = direction;
	}
}
