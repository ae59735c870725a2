/*
 * Wrapper that forwards text, states and run to another result. Finished runs are tallied in a
 * static map keyed by the wrapped result's class. checkPrecondition refuses once that tally
 * reaches count, before it asks the wrapped precondition.
 */
package com.velvelia.respectrum.tasks.results;

import com.velvelia.respectrum.GameScene.GameState;

import java.util.HashMap;

// Ограничиваем количество запусков эффектов одного класса: после count
// завершённых запусков эффект этого класса больше не срабатывает до вызова reset()

public final class CountLimitationResult implements Result {
	private final int count;
	private final Result result;
	
	/**
	 * Static, so every wrapper around a result of the same class shares one tally, and each
	 * wrapper compares it against its own count.
	 */
	static private HashMap<Class<?>, Integer> resultClasses = new HashMap<Class<?>, Integer>();
	
	public CountLimitationResult(int count, Result result) {
		this.count = count;
		this.result = result;
	}
	
	final static public void reset() {
		resultClasses = new HashMap<Class<?>, Integer>();
	}

	@Override
	public String getText() {
		return result.getText();
	}
	
	@Override
	public boolean checkPrecondition() {
		Integer usedCount = resultClasses.get(result.getClass());
		// Example: with count 2, after two finished runs the tally is 2 and the check returns
		// false.
		if (usedCount != null && usedCount >= count)
			return false;
		
		return result.checkPrecondition();
	}
	
	@Override
	public boolean run(float duration) {
		boolean isWorking = this.result.run(duration); 
		
		// Only a run that reports it is finished adds to the tally.
		if (!isWorking) {
			Class<?> resultClass = this.result.getClass();
			int usedCount = resultClasses.get(resultClass) == null ? 0 : resultClasses.get(resultClass); 
			resultClasses.put(resultClass, usedCount + 1);
			return false;
		}
		
		return true;
	}
	
	@Override
	public GameState getConditionState() {
		return result.getConditionState();
	}

	@Override
	public GameState getResultState() {
		return result.getResultState();
	}

}
