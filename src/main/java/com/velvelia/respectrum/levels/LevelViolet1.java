/*
 * Level subclass whose constructor sets a 4000 target, ball count bounds 62 and 82, six colors at
 * 10 and four combos.
 */
package com.velvelia.respectrum.levels;

public class LevelViolet1 extends Level
{
	public LevelViolet1()
	{
		targetScore = 4000;
		
		maxBallsCount = 82;
		minBallsCount = 62;
		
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
	}
}
