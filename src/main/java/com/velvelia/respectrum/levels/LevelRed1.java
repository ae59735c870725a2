/*
 * Level subclass whose constructor only assigns inherited settings: a 2000 target score, ball
 * count bounds 45 and 71, and four combo flags.
 */
package com.velvelia.respectrum.levels;

public class LevelRed1 extends Level
{
	public LevelRed1()
	{
		targetScore = 2000;
		
		maxBallsCount = 71;
		minBallsCount = 45;
		
		color = 50f;
		red = 10f;
		orange = 10f;
		yellow = 10f;
		green = 10f;
		blue = 10f;
		violet = 10f;
		
		horizontalLineCombo = true;
		ascendingLineCombo = true;
		descendingLineCombo = true;
		hexCombo = true;
		
		recovery = 1f;
	}
}
