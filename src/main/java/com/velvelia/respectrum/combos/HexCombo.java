/*
 * Finds cells whose six neighbours all exist and hold balls of one non-null color, then records
 * the cells from scene.getCellNeighbours as a combo; the centre ball's own color is not checked.
 * Scoring gives each combo cell 10 points, scaled up by the extras of other combos on that cell
 * and of non-crossing combos on its neighbours.
 */
package com.velvelia.respectrum.combos;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.balls.BallColor;

import java.util.ArrayList;

public final class HexCombo extends Combo {	
	public static ArrayList<Combo> process() {
        final GameScene scene = GameScene.getInstance();

		resultCombos.clear();
		forEachCell(
            new ICellIterator() {
				@Override
				public void run(Cell cell) {
					BallColor color = null;

					boolean correct = false;
					// The first neighbour fixes the color; a missing cell, a missing ball, a null
					// color or a mismatch ends the loop with correct false.
					for (int i = 0; i < 6; i++) {
						Cell neighbourCell = scene.getCellNeighbour(cell, i);
						if (neighbourCell != null && neighbourCell.ball != null && neighbourCell.ball.color != null) {
							BallColor neighbourColor = neighbourCell.ball.color;
							if (color == null) {
								color = neighbourColor;
							}

                            correct = neighbourColor == color;
						} else {	// NULLs are not allowed
                            correct = false;
						}

						if (!correct) {
							break;
						}
					}

					if (correct) {	// Create combo
						HexCombo combo = new HexCombo();
						ArrayList<Cell> groupCells = scene.getCellNeighbours(cell);
						combo.rgb = groupCells.get(0).ball.getRgb();
						combo.cells = groupCells.toArray(new Cell[0]);

						for (Cell groupCell : groupCells) {
							groupCell.combos.add(combo);
						}

						resultCombos.add(combo);
						// Returning only ends this cell's callback; the scan goes on with the next
						// cell.
						return;
					}
				}
			}
		);

		return resultCombos;
	}

	@Override
	public void calculateScore() {
		GameScene scene = GameScene.getInstance();
		float score = 0;

		// Collect crossed combos
		crossedCombos.clear();
		for (Cell cell : cells) {
			crossedCombos.addAll(cell.combos);
		}

		// Removing this leaves only the combos that share a cell with it, and those are excluded
		// from the neighbour extras below.
		crossedCombos.remove(this);

		for (Cell cell : cells) {
			// Own cell complexity / extra
			float extraScore = 0;

			// Calculate cell extra
			for (Combo combo : cell.combos) {
				if (combo != this) {
					float extra = combo.getExtraScore(this, 1);	// Each common cell
					extraScore += extra;
				}
			}

			// Extra score for this cell
			for (int i = 0; i < 6; i++) {
				Cell neighbourCell = scene.getCellNeighbour(cell, i);
				if (neighbourCell != null && neighbourCell.ball != null) {
					// A neighbouring combo is counted once for each cell-direction pair that
					// touches it, so it can add several times.
					for (Combo combo : neighbourCell.combos) {
						if (combo != this && !crossedCombos.contains(combo)) {
							float extra = combo.getExtraNeigbourScore(this);
							extraScore += extra;
						}
					}
				}
			}

			// E.g. a six-cell hex with one cell also in a LineCombo (extra 1.5) and no
			// neighbouring combos scores 5 × 10 + 10 × 2.5 = 75.
			score += 10 * (1 + extraScore);
		}

		this.score = Math.round(score);
	}

	@Override
	public float getExtraScore(Combo crossedCombo, int commonCellsCount) {
		return 1f;
	}

	@Override
	public float getExtraNeigbourScore(Combo neigbourCombo) {
		return 0.4f;
	}
}
