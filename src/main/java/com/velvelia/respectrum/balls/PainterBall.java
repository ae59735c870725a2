/*
 * Ball kind with a public step counter that starts at 5.
 */
package com.velvelia.respectrum.balls;

public class PainterBall extends Ball {
	public int stepsCount = 5;
}
