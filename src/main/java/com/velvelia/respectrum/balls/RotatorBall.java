/*
 * Ball kind storing an integer rotation given at construction.
 */
package com.velvelia.respectrum.balls;

public class RotatorBall extends Ball {
	public int rotation = 0;
	
	public RotatorBall(int rotation) {
		this.rotation = rotation;
	}
}
