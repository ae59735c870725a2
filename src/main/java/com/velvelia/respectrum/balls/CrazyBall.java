/*
 * Ball kind drawn with a fixed near-black RGB. It carries a killed-ball list, plus a direction and
 * a step count that are set at construction and can be read or replaced through the accessors.
 */
package com.velvelia.respectrum.balls;

import android.graphics.Color;

import java.util.ArrayList;

public class CrazyBall extends Ball {
	public ArrayList<Ball> killedBalls = new ArrayList<Ball>(10);
	
	private int direction;
	private int stepsCount;

	public CrazyBall(int stepsCount, int direction) {
		this.stepsCount = stepsCount;
		this.direction = direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}

	public void setStepsCount(int stepsCount) {
		this.stepsCount = stepsCount;
	}

	public int getStepsCount() {
		return stepsCount;
	}

	@Override
	public int getRgb() {
		return Color.rgb(30, 30, 30);
	}
}
