/*
 * Sets off each special ball on a filled board and checks what it leaves behind. setOff puts the
 * ball, settles, long-presses it and runs the scene from ACTION until BURNING, so tests can
 * inspect the DeadBall markers before they burn. A DeadBall keeps the ball it replaced in ball,
 * and killedBalls lists what the killer killed. Settling then burns the dead balls away. The last
 * test checks that a burned surprise ball leaves behind the ball it holds.
 */
package com.velvelia.respectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvelia.respectrum.GameScene.GameState;
import com.velvelia.respectrum.balls.Ball;
import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.balls.BombBall;
import com.velvelia.respectrum.balls.BubbleBall;
import com.velvelia.respectrum.balls.ColorBall;
import com.velvelia.respectrum.balls.ColorlessBall;
import com.velvelia.respectrum.balls.CrazyBall;
import com.velvelia.respectrum.balls.DeadBall;
import com.velvelia.respectrum.balls.LightningBall;
import com.velvelia.respectrum.balls.PainterBall;
import com.velvelia.respectrum.balls.RotatorBall;
import com.velvelia.respectrum.balls.SurpriseBall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** What a long press on each special ball does to the board, and the surprise ball's gift. */
@RunWith(RobolectricTestRunner.class)
public class SpecialBallsTest {
	private Board board;
	private GameScene scene;

	@Before
	public void setUp() {
		board = new Board(Board.level());
		scene = board.scene;
		board.fill();
	}

	@After
	public void tearDown() {
		board.close();
	}

	private Ball cell(int row, int column) {
		// The cell must exist, because cells off the board are null.
		return scene.cells[row][column].ball;
	}

	/** Long-presses the ball and runs its action until the board is about to burn. */
	private Ball setOff(int row, int column, Class<?> type) {
		// Special balls are put without a colour.
		Ball ball = board.put(row, column, type, null);
		board.settle();
		board.longPress(row, column);
		assertEquals(GameState.ACTION, Host.state(scene));
		board.runUntil(GameState.BURNING);
		return ball;
	}

	private int deadBalls() {
		int count = 0;
		for (Cell[] row : scene.cells) {
			for (Cell cell : row) {
				// Counts cells off the board as no dead ball.
				count += cell != null && cell.ball instanceof DeadBall ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void bombKillsTwelveCellsAroundAndItsDeadBallsBurn() {
		Ball bomb = setOff(7, 3, BombBall.class);
		DeadBall dead = (DeadBall) cell(7, 3);
		// The bomb's own cell holds a DeadBall wrapping the bomb, which lists the 12 balls it
		// killed.
		assertTrue(dead.ball == bomb);
		assertEquals(12, dead.killedBalls.size());
		// The six neighbours of (7,3), followed by six cells two steps out.
		int[][] around = { { 7, 2 }, { 6, 2 }, { 6, 3 }, { 7, 4 }, { 8, 3 }, { 8, 2 },
				{ 6, 1 }, { 5, 3 }, { 6, 4 }, { 8, 4 }, { 9, 3 }, { 8, 1 } };
		for (int[] at : around) {
			assertTrue(cell(at[0], at[1]) instanceof DeadBall);
		}
		// Twelve killed balls plus the bomb's own cell make 13.
		assertEquals(13, deadBalls());
		board.settle();
		assertEquals(0, deadBalls());
		// Burning scores 5 per killed ball and nothing for the bomb, 60 in all. The filled board's
		// 7 * 8 + 8 * 7 = 112 balls, less the 13 burned, leave 99.
		assertEquals(12 * 5, scene.overallScore);
		assertEquals(7 * 8 + 8 * 7 - 13, scene.getBallsCount());
	}

	@Test
	public void lightningKillsItsWholeLine() {
		LightningBall lightning = (LightningBall) board.put(7, 3, LightningBall.class, null);
		// With direction 0 the lightning kills all of row 7, itself plus seven balls.
		lightning.direction = 0;
		board.settle();
		board.longPress(7, 3);
		board.runUntil(GameState.BURNING);
		for (int column = 0; column < 8; column++) {
			assertTrue(cell(7, column) instanceof DeadBall);
		}
		assertEquals(7, ((DeadBall) cell(7, 3)).killedBalls.size());
		assertEquals(8, deadBalls());
	}

	@Test
	public void bubbleEatsItsWayUpLeavingDeadBalls() {
		// The bubble climbs from (4,3) to row 0, leaving rows 4 to 1 of column 3 as DeadBalls over
		// colour balls. It ends at (0,3), having killed those four.
		setOff(4, 3, BubbleBall.class);
		for (int row = 1; row <= 4; row++) {
			assertTrue(cell(row, 3) instanceof DeadBall);
			assertTrue(((DeadBall) cell(row, 3)).ball instanceof ColorBall);
		}
		DeadBall bubble = (DeadBall) cell(0, 3);
		assertTrue(bubble.ball instanceof BubbleBall);
		assertEquals(4, bubble.killedBalls.size());
		assertEquals(5, deadBalls());
	}

	@Test
	public void crazyBallEatsItsStepsThenDies() {
		CrazyBall crazy = (CrazyBall) board.put(7, 3, CrazyBall.class, null);
		// Three steps kill three balls. With the crazy ball's own dead cell, that makes four.
		crazy.setStepsCount(3);
		board.settle();
		board.longPress(7, 3);
		board.runUntil(GameState.BURNING);
		assertEquals(4, deadBalls());
		assertEquals(3, crazy.killedBalls.size());
	}

	@Test
	public void rotatorTurnsItsNeighboursOnceARotation() {
		RotatorBall rotator = (RotatorBall) board.put(7, 3, RotatorBall.class, null);
		// With rotation 1, every neighbour's ball moves one place on in getCellNeighbours order,
		// so the ball at index 5 ends at index 0. The rotator then dies in its own cell.
		rotator.rotation = 1;
		ArrayList<Cell> neighbours = scene.getCellNeighbours(scene.cells[7][3]);
		Ball[] before = new Ball[6];
		for (int i = 0; i < 6; i++) {
			before[i] = neighbours.get(i).ball;
		}
		board.settle();
		board.longPress(7, 3);
		board.runUntil(GameState.BURNING);
		for (int i = 0; i < 6; i++) {
			assertTrue(neighbours.get((i + 1) % 6).ball == before[i]);
		}
		assertTrue(((DeadBall) cell(7, 3)).ball == rotator);
	}

	@Test
	public void painterColoursItsNeighbours() {
		// The colourless neighbour at (7,2) must also end up a colour ball. Only the painter dies,
		// and settling burns it.
		board.put(7, 2, ColorlessBall.class, null);
		setOff(7, 3, PainterBall.class);
		for (Cell neighbour : scene.getCellNeighbours(scene.cells[7][3])) {
			assertTrue(neighbour.ball instanceof ColorBall);
		}
		assertTrue(((DeadBall) cell(7, 3)).ball instanceof PainterBall);
		assertEquals(1, deadBalls());
		board.settle();
		assertEquals(0, deadBalls());
	}

	@Test
	public void shortPressSetsNothingOff() {
		board.put(7, 3, BombBall.class, null);
		board.settle();
		// A zero-length swipe acts as a short press: the scene stays in USER_INPUT and the bomb is
		// not activated.
		board.swipe(7, 3, 0, 0);
		assertEquals(GameState.USER_INPUT, Host.state(scene));
		assertFalse(cell(7, 3).isActivited);
	}

	@Test
	public void burnedSurpriseBallLeavesTheBallItHolds() {
		board.level.horizontalLineCombo = true;
		// With bombInSurprise set to 1, the test expects the surprise ball in the red line to
		// leave a bomb at its place.
		board.level.bombInSurprise = 1;
		board.put(14, 0, BallColor.RED);
		Ball surprise = board.put(14, 1, SurpriseBall.class, BallColor.RED);
		board.put(14, 2, BallColor.RED);
		board.put(14, 3, BallColor.GREEN);
		board.put(14, 4, BallColor.BLUE);
		board.settle();
		assertTrue(cell(14, 1) instanceof BombBall);
		// All three trace sprites of the burned surprise ball must be deleted.
		assertTrue(surprise.rightTraceSprite.isDeleted && surprise.leftTraceSprite.isDeleted
				&& surprise.verticalTraceSprite.isDeleted);
	}
}
