/*
 * Checks the core play rules on a Board harness: balls falling into a stable heap, generation up
 * to the level's maximum, the energy a swipe or long press costs in each mode and the part a burn
 * gives back, the game-over dialog when energy runs out, and the score bonus of a cascade. Each
 * test builds its own Board and tearDown closes it. A test that builds a second board closes the
 * first one itself.
 */
package com.velvelia.respectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.velvelia.respectrum.GameScene.GameState;
import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.balls.BombBall;
import com.velvelia.respectrum.free.R;
import com.velvelia.respectrum.levels.Level;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Falling, generating, the energy a move costs and a burn refunds, and cascades. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
	private Board board;

	@After
	public void tearDown() {
		board.close();
	}

	/**
	 * Fails if any ball could still drop. Each ball's down-left and down-right cells must either
	 * be off the board (null) or hold a ball.
	 */
	private void assertSettled() {
		GameScene scene = board.scene;
		for (Cell[] row : scene.cells) {
			for (Cell cell : row) {
				if (cell != null && cell.ball != null) {
					Cell left = scene.getDownLeftCell(cell);
					Cell right = scene.getDownRightCell(cell);
					assertTrue((left == null || left.ball != null) && (right == null || right.ball != null));
				}
			}
		}
	}

	@Test
	public void ballsFallOntoHolesAndIntoTheBottomRows() {
		// With 14 rows the bottom row is 13. The five balls stacked in column 3 must spread out
		// until all five rest on that row.
		board = new Board(Board.level(), Board.rows(14), Constants.MODE_ADVENTURE);
		for (int row = 0; row < 5; row++) {
			board.put(row, 3, BallColor.values()[row]);
		}
		board.settle();
		assertSettled();
		for (int column = 0; column < 8; column++) {
			assertTrue(board.scene.cells[13][column] != null);
		}
		int onRow13 = 0;
		for (Cell cell : board.scene.cells[13]) {
			onRow13 += cell.ball != null ? 1 : 0;
		}
		assertEquals(5, onRow13);
		assertEquals(5, board.scene.getBallsCount());
	}

	@Test
	public void generationFillsFromTheBottomAndStopsAtTheMaximum() {
		Level level = Board.level();
		// With a minimum of 10 and a maximum of 20, settling must leave exactly 20 balls, with row
		// 14 full.
		level.maxBallsCount = 20;
		level.minBallsCount = 10;
		board = new Board(level);
		board.settle();
		assertEquals(20, board.scene.getBallsCount());
		assertSettled();
		for (Cell cell : board.scene.cells[14]) {
			assertTrue(cell == null || cell.ball != null);
		}
	}

	@Test
	public void moveCostsEnergyByModeAndABurnRefundsPartOfIt() {
		board = new Board(Board.level());
		board.putRow(14, BallColor.RED, BallColor.GREEN);
		board.settle();
		// The swipe moves the scene straight to BURNING. In adventure mode it costs 0.05 of the
		// starting 1, and settling a burn of nothing still leaves 0.95.
		board.swipe(14, 0, 40, 0);
		assertEquals(GameState.BURNING, Host.state(board.scene));
		assertEquals(0.95f, board.scene.overallEnergy, 1e-6f);
		board.settle();
		assertEquals(0.95f, board.scene.overallEnergy, 1e-6f);
		board.close();

		board = new Board(Board.level(), Board.FULL, Constants.MODE_SURVIVAL);
		board.putRow(14, BallColor.RED, BallColor.GREEN);
		board.settle();
		float energy = board.scene.overallEnergy;
		board.swipe(14, 0, 40, 0);
		// Survival mode on a full board charges half as much, 0.025 per move.
		assertEquals(energy - 0.025f, board.scene.overallEnergy, 1e-6f);
		board.close();

		Level level = Board.level();
		level.horizontalLineCombo = true;
		board = new Board(level);
		board.putRow(14, BallColor.RED, BallColor.RED, BallColor.GREEN, BallColor.RED);
		board.settle();
		// Moving the ball at column 3 to the left gives RED RED RED GREEN. Three balls at 5 points
		// each make 15.
		board.swipe(14, 3, -40, 0);
		board.settle();
		assertEquals(15, board.scene.overallScore);
		// three balls burned of a threshold of three refund half the move's 0.05
		assertEquals(1 - 0.05f + 0.025f, board.scene.overallEnergy, 1e-6f);
	}

	@Test
	public void longPressCostsActivationEnergy() {
		board = new Board(Board.level());
		board.fill();
		// The bomb replaces a ball of the full board at row 14, column 3. Long-pressing it costs
		// 0.025 of the starting energy.
		board.put(14, 3, BombBall.class, null);
		board.settle();
		board.longPress(14, 3);
		assertEquals(1 - 0.025f, board.scene.overallEnergy, 1e-6f);
	}

	@Test
	public void gameIsOverWhenEnergyRunsOut() {
		board = new Board(Board.level());
		board.putRow(14, BallColor.RED, BallColor.GREEN);
		board.settle();
		// 0.04 is below the 0.05 a move costs in adventure mode, so one more second after the
		// swipe brings up the game-over dialog.
		board.scene.overallEnergy = 0.04f;
		board.swipe(14, 0, 40, 0);
		board.run(1);
		Dialog dialog = Host.latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(board.activity.getString(R.string.dialog_game_over_caption),
				((TextView) dialog.findViewById(R.id.caption_text)).getText().toString());
	}

	@Test
	public void cascadeStepsAddTenPercentEach() {
		Level level = Board.level();
		level.horizontalLineCombo = true;
		board = new Board(level);
		board.putRow(14, BallColor.BLUE, BallColor.BLUE, BallColor.RED, BallColor.RED, BallColor.RED);
		// This blue sits above the reds. Once they burn, it drops next to the two blues on row 14.
		board.put(13, 2, BallColor.BLUE);
		board.settle();
		// the red line scores 15, then the blue ball falls into a line scoring 15 * 1.1
		assertEquals(15 + 17, board.scene.overallScore);
		// Both lines burn and nothing is generated, so 16.5 for the second line comes out as 17
		// and the board ends empty.
		assertEquals(0, board.scene.getBallsCount());
	}
}
