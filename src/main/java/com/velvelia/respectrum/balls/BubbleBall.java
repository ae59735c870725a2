/*
 * Ball kind carrying a killed-ball list, presized for 15 entries.
 */
package com.velvelia.respectrum.balls;

import java.util.ArrayList;

public class BubbleBall extends Ball {
	public ArrayList<Ball> killedBalls = new ArrayList<Ball>(15);
}
