/*
 * Each test lays balls on a Board built on Board.level() (six equal colours, no generation) and
 * calls a combo class's static process method, which takes no board argument. Found combos are
 * compared as sets of cells, so the order of cells in a combo does not matter. Scores come from
 * calculateScore, and where a value is fractional the test expects the rounded number. tearDown
 * closes the Board's activity after each test.
 */
package com.velvelia.respectrum;

import static org.junit.Assert.assertEquals;

import com.velvelia.respectrum.balls.Ball;
import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.balls.BombBall;
import com.velvelia.respectrum.balls.ColorBall;
import com.velvelia.respectrum.balls.LightningBall;
import com.velvelia.respectrum.balls.SurpriseBall;
import com.velvelia.respectrum.combos.Combo;
import com.velvelia.respectrum.combos.DeadRemoveCombo;
import com.velvelia.respectrum.combos.HexCombo;
import com.velvelia.respectrum.combos.LineCombo;
import com.velvelia.respectrum.combos.PyramidCombo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Lines, hexes, pyramids, dead balls and their scores, on boards the tests lay out. */
@RunWith(RobolectricTestRunner.class)
public class CombosTest {
	private Board board;

	@After
	public void tearDown() {
		board.close();
	}

	/**
	 * Reads the arguments as row, column pairs, for example (14, 0, 14, 1) gives cells [14][0] and
	 * [14][1].
	 */
	private Set<Cell> cells(int... rowColumns) {
		Set<Cell> result = new HashSet<>();
		for (int i = 0; i < rowColumns.length; i += 2) {
			result.add(board.scene.cells[rowColumns[i]][rowColumns[i + 1]]);
		}
		return result;
	}

	/**
	 * Puts a colour ball of the given colour at each row, column pair.
	 */
	private void put(BallColor color, int... rowColumns) {
		for (int i = 0; i < rowColumns.length; i += 2) {
			board.put(rowColumns[i], rowColumns[i + 1], color);
		}
	}

	/**
	 * A snapshot of a process result, so later process calls cannot change the list that is
	 * checked, whether or not process reuses it.
	 */
	private static List<Combo> copy(List<Combo> combos) {
		return new ArrayList<>(combos);
	}

	@Test
	public void linesOfTheMinimumLengthInEachDirectionAndNoShorter() {
		board = new Board(Board.level());
		// A horizontal red line of four on row 14, plus a line of three on row 12 that is too
		// short at length 4.
		put(BallColor.RED, 14, 0, 14, 1, 14, 2, 14, 3);
		put(BallColor.RED, 12, 0, 12, 1, 12, 2);
		// Blue and green runs of four lie along the ascending and the descending direction of the
		// hex grid.
		put(BallColor.BLUE, 0, 3, 1, 3, 2, 2, 3, 2);
		put(BallColor.GREEN, 6, 0, 7, 1, 8, 1, 9, 2);
		List<Combo> horizontal = copy(LineCombo.process(LineCombo.DIRECTION_HORIZONTAL, 4));
		List<Combo> ascending = copy(LineCombo.process(LineCombo.DIRECTION_ASCENDING, 4));
		List<Combo> descending = copy(LineCombo.process(LineCombo.DIRECTION_DESCENDING, 4));
		assertEquals(1, horizontal.size());
		assertEquals(cells(14, 0, 14, 1, 14, 2, 14, 3), new HashSet<>(Arrays.asList(horizontal.get(0).cells)));
		assertEquals(1, ascending.size());
		assertEquals(cells(0, 3, 1, 3, 2, 2, 3, 2), new HashSet<>(Arrays.asList(ascending.get(0).cells)));
		assertEquals(1, descending.size());
		assertEquals(cells(6, 0, 7, 1, 8, 1, 9, 2), new HashSet<>(Arrays.asList(descending.get(0).cells)));
		assertEquals(BallColor.getRgb(BallColor.GREEN), descending.get(0).rgb);
		// At minimum length 3 the row-12 line counts too: the four on row 14 and the three on row
		// 12 give 2.
		assertEquals(2, LineCombo.process(LineCombo.DIRECTION_HORIZONTAL, 3).size());
	}

	@Test
	public void hexRingAroundACentreOfAnyColour() {
		board = new Board(Board.level());
		// Six yellow balls around (7, 3), whose centre ball is red.
		put(BallColor.YELLOW, 7, 2, 6, 2, 6, 3, 7, 4, 8, 3, 8, 2);
		put(BallColor.RED, 7, 3);
		List<Combo> hexes = copy(HexCombo.process());
		assertEquals(1, hexes.size());
		assertEquals(cells(7, 2, 6, 2, 6, 3, 7, 4, 8, 3, 8, 2), new HashSet<>(Arrays.asList(hexes.get(0).cells)));
		hexes.get(0).calculateScore();
		// The six ring cells score 60 in all.
		assertEquals(60, hexes.get(0).score);
		// One ring ball turned red breaks the ring: the ring must be a single colour, while the
		// centre's colour does not matter.
		board.scene.cells[8][2].ball.color = BallColor.RED;
		assertEquals(0, HexCombo.process().size());
	}

	@Test
	public void upAndDownPyramidsWithInnerPyramidsDropped() {
		board = new Board(Board.level());
		// Violet rows of 1, 2, 3 and 4 balls form an upward pyramid of depth 4; the smaller
		// pyramids inside it are not reported separately.
		put(BallColor.VIOLET, 3, 3, 4, 2, 4, 3, 5, 2, 5, 3, 5, 4, 6, 1, 6, 2, 6, 3, 6, 4);
		// Orange rows of 1, 2 and 3 balls, widening upward, form a downward pyramid of six cells.
		put(BallColor.ORANGE, 12, 3, 11, 3, 11, 4, 10, 2, 10, 3, 10, 4);
		List<Combo> up = copy(PyramidCombo.process(PyramidCombo.DIRECTION_UP));
		assertEquals(1, up.size());
		assertEquals(4, ((PyramidCombo) up.get(0)).depth);
		assertEquals(10, up.get(0).cells.length);
		List<Combo> down = copy(PyramidCombo.process(PyramidCombo.DIRECTION_DOWN));
		assertEquals(1, down.size());
		assertEquals(cells(12, 3, 11, 3, 11, 4, 10, 2, 10, 3, 10, 4), new HashSet<>(Arrays.asList(down.get(0).cells)));
		up.get(0).calculateScore();
		down.get(0).calculateScore();
		// The larger pyramid scores more per cell: 8 each for 10 cells against 6 each for 6 cells.
		assertEquals(10 * 8, up.get(0).score);
		assertEquals(6 * 6, down.get(0).score);
	}

	@Test
	public void crossingLinesScoreTheSharedCellExtra() {
		board = new Board(Board.level());
		// Row 14, columns 0 to 2, and the descending run (12,1), (13,2), (14,2) share cell
		// [14][2].
		put(BallColor.RED, 14, 0, 14, 1, 14, 2, 12, 1, 13, 2);
		Combo horizontal = LineCombo.process(LineCombo.DIRECTION_HORIZONTAL, 3).get(0);
		Combo descending = LineCombo.process(LineCombo.DIRECTION_DESCENDING, 3).get(0);
		horizontal.calculateScore();
		descending.calculateScore();
		// 5 a cell, the shared one 5 * (1 + 1.5)
		assertEquals(23, horizontal.score);
		// 5 + 5 + 12.5 = 22.5, which comes out as 23 for each line.
		assertEquals(23, descending.score);
	}

	@Test
	public void neighbouringCombosScoreTheirNeighbourExtra() {
		board = new Board(Board.level());
		put(BallColor.RED, 14, 0, 14, 1, 14, 2, 14, 3);
		// Blue row 13, columns 3 to 6, lies next to the red row-14 line, so each line has
		// neighbouring cells in the other.
		put(BallColor.BLUE, 13, 3, 13, 4, 13, 5, 13, 6);
		List<Combo> lines = copy(LineCombo.process(LineCombo.DIRECTION_HORIZONTAL, 3));
		assertEquals(2, lines.size());
		for (Combo line : lines) {
			line.calculateScore();
			// 6 a cell, + 0.3 for each neighbouring cell of the other line: 6 + 6 + 7.8 + 9.6
			assertEquals(29, line.score);
		}
	}

	@Test
	public void deadBallsScoreWhatTheyKilled() {
		board = new Board(Board.level());
		// A full board, so the cells around the lightning ball hold balls.
		board.fill();
		Cell lightning = board.scene.cells[14][3];
		board.put(14, 3, LightningBall.class, null);
		ArrayList<Ball> killed = new ArrayList<>(Arrays.asList(new ColorBall(BallColor.RED),
				new ColorBall(BallColor.BLUE), new SurpriseBall(BallColor.RED), new BombBall()));
		// Kills the lightning ball with a list of four balls it killed, then kills a plain colour
		// ball with no list.
		board.scene.killBall(lightning, killed);
		board.scene.killBall(board.scene.cells[14][5], null);
		List<Combo> dead = copy(DeadRemoveCombo.process());
		assertEquals(2, dead.size());
		dead.get(0).calculateScore();
		dead.get(1).calculateScore();
		// Only the sum is checked, so the test holds whichever of the two combos process returns
		// first.
		assertEquals(5 + 5 + 10 + 20 + 20, dead.get(0).score + dead.get(1).score);
	}
}
