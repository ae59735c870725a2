/*
 * Level settings with a 4500 target, six colors and four combos, plus colorless, bomb and surprise
 * values; recovery and task groups keep Level's values.
 */
package com.velvelia.respectrum.levels;

public class LevelYellow2 extends Level
{
	public LevelYellow2()
	{
		targetScore = 4500;
		
		maxBallsCount = 75;
		minBallsCount = 55;
		
		color = 100f;
		red = 10f;
		orange = 10f;
		yellow = 10f;
		green = 10f;
		blue = 10f;
		violet = 10f;
		colorless = 1f;
		bomb = 0.5f;
		surprise = 2f;
		colorlessInSurprise = 5f;
		crazyInSurprise = 2f;
		
		horizontalLineCombo = true;
		ascendingLineCombo = true;
		descendingLineCombo = true;
		hexCombo = true;
	}
}
