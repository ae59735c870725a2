/*
 * Effect that runs two results side by side. Each run call steps result1 and then result2,
 * skipping each one once it has reported false, and keeps reporting true while either still works.
 * The texts are joined with an HTML line break, both preconditions must hold, and the game states
 * come from result1 alone.
 */
package com.velvelia.respectrum.tasks.results;

import com.velvelia.respectrum.GameScene.GameState;

// Комбинировать 2 результата, но запускать парарельно, чтобы порядок выполнения был такой же, но при повторном вызове вначале запускался #1, а во вторую очередь #2

public class CombiningResult implements Result {
	private final Result result1;
	private final Result result2;
	private boolean isResult1Working = true;
	private boolean isResult2Working = true;
	
	public CombiningResult(Result result1, Result result2) {
		this.result1 = result1;
		this.result2 = result2;
	}
	
	@Override
	public String getText() {
		return result1.getText() + "<br/>" + result2.getText();
	}

	@Override
	public boolean checkPrecondition() {
		return result1.checkPrecondition() && result2.checkPrecondition();
	}

	@Override
	public boolean run(float duration) {
		if (isResult1Working)
			isResult1Working = result1.run(duration);
		
		if (isResult2Working)
			isResult2Working = result2.run(duration);

		// Example: if result1 finishes on call 1 and result2 on call 3, calls 1 and 2 return true
		// and call 3 returns false.
		return isResult1Working || isResult2Working;
	}

	@Override
	public GameState getConditionState() {
		return result1.getConditionState();
	}

	@Override
	public GameState getResultState() {
		return result1.getResultState();
	}

}
