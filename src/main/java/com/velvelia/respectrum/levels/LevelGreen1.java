/*
 * Same settings as LevelBlue1 apart from ball counts of 50 to 85: target 4000, six colours at 10,
 * four combo kinds, recovery 1.0.
 */
package com.velvelia.respectrum.levels;

public class LevelGreen1 extends Level
{
	public LevelGreen1()
	{
		targetScore = 4000;
		maxBallsCount = 85;
		minBallsCount = 50;

		color = 50;

		red = 10;
		orange = 10;
		yellow = 10;
		green = 10;
		blue = 10;
		violet = 10;

		horizontalLineCombo = true;
		ascendingLineCombo = true;
		descendingLineCombo = true;
		hexCombo = true;
		
		recovery = 1.0f;
	}
}
