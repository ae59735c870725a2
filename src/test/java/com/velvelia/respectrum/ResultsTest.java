/*
 * Checks each kind of task result directly against a fresh Board scene: score and energy bonuses,
 * killing bottom rows, scrolling rows, teleporting balls, turning colour balls into surprise
 * balls, spawning extra balls, activating balls of a kind, and combining two results. A result's
 * run takes a time step. In every case here it returns true while work is left and false once
 * done, so the tests call it until it returns false. setUp builds the board before each test and
 * tearDown closes it.
 */
package com.velvelia.respectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvelia.respectrum.GameScene.GameState;
import com.velvelia.respectrum.balls.Ball;
import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.balls.BombBall;
import com.velvelia.respectrum.balls.ColorBall;
import com.velvelia.respectrum.balls.DeadBall;
import com.velvelia.respectrum.balls.SurpriseBall;
import com.velvelia.respectrum.tasks.results.ActivateBallsResult;
import com.velvelia.respectrum.tasks.results.BallSpawnResult;
import com.velvelia.respectrum.tasks.results.BottomRowsDestroyResult;
import com.velvelia.respectrum.tasks.results.CombiningResult;
import com.velvelia.respectrum.tasks.results.EnergyIncreaseResult;
import com.velvelia.respectrum.tasks.results.Result;
import com.velvelia.respectrum.tasks.results.ScoreIncreaseResult;
import com.velvelia.respectrum.tasks.results.ScrollResult;
import com.velvelia.respectrum.tasks.results.TeleportationResult;
import com.velvelia.respectrum.tasks.results.TransformationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** What each kind of task result does to the board, the score or the energy. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
	private Board board;
	private GameScene scene;

	@Before
	public void setUp() {
		board = new Board(Board.level());
		scene = board.scene;
	}

	@After
	public void tearDown() {
		board.close();
	}

	/**
	 * Gathers the distinct balls on the board, skipping cells that are off the board (null) or
	 * empty.
	 */
	private Set<Ball> balls() {
		Set<Ball> result = new HashSet<>();
		for (Cell[] row : scene.cells) {
			for (Cell cell : row) {
				if (cell != null && cell.ball != null) {
					result.add(cell.ball);
				}
			}
		}
		return result;
	}

	/**
	 * Counts the balls that are instances of the given class, subclasses included.
	 */
	private int count(Class<?> type) {
		int result = 0;
		for (Ball ball : balls()) {
			result += type.isInstance(ball) ? 1 : 0;
		}
		return result;
	}

	@Test
	public void bonusPointsAndEnergyWithinTheLevelLimit() {
		new ScoreIncreaseResult(250).run(0.3f);
		assertEquals(250, scene.overallScore);
		EnergyIncreaseResult energy = new EnergyIncreaseResult(0.1f);
		assertEquals("Energy +10%!", energy.getText());
		// At the starting energy the increase is refused. At 0.5 it applies in a single run,
		// giving 0.6.
		assertFalse(energy.checkPrecondition());
		scene.overallEnergy = 0.5f;
		assertTrue(energy.checkPrecondition());
		assertFalse(energy.run(0.3f));
		assertEquals(0.6f, scene.overallEnergy, 1e-6f);
		// The default level's limit is 0.23. Lowered to 0.05, below the 0.1 increase, the
		// precondition fails again.
		assertEquals(0.23f, board.level.energyIncreaseLimit, 1e-6f);
		board.level.energyIncreaseLimit = 0.05f;
		assertFalse(energy.checkPrecondition());
	}

	@Test
	public void bottomRowsAreKilledOneARun() {
		board.fill();
		Result result = new BottomRowsDestroyResult(2);
		// Two rows take three runs: the first two return true and the third reports done.
		assertTrue(result.run(0.3f));
		assertTrue(result.run(0.3f));
		assertFalse(result.run(0.3f));
		// Afterwards rows 13 and 14 hold only dead balls, while row 12 holds none.
		for (int row = 12; row < 15; row++) {
			for (Cell cell : scene.cells[row]) {
				assertTrue(cell == null || (cell.ball instanceof DeadBall) == (row > 12));
			}
		}
	}

	@Test
	public void scrollShiftsEveryRowOneCellAndWrapsTheFirstBall() {
		board.fill();
		Ball[] before = new Ball[8];
		for (int column = 0; column < 8; column++) {
			before[column] = scene.cells[5][column].ball;
		}
		// Scrolling right by one puts the ball from column 1 into column 0 and the ball from
		// column 0 into column 7. The left scroll below then restores row 5.
		Result scroll = new ScrollResult(1, ScrollResult.DIRECTION_RIGHT);
		assertTrue(scroll.run(0.3f));
		assertFalse(scroll.run(0.3f));
		for (int column = 0; column < 8; column++) {
			assertTrue(scene.cells[5][column].ball == before[(column + 1) % 8]);
		}
		new ScrollResult(1, ScrollResult.DIRECTION_LEFT).run(0.3f);
		for (int column = 0; column < 8; column++) {
			assertTrue(scene.cells[5][column].ball == before[column]);
		}
	}

	@Test
	public void teleportationSwapsBallsAndKeepsThemAll() {
		board.fill();
		Set<Ball> before = balls();
		// Snapshot of which ball sat at each place, indexed by the cell's own row and column.
		Ball[][] places = new Ball[15][8];
		for (Cell[] row : scene.cells) {
			for (Cell cell : row) {
				if (cell != null) {
					places[cell.row][cell.column] = cell.ball;
				}
			}
		}
		Result teleportation = new TeleportationResult(1, 5);
		assertTrue(teleportation.run(0.3f));
		assertFalse(teleportation.run(0.3f));
		assertEquals(before, balls());
		int moved = 0;
		for (Cell[] row : scene.cells) {
			for (Cell cell : row) {
				moved += cell != null && cell.ball != places[cell.row][cell.column] ? 1 : 0;
			}
		}
		// Balls are only swapped, since the set of balls is unchanged, so the number of moved
		// cells is even. One to five swaps show as 2 to 10 moved cells.
		assertTrue(moved >= 2 && moved <= 10 && moved % 2 == 0);
	}

	@Test
	public void transformationTurnsColourBallsIntoSurpriseBalls() {
		board.level.maxBallsCount = 71;
		for (int column = 0; column < 7; column++) {
			board.put(14, column, BallColor.BLUE);
		}
		// After three runs, two of the seven blue balls are surprise balls and five stay colour
		// balls. All seven keep their blue colour.
		Result transformation = new TransformationResult(2, 2);
		assertTrue(transformation.checkPrecondition());
		assertTrue(transformation.run(0.3f));
		assertTrue(transformation.run(0.3f));
		assertFalse(transformation.run(0.3f));
		assertEquals(2, count(SurpriseBall.class));
		assertEquals(5, count(ColorBall.class));
		for (Ball ball : balls()) {
			assertEquals(BallColor.BLUE, ball.color);
		}
		board.put(13, 0, SurpriseBall.class, BallColor.RED);
		// Once a red surprise ball is on the board, the precondition no longer holds.
		assertFalse(transformation.checkPrecondition());
	}

	@Test
	public void spawnedExtraBallsFallIn() {
		board.settle();
		board.level.maxBallsCount = 100;
		Result spawn = new BallSpawnResult(BombBall.class, 3);
		assertEquals("3 extra balls!", spawn.getText());
		// The spawn finishes in one run. The board's own time step and settling then bring the
		// bombs in.
		assertFalse(spawn.run(0.3f));
		board.run(0.3f);
		board.settle();
		assertEquals(3, count(BombBall.class));
		// Exactly three balls remain, all bombs, so the settled default board holds nothing else.
		assertEquals(3, scene.getBallsCount());
	}

	@Test
	public void activationSetsOffEveryBallOfItsKind() {
		board.fill();
		Result activation = new ActivateBallsResult(BombBall.class);
		// The filled board has no bomb, so activation fails its precondition. Putting one in row 7
		// makes it pass.
		assertFalse(activation.checkPrecondition());
		Ball bomb = board.put(7, 3, BombBall.class, null);
		assertTrue(activation.checkPrecondition());
		// One run sets the bomb off and leaves the scene in the ACTION state.
		assertFalse(activation.run(0.3f));
		assertTrue(bomb.isActivited);
		assertEquals(GameState.ACTION, activation.getResultState());
	}

	@Test
	public void combiningRunsBothUntilEachIsDone() {
		board.fill();
		Result combining = new CombiningResult(new ScoreIncreaseResult(100), new BottomRowsDestroyResult(1));
		// The two texts are joined with an HTML line break, and the combination's condition state
		// is FALLING.
		assertEquals("Bonus 100 points!<br/>Destroing!", combining.getText());
		assertTrue(combining.checkPrecondition());
		assertEquals(GameState.FALLING, combining.getConditionState());
		// The score part finishes in the first run. Like the two-row case above, a one-row destroy
		// needs a second run.
		assertTrue(combining.run(0.3f));
		assertFalse(combining.run(0.3f));
		assertEquals(100, scene.overallScore);
		assertTrue(scene.cells[14][0].ball instanceof DeadBall);
		// Pairing the score result with an activation of surprise balls makes the combination's
		// precondition false on this filled board.
		assertFalse(new CombiningResult(new ScoreIncreaseResult(1), new ActivateBallsResult(SurpriseBall.class)).checkPrecondition());
	}
}
