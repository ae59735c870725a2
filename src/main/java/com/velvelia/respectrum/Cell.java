package com.velvelia.respectrum;

import com.velvelia.respectrum.balls.Ball;
import com.velvelia.respectrum.combos.Combo;

import java.util.ArrayList;

/**
 * One place of the hex board. It holds its ball and the combos that the current burning pass found
 * through it; the flags and group numbers are scratch state of the combo, falling and action passes.
 */
public final class Cell {
	/**
	 * The board's cells array is indexed by these two, so the cell at cells[row][column] has
	 * exactly this row and column.
	 */
	public final int row;
	public final int column;

	public Ball ball;
	public final ArrayList<Combo> combos = new ArrayList<Combo>(4);

	public boolean isProcessed;

	// Falling groups
	public int leftGroup = -1;
	/**
	 * Both group numbers start at -1 before any falling pass runs.
	 */
	public int rightGroup = -1;
	public boolean canMoveLeft;
	public boolean canMoveRight;

	public Cell(int row, int column) {
		this.row = row;
		this.column = column;
	}
}
