/*
 * Effect that adds scoreIncrease to the scene score in a single run call, which returns false at
 * once. It has no precondition and uses FALLING as both its condition and result state.
 */
package com.velvelia.respectrum.tasks.results;

import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.GameScene.GameState;

public class ScoreIncreaseResult implements Result {
	private int scoreIncrease;
	
	public ScoreIncreaseResult(int scoreIncrease) {
		this.scoreIncrease = scoreIncrease;
	}
	
	@Override
	public String getText() {
		return String.format("Bonus %d points!", scoreIncrease);
	}

	@Override
	public boolean checkPrecondition() {
		return true;
	}

	@Override
	public boolean run(float duration) {
		GameScene scene = GameScene.getInstance();
		
		scene.changeScore(scoreIncrease, 0f);
		
		return false;
	}
	
	@Override
	public GameState getConditionState() {
		return GameState.FALLING;
	}

	@Override
	public GameState getResultState() {
		return GameState.FALLING;
	}

}
