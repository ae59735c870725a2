/*
 * Dark-gray ball wrapping another ball and the list of balls it killed; DeadRemoveCombo scores
 * from both and treats a null list as nothing killed.
 */
package com.velvelia.respectrum.balls;

import android.graphics.Color;

import java.util.ArrayList;

public class DeadBall extends Ball {
	public final Ball ball;
	public final ArrayList<Ball> killedBalls;

	public DeadBall(Ball ball, ArrayList<Ball> killedBalls) {
		this.ball = ball;
		this.killedBalls = killedBalls;
	}

	@Override
	public int getRgb() {
		return Color.rgb(20, 20, 20);
	}
}
