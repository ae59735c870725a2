/*
 * Turns each cell holding a DeadBall into a one-cell combo and scores it by what that dead ball
 * killed plus the kind of ball it wraps. process registers each combo on its cell and in the
 * shared result list, and calculateScore reads only cells[0], so it relies on that one-cell shape.
 * Both extra hooks return 0, so these combos add nothing to the scores of combos that cross or
 * touch them.
 */
package com.velvelia.respectrum.combos;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.balls.Ball;
import com.velvelia.respectrum.balls.BombBall;
import com.velvelia.respectrum.balls.BubbleBall;
import com.velvelia.respectrum.balls.ColorBall;
import com.velvelia.respectrum.balls.ColorlessBall;
import com.velvelia.respectrum.balls.CrazyBall;
import com.velvelia.respectrum.balls.DeadBall;
import com.velvelia.respectrum.balls.LightningBall;
import com.velvelia.respectrum.balls.SurpriseBall;

import java.util.ArrayList;

public final class DeadRemoveCombo extends Combo {
	public static ArrayList<Combo> process() {
		resultCombos.clear();
		forEachCell(
            new ICellIterator() {
				@Override
				public void run(Cell cell) {
					if (cell.ball instanceof DeadBall) {
						DeadRemoveCombo combo = new DeadRemoveCombo();
						combo.cells = new Cell[]{cell};
						cell.combos.add(combo);
						resultCombos.add(combo);
					}
				}
			}
		);

		return resultCombos;
	}

	@Override
	public void calculateScore() {
		Cell cell = cells[0];
		DeadBall deadBall = (DeadBall) cell.ball;
		int deadBallScore = 0;

		// Killed balls
		if (deadBall.killedBalls != null) {
			int killedBallsCount = deadBall.killedBalls.size();
			for (int i = 0; i < killedBallsCount; i++) {
				Ball killedBall = deadBall.killedBalls.get(i);
				if (killedBall instanceof ColorBall) {
					deadBallScore += 5;
				} else if (killedBall instanceof ColorlessBall) {
					deadBallScore += 20;
				} else if (killedBall instanceof SurpriseBall) {
					deadBallScore += 10;
				} else if (killedBall instanceof DeadBall) {
					deadBallScore += 0;
				} else {	// Bonus ball
					deadBallScore += 20;
				}
			}

			// Bonus ball
			if (deadBall.ball instanceof BombBall) {
				deadBallScore += 0;
			} else if (deadBall.ball instanceof LightningBall) {
				deadBallScore += 20;
			} else if (deadBall.ball instanceof CrazyBall) {
				deadBallScore += 10;
			} else if (deadBall.ball instanceof BubbleBall) {
				deadBallScore += 10;
			}
		}

		score = deadBallScore;
	}

	@Override
	public float getExtraScore(Combo crossedCombo, int commonCellsCount) {
		return 0;
	}

	@Override
	public float getExtraNeigbourScore(Combo neigbourCombo) {
		return 0;
	}
}
