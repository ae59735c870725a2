/*
 * Level needing 3500 points from 60 to 75 balls, with only orange, green and blue set, some
 * lightning, hex combos and recovery 3.0.
 */
package com.velvelia.respectrum.levels;

public class LevelBlue2 extends Level
{
	public LevelBlue2()
	{
		targetScore = 3500;
		maxBallsCount = 75;
		minBallsCount = 60;

		color = 100;
		
		orange = 2;
		green = 10;
		blue = 10;

		lightning = 0.5f;
		
		hexCombo = true;
		
		recovery = 3.0f;
	}
}
