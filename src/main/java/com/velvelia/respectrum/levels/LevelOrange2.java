package com.velvelia.respectrum.levels;

public class LevelOrange2 extends Level
{
	public LevelOrange2()
	{
		// Only orange and yellow, with equal weights.
		targetScore = 6000;
		maxBallsCount = 80;
		minBallsCount = 50;

		color = 50;

		orange = 10;
		yellow = 10;
		
		hexCombo = true;
		
		recovery = 1.25f;
	}
}
