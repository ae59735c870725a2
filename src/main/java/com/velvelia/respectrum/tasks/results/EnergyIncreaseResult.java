/*
 * Effect that adds energyIncrease to the scene's energy in one run call and deducts the same
 * amount from the level's remaining energyIncreaseLimit.
 */
package com.velvelia.respectrum.tasks.results;

import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.GameScene.GameState;

public class EnergyIncreaseResult implements Result {
	private float energyIncrease;
	
	public EnergyIncreaseResult(float energyIncrease) {
		this.energyIncrease = energyIncrease;
	}
	
	@Override
	public String getText() {
		return String.format("Energy +%d%%!", Math.round(energyIncrease * 100));
	}
	
	@Override
	public boolean checkPrecondition() {
		GameScene scene = GameScene.getInstance();
		// Applies only if energy stays at or below 1 and the limit covers the increase: with an
		// increase of 0.25 and energy 0.8 it fails, because 0.8 exceeds 0.75.
		return scene.overallEnergy <= 1f - energyIncrease && scene.level.energyIncreaseLimit >= energyIncrease;
	}

	@Override
	public boolean run(float duration) {
		GameScene scene = GameScene.getInstance();
		
		scene.changeEnergy(energyIncrease);
		scene.level.energyIncreaseLimit -= energyIncrease;
		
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
