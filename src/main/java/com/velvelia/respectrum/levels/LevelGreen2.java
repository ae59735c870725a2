/*
 * Level needing 5500 points with orange, yellow, green and blue, line combos in all three
 * directions only from length 4 up, and recovery 1.0.
 */
package com.velvelia.respectrum.levels;

public class LevelGreen2 extends Level
{
	public LevelGreen2()
	{
		targetScore = 5500;
		maxBallsCount = 85;
		minBallsCount = 70;

		color = 50;

		orange = 2;
		yellow = 10;
		green = 10;
		blue = 10;

		horizontalLineCombo = true;
		ascendingLineCombo = true;
		descendingLineCombo = true;
		lineComboMinLength = 4;

		recovery = 1.0f;
	}
}
