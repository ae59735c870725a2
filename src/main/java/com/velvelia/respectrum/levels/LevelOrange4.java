/*
 * Level with all six colours and every combo kind. It sets surprise to 30 and splits the surprise
 * contents into bubble 0.8, colorless 1.5 and nothing 10.0, with recovery 1.5.
 */
package com.velvelia.respectrum.levels;

public class LevelOrange4 extends Level
{
	public LevelOrange4()
	{
		targetScore = 4500;
		maxBallsCount = 80;
		minBallsCount = 50;

		color = 100;

		red = 10;
		orange = 10;
		yellow = 10;
		green = 10;
		blue = 10;
		violet = 10;

		surprise = 30;
		bubbleInSurprise = 0.8f;
		colorlessInSurprise = 1.5f;
		nothingInSurprise = 10.0f;

		horizontalLineCombo = true;
		ascendingLineCombo = true;
		descendingLineCombo = true;
		hexCombo = true;
		
		recovery = 1.5f;
	}
}
