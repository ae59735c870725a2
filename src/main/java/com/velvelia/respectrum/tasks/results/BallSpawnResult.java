/*
 * Effect that queues count balls of ballClass in the scene within one run call, which returns
 * false because nothing is left for later calls. It has no precondition, and both its condition
 * and result states are FALLING.
 */
package com.velvelia.respectrum.tasks.results;

import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.GameScene.GameState;

// Вбрасывание шариков в очередь

public class BallSpawnResult implements Result {
	private final Class<?> ballClass;
	private final int count;
	
	public BallSpawnResult(Class<?> ballClass, int count) {
		this.ballClass = ballClass;
		this.count = count;
	}
	
	@Override
	public String getText() {
		return String.format("%d extra balls!", count);
	}

	@Override
	public boolean checkPrecondition() {
		return true;
	}

	@Override
	public boolean run(float duration) {
		GameScene scene = GameScene.getInstance();
		
		for (int i = 0; i < count; i++)
			scene.queueBall(ballClass);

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
