/*
 * Level aiming at 5000 points with yellow, green and blue, lightning and surprise balls whose
 * contents set only bomb and nothing, and horizontal lines of at least 4.
 */
package com.velvelia.respectrum.levels;

public class LevelBlue3 extends Level
{
	public LevelBlue3()
	{
		targetScore = 5000;
		maxBallsCount = 75;
		minBallsCount = 55;

		color = 100;
		
		yellow = 2;
		green = 10;
		blue = 10;

		lightning = 0.8f;
		surprise = 2f; 

		bombInSurprise = 6.0f;
		nothingInSurprise = 14.0f;

		horizontalLineCombo = true;
		lineComboMinLength = 4;
	}
}
