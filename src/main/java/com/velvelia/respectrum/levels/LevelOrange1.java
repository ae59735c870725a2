package com.velvelia.respectrum.levels;

public class LevelOrange1 extends Level
{
	public LevelOrange1()
	{
		// Same colour weights and combos as LevelBlue1.
		targetScore = 4000;
		maxBallsCount = 80;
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
