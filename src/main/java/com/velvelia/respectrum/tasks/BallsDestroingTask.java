/*
 * Measures progress toward destroying a target number of balls with one kind of destroyer, bombs
 * or lightning, chosen by destroyerType. After each burning pass, getProgressAfterBurning scans
 * the grid of the GameScene singleton for DeadBall wrappers. It counts only wrappers whose wrapped
 * ball is that destroyer kind, adds their killedBalls sizes to a running total, and returns the
 * total over the target. checkPrecondition lets the task apply only while a ball of that destroyer
 * kind is on the grid.
 */
package com.velvelia.respectrum.tasks;

import android.text.Html;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.balls.Ball;
import com.velvelia.respectrum.balls.BombBall;
import com.velvelia.respectrum.balls.DeadBall;
import com.velvelia.respectrum.balls.LightningBall;
import com.velvelia.respectrum.combos.Combo;

import java.util.ArrayList;

final public class BallsDestroingTask implements Task {
	/**
	 * Indexed by destroyerType, so only DESTROYER_BOMB (0) and DESTROYER_LIGHTNING (1) select an
	 * entry; the %d receives count.
	 */
	static final private String[] texts = { "Blow up %d balls", "Destroy %d balls by lightning strike" };
	final public static int DESTROYER_BOMB = 0;
	final public static int DESTROYER_LIGHTNING = 1;
	
	private final int count;
	/**
	 * Running total kept across calls and never reset by this class.
	 */
	private int destroyedCount;
	private int destroyerType;
	
	public BallsDestroingTask(int count, int destroyerType) {
		this.count = count;
		this.destroyerType = destroyerType;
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
				
				if (cell != null && cell.ball != null && cell.ball instanceof DeadBall) {
					DeadBall deadBall = (DeadBall) cell.ball;
					// Example: with count 10, two bomb DeadBalls that killed 3 and 4 balls add 7,
					// so progress is 0.7.
					if (destroyerType == DESTROYER_BOMB && deadBall.ball instanceof BombBall 
							|| destroyerType == DESTROYER_LIGHTNING && deadBall.ball instanceof LightningBall)
						destroyedCount += deadBall.killedBalls.size();
				}
			}
		}
		
		return (float) destroyedCount / count;
	}

	@Override
	public boolean checkPrecondition() {
		GameScene scene = GameScene.getInstance();
		
		for (int i = 0; i < GameScene.ROWS_COUNT; i++) {
			for (int j = 0; j < GameScene.COLUMNS_COUNT; j++) {
				Cell cell = scene.cells[i][j];
				
				if (cell == null || cell.ball == null)
					continue;
				
				Ball ball = cell.ball;
				if (destroyerType == DESTROYER_BOMB && ball instanceof BombBall 
						|| destroyerType == DESTROYER_LIGHTNING && ball instanceof LightningBall)
					return true;
			}
		}
		
		return false;
	}
	
	@Override
	public CharSequence getTaskText() {
		return Html.fromHtml(String.format(texts[destroyerType], count));
	}

}
