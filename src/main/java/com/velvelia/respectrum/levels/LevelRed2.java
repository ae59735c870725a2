/*
 * Level settings with a 3000 target and both pyramid combos; among the colors only red and yellow
 * are assigned.
 */
package com.velvelia.respectrum.levels;

public class LevelRed2 extends Level
{
	public LevelRed2()
	{
		targetScore = 3000;
		
		maxBallsCount = 60;
		minBallsCount = 45;
		
		color = 50f;
		red = 10f;
		yellow = 10f;
		
		upPyramidCombo = true;
		downPyramidCombo = true;
	}
}
