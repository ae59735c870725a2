/*
 * Base for board pattern matches, each holding its cells, an RGB (-1 unless set) and a score.
 * forEachCell clears every cell's isProcessed flag, then visits each non-null cell that has a ball
 * and is still unprocessed. The static collections are shared scratch buffers, so process calls
 * clear and return the same resultCombos list, which the next call overwrites.
 */
package com.velvelia.respectrum.combos;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class Combo {
	public Cell[] cells;
	public int score;
	protected final static ArrayList<Combo> resultCombos = new ArrayList<Combo>(50);
	public int rgb = -1;

	protected final static ArrayList<Cell> groupCells = new ArrayList<Cell>(20);
	protected final static HashSet<Combo> crossedCombos = new HashSet<Combo>(10);

	public abstract void calculateScore();
	public abstract float getExtraScore(Combo crossedCombo, int commonCellsCount);
	public abstract float getExtraNeigbourScore(Combo neigbourCombo);

	// Reset cells first
	public static void forEachCell(ICellIterator iterator) {
		GameScene scene = GameScene.getInstance();
		
		// Reset cells
		for (int y = 0; y < GameScene.ROWS_COUNT; y++) {
			for (int x = 0; x < GameScene.COLUMNS_COUNT; x++) {
				Cell cell = scene.cells[y][x];
				if (cell != null) {
					cell.isProcessed = false;
				}
			}
		}

		for (int y = 0; y < GameScene.ROWS_COUNT; y++) {
			for (int x = 0; x < GameScene.COLUMNS_COUNT; x++) {
				Cell cell = scene.cells[y][x];
				// The flag is checked per cell as the scan goes, so a cell that a callback marks
				// processed is skipped later in the same pass.
				if (cell != null && cell.ball != null && !cell.isProcessed)
					iterator.run(cell);
			}
		}
	}

	public static interface ICellIterator {
		public void run(Cell cell);
	}
}
