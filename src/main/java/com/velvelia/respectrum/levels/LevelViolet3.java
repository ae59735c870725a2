/*
 * Level settings with a 3000 target, pyramid combos, only yellow and violet, and recovery 3, the
 * highest among these levels.
 */
package com.velvelia.respectrum.levels;

public class LevelViolet3 extends Level
{
	public LevelViolet3()
	{
		targetScore = 3000;
		
		maxBallsCount = 78;
		minBallsCount = 60;
		
		color = 50f;
		yellow = 10f;
		violet = 10f;
		
		upPyramidCombo = true;
		downPyramidCombo = true;
		
		recovery = 3f;
	}
}
