/*
 * Counts balls popped toward a total target. After each burning pass, every cell in a combo that
 * still holds a ball other than a DeadBall adds one to burnedCount, and progress is burnedCount
 * over count. With oneSwappingChain, a pass with no combos resets the tally, so the target must be
 * reached in one chain.
 */
package com.velvelia.respectrum.tasks;

import android.text.Html;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.balls.DeadBall;
import com.velvelia.respectrum.combos.Combo;

import java.util.ArrayList;

final public class SimpleBallsTask implements Task {
	private final int count;
	private int burnedCount;
	private final boolean oneSwappingChain;
	
	public SimpleBallsTask(int count, boolean oneSwappingChain) {
		this.count = count;
		this.oneSwappingChain = oneSwappingChain;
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
				
				if (cell != null && !cell.combos.isEmpty() && cell.ball != null && !(cell.ball instanceof DeadBall))
					burnedCount++;
			}
		}
		
		if (oneSwappingChain && combos.isEmpty())
			burnedCount = 0;

		// Example: count 20 and 5 matching cells after one pass give 0.25.
		return (float) burnedCount / count;
	}

	@Override
	public boolean checkPrecondition() {
		return true;
	}
	
	@Override
	public CharSequence getTaskText() {
		String counterText = "";
		if (oneSwappingChain)
			counterText += " by one move";
		return Html.fromHtml("Pop " + count + " balls" + counterText);
	}
	
}
