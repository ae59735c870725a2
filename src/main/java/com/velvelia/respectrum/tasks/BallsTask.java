/*
 * Tracks popping quotas per colour, set through chained addTask calls. After each burning pass,
 * every cell that holds a coloured ball and has a non-empty combos list adds one to its colour's
 * count, capped at that colour's target. Progress is the sum of counts over the sum of targets.
 * With oneSwappingChain, a pass with no combos wipes all counts, so the quotas must be met within
 * one chain.
 */
package com.velvelia.respectrum.tasks;

import android.graphics.Color;
import android.text.Html;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.combos.Combo;

import java.util.ArrayList;

final public class BallsTask implements Task {
	/**
	 * Both arrays are indexed by BallColor.ordinal(), so ordinals must stay below 6.
	 */
	private final int[] targetCounts = new int[6];
	private final int[] counts = new int[6];
	private final boolean oneSwappingChain;
	
	public BallsTask(boolean oneSwappingChain) {
		this.oneSwappingChain = oneSwappingChain;
	}
	
	public BallsTask addTask(BallColor color, int count) {
		targetCounts[color.ordinal()] = count;
		return this;
	}
	
	@Override
	public float getProgressAfterSwapping(Cell cell1, Cell cell2) {
		return Float.NaN;
	}

	@Override
	public float getProgressAfterBurning(ArrayList<Combo> combos) {
		GameScene scene = GameScene.getInstance();
		
		for (int i = 0; i < GameScene.ROWS_COUNT; i++) {
			for (int j = 0; j < GameScene.COLUMNS_COUNT; j++) {
				Cell cell = scene.cells[i][j];
				
				if (cell != null && cell.ball != null && cell.ball.color != null && !cell.combos.isEmpty()){
					int colorIndex = cell.ball.color.ordinal();
					// The cap stops a surplus of one colour from covering another: with 2 red
					// targeted, 5 burning red cells still count 2.
					if (counts[colorIndex] < targetCounts[colorIndex])
						counts[colorIndex]++;
				}
			}
		}
		
		if (oneSwappingChain && combos.isEmpty()) {
			for (int i = 0; i < 6; i++)
				counts[i] = 0;
		}
		
		int countSum = 0;
		int targetCountSum = 0;
		for (int i = 0; i < 6; i++) {
			targetCountSum += targetCounts[i];
			countSum += counts[i];
		}

		// With no targets set this is 0/0, which gives NaN.
		return (float) countSum / targetCountSum;
	}

	@Override
	public boolean checkPrecondition() {
		return true;
	}
	
	@Override
	public CharSequence getTaskText() {
		String counterText = "";
		int taskCount = 0;
		// Walking from the highest index and prepending keeps ascending order: targets at 1, 3 and
		// 5 build A, then B and A, then C, B and A.
		for (int i = 6 - 1; i >= 0; i--) {
			int targetCount = targetCounts[i];
			if (targetCount > 0) {
				if (taskCount == 1)
					counterText = " and " + counterText;
				else if (taskCount > 1)
					counterText = ", " + counterText;
				
				BallColor color = BallColor.values()[i];
				int ballColor = BallColor.getRgb(color);
				// Alpha is set to 0 so the formatted hex holds only the red, green and blue bytes.
				ballColor = Color.argb(0, Color.red(ballColor), Color.green(ballColor), Color.blue(ballColor));
				String ballName = color.toString().toLowerCase();
				counterText = String.format("<b><font color=\"#%x\">%d %s</font></b>", ballColor, targetCount, ballName) + counterText;
				taskCount++;
			}
		}
				
		return Html.fromHtml("Pop " + counterText + " balls" + (oneSwappingChain ? " by one move" : ""));
	}
	
}
