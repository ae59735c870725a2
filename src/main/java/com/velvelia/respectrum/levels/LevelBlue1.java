/*
 * Level with a 4000 target, all six colours at an equal 10, horizontal, ascending, descending and
 * hex combos, and recovery lowered to 1.0.
 */
package com.velvelia.respectrum.levels;

public class LevelBlue1 extends Level
{
	public LevelBlue1()
	{
		targetScore = 4000;
		maxBallsCount = 75;
		minBallsCount = 42;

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
