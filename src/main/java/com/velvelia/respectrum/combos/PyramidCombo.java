/*
 * Finds triangular groups of same-colored balls. Row n holds n cells running right from its first
 * cell, and each next row starts down-left of the previous first cell for DIRECTION_UP, or up-left
 * otherwise. Rows are added while all their cells exist, are unprocessed and hold a ball of the
 * start color. Shapes with at least 3 full rows become combos, and afterwards any pyramid whose
 * cells all lie in a deeper one is dropped. Scoring weights each cell by twice the depth, scales
 * that by crossing extras and adds neighbour extras.
 */
package com.velvelia.respectrum.combos;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.balls.BallColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class PyramidCombo extends Combo {
	public final static int DIRECTION_UP = 0;
	public final static int DIRECTION_DOWN = 1;
	public final int direction;		// Up/Down
	public final int depth;			// Pyramid height

	public PyramidCombo(int direction, int depth) {
		this.direction = direction;
		this.depth = depth;
	}

	public static ArrayList<Combo> process(final int direction) {
        final GameScene scene = GameScene.getInstance();

		resultCombos.clear();
		forEachCell(
            new ICellIterator() {
                @Override
                public void run(Cell cell) {
                    if (cell.ball.color != null) {
                        ArrayList<Cell> pyramidCells = new ArrayList<Cell>(10);
                        ArrayList<Cell> neighbourCells = new ArrayList<Cell>(4);
                        BallColor color = cell.ball.color;

                        // Search
                        int depth = 0;
                        pyramidCells.clear();
                        Cell rowFirstCell = cell;
                        boolean correct = true;
                        // E.g. rows of 1, 2 and 3 matching cells followed by a failing fourth row
                        // leave depth at 4, which the decrement below turns into 3, with 6 cells.
                        while (correct) {
                            neighbourCells.clear();
                            depth++;
                            Cell currentCell = rowFirstCell;

                            for (int i = 0; i < depth; i++) {
                                // A failed row's partial cells stay in neighbourCells and are
                                // never added to pyramidCells.
                                if (currentCell == null || currentCell.isProcessed || currentCell.ball == null || currentCell.ball.color != color) {
                                    correct = false;
                                    break;
                                }

                                neighbourCells.add(currentCell);
                                currentCell = scene.getRightCell(currentCell);
                            }

                            if (correct) {
                                pyramidCells.addAll(neighbourCells);

                                // Switch row
                                if (direction == PyramidCombo.DIRECTION_UP) {
                                    // If the next first cell is null, the search ends at the next
                                    // row's first check.
                                    rowFirstCell = scene.getDownLeftCell(rowFirstCell);
                                } else {
                                    rowFirstCell = scene.getUpLeftCell(rowFirstCell);
                                }
                            }
                        }

                        // The last row failed
                        depth--;

                        if (depth >= 3) {
                            PyramidCombo combo = new PyramidCombo(direction, depth);
                            combo.rgb = cell.ball.getRgb();
                            combo.cells = pyramidCells.toArray(new Cell[0]);

                            // Pyramids dropped by the filter below stay in these cells' combos
                            // lists.
                            for (Cell pyramidCell : pyramidCells) {
                                pyramidCell.combos.add(combo);
                            }

                            resultCombos.add(combo);
                        }
                    }
                }
            }
		);

		// Filter results (remove inner pyramids)
		int size = resultCombos.size();
		// Entries are set to null rather than removed, so indices and size stay valid during the
		// nested loops; the nulls are stripped at the end.
		for (int i = 0; i < size; i++) {
			PyramidCombo combo1 = (PyramidCombo) resultCombos.get(i);
			if (combo1 == null)
				continue;

			// Get cells set
			List<Cell> cellsSet1 = Arrays.asList(combo1.cells);

			for (int j = 0; j < size; j++) {
				PyramidCombo combo2 = (PyramidCombo) resultCombos.get(j);
				// Only a strictly shallower pyramid can be dropped, so pyramids of equal depth
				// never remove each other.
				if (combo1 == combo2 || combo2 == null || combo1.depth <= combo2.depth)
					continue;

				// Get cells set
				HashSet<Cell> cellsSet2 = new HashSet<Cell>(Arrays.asList(combo2.cells));
				cellsSet2.removeAll(cellsSet1);

				if (cellsSet2.size() == 0) {
					// Remove whole pyramid2 - it is inner pyramid of pyramid1
					resultCombos.set(j, null);
				}
			}
		}

		resultCombos.removeAll(Collections.singleton(null));
		return resultCombos;
	}

	@Override
	public void calculateScore() {
		GameScene scene = GameScene.getInstance();
		float score = 0;
		float extraScore = 0;
		float pyramidScore = 2 * depth;

		// This local map, unlike the shared set, counts the shared cells per crossing combo so
		// that getExtraScore receives that count.
		HashMap<Combo, Integer> crossedCombos = new HashMap<Combo, Integer>(10);

		// Collect crossed combos
		for (Cell cell : cells) {
			for (Combo combo : cell.combos) {
				if (combo != this) {
					Integer cellsCount = crossedCombos.get(combo);
					if (cellsCount == null) cellsCount = 0;
					cellsCount++;
					crossedCombos.put(combo, cellsCount);
				}
			}
		}

		// Calculate crossed combos score
		for (Map.Entry<Combo, Integer> entry : crossedCombos.entrySet()) {
			// Each crossing combo adds its extra once rather than per shared cell; LineCombo and
			// HexCombo return a flat value whatever the count.
			extraScore += entry.getKey().getExtraScore(this, entry.getValue());
		}

		// Calculate score of cells neighbours
		float neigbourExtraScore = 0;
		for (Cell cell : cells) {
			for (int i = 0; i < 6; i++) {
				Cell neighbourCell = scene.getCellNeighbour(cell, i);
				if (neighbourCell != null && neighbourCell.ball != null) {
					int combosCount = neighbourCell.combos.size();
					for (int j = 0; j < combosCount; j++) {
						Combo combo = neighbourCell.combos.get(j);
						if (combo != this && !crossedCombos.containsKey(combo)) {
							float extra = combo.getExtraNeigbourScore(this);
							// Neighbour extras are counted per cell-direction pair that touches
							// the combo and are scaled by pyramidScore, not by the cell count.
							neigbourExtraScore += extra * pyramidScore;
						}
					}
				}
			}
		}

		// E.g. a depth-3 pyramid (6 cells, weight 6) crossed by one LineCombo (1.5) with no
		// neighbouring combos scores 6 × 6 × 2.5 = 90.
		score += cells.length * pyramidScore * (1 + extraScore) + neigbourExtraScore;

		this.score = Math.round(score);
	}

	@Override
	public float getExtraScore(Combo crossedCombo, int commonCellsCount) {
		return 0;
	}

	@Override
	public float getExtraNeigbourScore(Combo neigbourCombo) {
		// A pyramid adds 0.5 only to neighbouring pyramids; lines and hexes beside it gain nothing
		// from it.
		if (neigbourCombo instanceof PyramidCombo) {
			return 0.5f;
		}

		return 0;
	}
}
