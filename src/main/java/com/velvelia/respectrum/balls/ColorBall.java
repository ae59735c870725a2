/*
 * Colored ball whose RGB is looked up from its BallColor on each call.
 */
package com.velvelia.respectrum.balls;

public class ColorBall extends Ball {
	public ColorBall(BallColor color) {
		super();
		this.color = color;
	}

	@Override
	public int getRgb() {
		return BallColor.getRgb(color);
	}
}
