/*
 * Level needing 5000 points with only yellow and blue colours, bubble balls and hex combos.
 */
package com.velvelia.respectrum.levels;

public class LevelGreen3 extends Level
{
	public LevelGreen3()
	{
		targetScore = 5000;
		maxBallsCount = 85;
		minBallsCount = 70;

		color = 100;
		
		yellow = 10;
		blue = 10;

		bubble = 0.7f;

		hexCombo = true;
	}
}
