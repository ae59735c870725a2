/*
 * Ball kind that takes a color yet keeps Ball's default RGB of -1.
 */
package com.velvelia.respectrum.balls;

public class SurpriseBall extends Ball {
	public SurpriseBall(BallColor color) {
		this.color = color;
	}
}
