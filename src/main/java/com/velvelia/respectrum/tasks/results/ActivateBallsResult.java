/*
 * Effect that activates every ball on the grid whose class is exactly ballType. checkPrecondition
 * needs at least one such ball. run activates them all through the scene in one call and returns
 * false, so it finishes at once. It is tied to the BURNING state and leads to ACTION.
 */
package com.velvelia.respectrum.tasks.results;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.GameScene.GameState;

public class ActivateBallsResult implements Result {
	private final Class<?> ballType;
	
	public ActivateBallsResult(Class<?> ballType) {
		this.ballType = ballType;
	}
	
	@Override
	public String getText() {
		return "Activation!";
	}

	@Override
	public boolean checkPrecondition() {
		GameScene scene = GameScene.getInstance();
		
		for (int i = 0; i < GameScene.ROWS_COUNT; i++) {
			for (int j = 0; j < GameScene.COLUMNS_COUNT; j++) {
				Cell cell = scene.cells[i][j];
				
				// Comparing with getClass() means subclasses of ballType do not match.
				if (cell != null && cell.ball != null && cell.ball.getClass() == ballType)
					return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean run(float duration) {
		GameScene scene = GameScene.getInstance();
		
		for (int i = 0; i < GameScene.ROWS_COUNT; i++) {
			for (int j = 0; j < GameScene.COLUMNS_COUNT; j++) {
				Cell cell = scene.cells[i][j];
				
				if (cell != null && cell.ball != null && cell.ball.getClass() == ballType)
					scene.activateBall(cell.ball);
			}
		}
		
		return false;
	}
	
	@Override
	public GameState getConditionState() {
		return GameState.BURNING;
	}

	@Override
	public GameState getResultState() {
		return GameState.ACTION;
	}

}
