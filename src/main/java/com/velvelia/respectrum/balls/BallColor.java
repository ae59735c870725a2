/*
 * Six ball colors, each mapped by getRgb to a fixed packed Android RGB int.
 */
package com.velvelia.respectrum.balls;

import android.graphics.Color;

public enum BallColor {
	RED,
	ORANGE,
	YELLOW,
	GREEN,
	BLUE,
	VIOLET;

	public static int getRgb(BallColor color) {
		// Stays 0 only if no case matches; a null color throws NullPointerException at the switch
		// instead.
		int rgb = 0;
		switch (color) {
		case RED:
			rgb = Color.rgb(255, 0, 0);
			break;
		case ORANGE:
			rgb = Color.rgb(255, 100, 0);
			break;
		case YELLOW:
			rgb = Color.rgb(235, 195, 0);
			break;
		case GREEN:
			rgb = Color.rgb(10, 160, 20);
			break;
		case BLUE:
			rgb = Color.rgb(30, 90, 240);
			break;
		case VIOLET:
			rgb = Color.rgb(120, 20, 220);
			break;
		default:
			break;
		}
		
		return rgb;
	}
}
