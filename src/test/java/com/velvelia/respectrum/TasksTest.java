/*
 * Checks progress for each kind of task, tasks failing when their seconds or moves run out, and a
 * finished task running its result. The progress test feeds hand-built combos and scene state
 * straight to task objects. The other tests build a level whose only task group offers one given
 * task with a 250-point bonus as its result. They play it on a Board and watch the scene's private
 * currentTask and the overlay texts. tearDown closes each test's board.
 */
package com.velvelia.respectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.balls.BombBall;
import com.velvelia.respectrum.balls.ColorBall;
import com.velvelia.respectrum.combos.Combo;
import com.velvelia.respectrum.combos.LineCombo;
import com.velvelia.respectrum.free.R;
import com.velvelia.respectrum.levels.Level;
import com.velvelia.respectrum.tasks.BallsDestroingTask;
import com.velvelia.respectrum.tasks.BallsTask;
import com.velvelia.respectrum.tasks.LineComboTask;
import com.velvelia.respectrum.tasks.ScoreTask;
import com.velvelia.respectrum.tasks.SimpleBallsTask;
import com.velvelia.respectrum.tasks.Task;
import com.velvelia.respectrum.tasks.results.ScoreIncreaseResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Task progress after a burn, tasks failing on moves or seconds, and a finished task's result. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
	private Board board;

	@After
	public void tearDown() {
		board.close();
	}

	private static Task currentTask(GameScene scene) {
		// currentTask is private to GameScene, so it is read by name.
		return Host.field(GameScene.class, scene, "currentTask");
	}

	/** A level whose every task is the given one, with a bonus of 250 as its result. */
	private static Level levelWithTask(final float seconds, final int moves, final Task task) {
		final Level level = Board.level();
		// Both gaps are 0 while the Board is built. boardWithTask raises them to 1000 only after
		// construction.
		level.taskBetweenMovesMin = level.taskBetweenMovesMax = 0;
		// A single group with a single task and a single result, so these are the only ones the
		// level can offer.
		level.taskGroups = new Level.TaskGroup[] { level.new TaskGroup(1) {
			@Override
			public Level.TaskInfo[] createTasks() {
				return new Level.TaskInfo[] { level.new TaskInfo(1, seconds, moves, task) };
			}

			@Override
			public Level.ResultInfo[] createResults() {
				return new Level.ResultInfo[] { level.new ResultInfo(1, new ScoreIncreaseResult(250)) };
			}
		} };
		return level;
	}

	private Board boardWithTask(float seconds, int moves, Task task) {
		Level level = levelWithTask(seconds, moves, task);
		board = new Board(level);
		level.taskBetweenMovesMin = level.taskBetweenMovesMax = 1000;
		return board;
	}

	private String overlayText(int id) {
		return ((TextView) board.activity.findViewById(id)).getText().toString();
	}

	@Test
	public void progressOfEachTaskKindAfterABurn() {
		board = new Board(Board.level());
		GameScene scene = board.scene;
		// Three reds, followed by a bomb at column 3 of row 14.
		board.putRow(14, BallColor.RED, BallColor.RED, BallColor.RED);
		board.put(14, 3, BombBall.class, null);
		SimpleBallsTask simple = new SimpleBallsTask(6, false);
		SimpleBallsTask simpleInOneMove = new SimpleBallsTask(6, true);
		BallsTask colours = new BallsTask(false).addTask(BallColor.RED, 2).addTask(BallColor.BLUE, 6);
		ScoreTask score = new ScoreTask(100, false);
		ScoreTask scoreInOneMove = new ScoreTask(100, true);
		BallsDestroingTask bombing = new BallsDestroingTask(12, BallsDestroingTask.DESTROYER_BOMB);
		assertTrue(bombing.checkPrecondition());
		// Recording three red balls as killed by the bomb at (14,3) makes the bombing task's
		// precondition false.
		scene.killBall(scene.cells[14][3], new ArrayList<>(Arrays.asList(new ColorBall(BallColor.RED),
				new ColorBall(BallColor.RED), new ColorBall(BallColor.RED))));
		assertFalse(bombing.checkPrecondition());
		// The horizontal line combos of length 3, with overallScore set to 50, are the inputs to
		// every progress below.
		ArrayList<Combo> combos = new ArrayList<>(LineCombo.process(LineCombo.DIRECTION_HORIZONTAL, 3));
		scene.overallScore = 50;

		// Three of six balls gives 0.5 for both simple tasks.
		assertEquals(0.5f, simple.getProgressAfterBurning(combos), 1e-6f);
		assertEquals(0.5f, simpleInOneMove.getProgressAfterBurning(combos), 1e-6f);
		// Only the 2 reds asked for count, out of 8 balls in all, giving 2/8.
		assertEquals(2 / 8f, colours.getProgressAfterBurning(combos), 1e-6f);
		// A line task with a null colour accepts any colour. A blue task or a length of 4 finds no
		// match and gives 0.
		assertEquals(1f, new LineComboTask(null, 3).getProgressAfterBurning(combos), 0f);
		assertEquals(1f, new LineComboTask(BallColor.RED, 3).getProgressAfterBurning(combos), 0f);
		assertEquals(0f, new LineComboTask(BallColor.BLUE, 3).getProgressAfterBurning(combos), 0f);
		assertEquals(0f, new LineComboTask(null, 4).getProgressAfterBurning(combos), 0f);
		// Score progress reads overallScore, 50 of 100.
		assertEquals(0.5f, score.getProgressAfterBurning(combos), 1e-6f);
		// Three of the twelve balls to be killed by a bomb, from the killBall call above.
		assertEquals(3 / 12f, bombing.getProgressAfterBurning(combos), 1e-6f);
		// A swap gives a simple balls task NaN as its progress.
		assertTrue(Float.isNaN(simple.getProgressAfterSwapping(scene.cells[14][0], scene.cells[14][1])));

		// a second burn adds up; a burn of nothing ends a one-move chain
		assertEquals(1f, simple.getProgressAfterBurning(combos), 1e-6f);
		assertEquals(0f, simpleInOneMove.getProgressAfterBurning(new ArrayList<Combo>()), 0f);
		assertEquals(0f, scoreInOneMove.getProgressAfterBurning(new ArrayList<Combo>()), 0f);
		// Red is already at its 2 and no blue has burned, so the colours task stays at 2/8.
		assertEquals(2 / 8f, colours.getProgressAfterBurning(combos), 1e-6f);
		assertEquals("Pop 2 red and 6 blue balls", colours.getTaskText().toString());
	}

	@Test
	public void taskFailsWhenItsSecondsOrMovesRunOut() {
		// One second and no move limit, with 100 balls to pop.
		boardWithTask(1, Level.TaskInfo.NO_MOVES, new SimpleBallsTask(100, false));
		board.settle();
		// 0.3 s in, the task has started and shows its text.
		board.run(0.3f);
		assertNotNull(currentTask(board.scene));
		assertEquals("Pop 100 balls", overlayText(R.id.task_text));
		assertEquals(View.VISIBLE, board.activity.findViewById(R.id.task_layout).getVisibility());
		// A further second runs the time out: the task is dropped and the seconds text shows 0.
		board.run(1);
		assertNull(currentTask(board.scene));
		assertEquals("0", overlayText(R.id.task_seconds_text));
		board.close();

		boardWithTask(Level.TaskInfo.NO_DURATION, 1, new SimpleBallsTask(100, false));
		board.putRow(14, BallColor.RED, BallColor.GREEN);
		board.settle();
		board.run(0.3f);
		assertEquals("1", overlayText(R.id.task_moves_text));
		// Three seconds pass without a move, and with no time limit the task stays.
		board.run(3);
		assertNotNull(currentTask(board.scene));
		// The one allowed move burns nothing, so the counter reaches 0 and the task is dropped.
		board.swipe(14, 0, 40, 0);
		board.settle();
		board.run(0.3f);
		assertEquals("0", overlayText(R.id.task_moves_text));
		assertNull(currentTask(board.scene));
	}

	@Test
	public void finishedTaskRunsItsResult() {
		boardWithTask(Level.TaskInfo.NO_DURATION, Level.TaskInfo.NO_MOVES, new SimpleBallsTask(3, false));
		board.level.horizontalLineCombo = true;
		board.putRow(14, BallColor.RED, BallColor.RED, BallColor.GREEN, BallColor.RED);
		board.settle();
		board.run(0.3f);
		assertNotNull(currentTask(board.scene));
		// Moving column 3 left lines up three reds for 15 points. The three popped balls finish
		// the task, whose result adds 250.
		board.swipe(14, 3, -40, 0);
		board.settle();
		assertNull(currentTask(board.scene));
		assertEquals(15 + 250, board.scene.overallScore);
	}
}
