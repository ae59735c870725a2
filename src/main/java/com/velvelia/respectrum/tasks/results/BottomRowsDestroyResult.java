/*
 * Effect that clears the bottom rowsCount rows, one row per run call, killing every ball in the
 * row and moving up each time. run returns true after each cleared row and false on the next call.
 * With rowsCount 2 it clears the last row, then the row above, then reports done.
 */
package com.velvelia.respectrum.tasks.results;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.GameScene.GameState;

public class BottomRowsDestroyResult implements Result {
	/**
	 * Never reset, so an instance clears its rows only once.
	 */
	private int currentRow = 0;
	private final int rowsCount;
	
	public BottomRowsDestroyResult(int rowsCount) {
		this.rowsCount = rowsCount;
	}
	
	@Override
	public String getText() {
		return "Destroing!";
	}

	@Override
	public boolean checkPrecondition() {
		return true;
	}

	@Override
	public boolean run(float duration) {
		GameScene scene = GameScene.getInstance();
		
		if (currentRow < rowsCount) {
			for (int j = 0; j < GameScene.COLUMNS_COUNT; j++) {
				Cell cell = scene.cells[GameScene.ROWS_COUNT - 1 - currentRow][j];
				
				if (cell != null && cell.ball != null)
					scene.killBall(cell, null);
			}

			currentRow++;
			return true;
		}
		
		return false;
	}
	
	@Override
	public GameState getConditionState() {
		return GameState.BURNING;
	}

	@Override
	public GameState getResultState() {
		return GameState.BURNING;
	}

}
