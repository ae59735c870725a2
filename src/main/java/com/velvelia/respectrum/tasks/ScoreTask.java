/*
 * Progress is the score gained since a baseline, divided by deltaScore. The constructor reads the
 * baseline from the GameScene singleton, so the scene must already exist when the task is built.
 * With oneSwappingChain, a burning pass with no combos moves the baseline to the current score, so
 * only points from one chain count.
 */
package com.velvelia.respectrum.tasks;

import android.text.Html;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.combos.Combo;

import java.util.ArrayList;

public class ScoreTask  implements Task {
	
	private int deltaScore;
	private int startScore;
	private final boolean oneSwappingChain;
	
	public ScoreTask(int deltaScore, boolean oneSwappingChain) {
		this.oneSwappingChain = oneSwappingChain;
		
		GameScene scene = GameScene.getInstance();
		
		this.deltaScore = deltaScore;
		this.startScore = scene.overallScore;
	}
	
	public float getProgressAfterSwapping(Cell cell1, Cell cell2) {
		return Float.NaN;
	}

	public float getProgressAfterBurning(ArrayList<Combo> combos) {
		GameScene scene = GameScene.getInstance();
		
		if (oneSwappingChain && combos.isEmpty())
			startScore = scene.overallScore;

		// Example: baseline 100, deltaScore 500 and a score of 350 give 0.5.
		return (float) (scene.overallScore - startScore) / deltaScore;
	}

	public boolean checkPrecondition() {
		return true;
	}
	
	public CharSequence getTaskText() {
		String counterText = "";
		if (oneSwappingChain)
			counterText += " by one move";
		return Html.fromHtml(String.format("Collect %d points", deltaScore) + counterText);
	}
	
}
