/*
 * Contract for an effect: text, a precondition, a run step that returns true while work remains,
 * and two game states.
 */
package com.velvelia.respectrum.tasks.results;

import com.velvelia.respectrum.GameScene.GameState;

public interface Result {
	String getText();
	boolean checkPrecondition();
	boolean run(float duration);
	GameState getConditionState();
	GameState getResultState();
}
