/*
 * Level subclass whose constructor sets a 2500 target, ball count bounds 45 and 75, six colors,
 * four combos and recovery 1.25.
 */
package com.velvelia.respectrum.levels;

public class LevelYellow1 extends Level
{
	public LevelYellow1()
	{
		targetScore = 2500;
		
		maxBallsCount = 75;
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
		
		recovery = 1.25f;
	}
}
