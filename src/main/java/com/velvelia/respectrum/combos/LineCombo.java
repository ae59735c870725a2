/*
 * Finds straight runs of same-colored balls along one of three directions and scores them by
 * length and by the combos they cross or touch. process starts a run at each unprocessed colored
 * cell and follows getNextSameCell until the color changes or a cell or ball is missing. Runs of
 * at least minCellsCount cells become combos, and their cells are marked processed so later cells
 * of the same run do not start shorter runs in this pass.
 */
package com.velvelia.respectrum.combos;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.balls.BallColor;

import java.util.ArrayList;

public final class LineCombo extends Combo {
	public static final int DIRECTION_HORIZONTAL = 0;
	public static final int DIRECTION_ASCENDING = 1;
	public static final int DIRECTION_DESCENDING = 2;

	public final int direction;
	protected int minCellsCount;

	public LineCombo(int direction) {
		this.direction = direction;
	}

	public static ArrayList<Combo> process(final int direction, final int minCellsCount) {
		resultCombos.clear();
		forEachCell(
			new ICellIterator() {
				@Override
				public void run(Cell cell) {
					if (cell.ball.color != null) {
						// Search
						groupCells.clear();
						Cell nextCell = cell;
						while (nextCell != null) {
							groupCells.add(nextCell);
							nextCell = getNextSameCell(nextCell, direction);
						}

						// A run shorter than the minimum marks nothing, so its other cells are
						// still scanned as start points.
						if (groupCells.size() >= minCellsCount) {
							LineCombo lineCombo = new LineCombo(direction);
							lineCombo.rgb = cell.ball.getRgb();
							lineCombo.cells = groupCells.toArray(new Cell[0]);

							for (Cell groupCell : groupCells) {
								groupCell.isProcessed = true;
								groupCell.combos.add(lineCombo);
							}

							resultCombos.add(lineCombo);
						}
					}
				}
			}
		);

		return resultCombos;
	}

	private final static Cell getNextSameCell(Cell cell, int direction) {
		GameScene scene = GameScene.getInstance();
		BallColor color = cell.ball.color;

		Cell neighbour = null;
		// An unknown direction leaves neighbour null, so every run stops at one cell.
		switch (direction) {
		case LineCombo.DIRECTION_HORIZONTAL:
			neighbour = scene.getRightCell(cell);
			break;
		case LineCombo.DIRECTION_ASCENDING:
			neighbour = scene.getDownLeftCell(cell);
			break;
		case LineCombo.DIRECTION_DESCENDING:
			neighbour = scene.getDownRightCell(cell);
			break;
		}

		// Checking sameness (and nonNULL)
		return neighbour != null && neighbour.ball != null && neighbour.ball.color == color ? neighbour : null;
	}

	@Override
	public void calculateScore() {
		GameScene scene = GameScene.getInstance();
		// E.g. a five-cell run with no crossing or neighbouring combos scores 5 × 7 = 35; if one
		// cell also lies in a HexCombo (extra 1), it scores 4 × 7 + 7 × 2 = 42.
		float lineScore = 2 + cells.length;
		float score = 0;

		// Collect crossed combos
		crossedCombos.clear();
		for (Cell cell : cells) {
			crossedCombos.addAll(cell.combos);
		}

		crossedCombos.remove(this);

		for (Cell cell : cells) {
			// Own cell complexity / extra
			float extraScore = 0;

			// Calculate cell extra
			for (Combo combo : cell.combos) {
				if (combo != this) {
					// The crossing combo's own hook sets the weight: HexCombo gives 1, LineCombo
					// 1.5 and PyramidCombo 0.
					float extra = combo.getExtraScore(this, 1);
					extraScore += extra;
				}
			}

			// Extra score for this cell
			for (int i = 0; i < 6; i++) {
				Cell neighbourCell = scene.getCellNeighbour(cell, i);
				if (neighbourCell != null && neighbourCell.ball != null) {
					for (Combo combo : neighbourCell.combos) {
						if (combo != this && !crossedCombos.contains(combo)) {
							float extra = combo.getExtraNeigbourScore(this);
							extraScore += extra;
						}
					}
				}
			}

			score += lineScore * (1 + extraScore);
		}

		this.score = Math.round(score);
	}

	@Override
	public float getExtraScore(Combo crossedCombo, int commonCellsCount) {
		return 1.5f;
	}

	@Override
	public float getExtraNeigbourScore(Combo neigbourCombo) {
		return 0.3f;
	}
}
