/*
 * Level settings with a 5000 target, three line combos and lineComboMinLength of 4, the only level
 * here that sets it.
 */
package com.velvelia.respectrum.levels;

public class LevelViolet2 extends Level
{
	public LevelViolet2()
	{
		targetScore = 5000;
		
		maxBallsCount = 82;
		minBallsCount = 52;
		
		color = 50f;
		red = 10f;
		orange = 10f;
		violet = 10f;
		
		horizontalLineCombo = true;
		ascendingLineCombo = true;
		descendingLineCombo = true;
		lineComboMinLength = 4;
		
		recovery = 1f;
	}
}
