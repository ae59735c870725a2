package com.velvelia.respectrum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velvelia.respectrum.balls.Ball;
import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.balls.ColorBall;
import com.velvelia.respectrum.free.R;
import com.velvelia.respectrum.levels.Level;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * A real GameScene, joined to a GameActivity as the activity joins its own, on a board and level
 * that the test sets up. The scene runs on the test's thread, as the game thread runs it.
 */
final class Board {
	/**
	 * Every line is full, so no cell is a hole.
	 */
	static final String FULL = rows(15);

	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final GameScene scene;
	final Level level;

	Board(Level level, String rows, int mode) {
		Host.installWithResources();
		// A fixed seed makes the balls the scene generates the same on every run.
		GameScene.random.setSeed(7);
		this.level = level;
		// The activity is paused after setup. The scene built below is driven only by step().
		controller = Robolectric.buildActivity(GameActivity.class, Host.gameIntent(0, 0, mode)).setup().pause();
		activity = controller.get();
		Overlay overlay = new Overlay(activity, activity.findViewById(R.id.overlay_layout));
		scene = new GameScene(mode, rows, level, Resources.getBackgroundBitmap(0), overlay, activity, false);
		scene.resume();
	}

	Board(Level level) {
		this(level, FULL, Constants.MODE_ADVENTURE);
	}

	/** A level of six equal colours, no combos, no generation and a target out of reach. */
	static Level level() {
		Level level = new Level();
		level.color = 1;
		// All six colours get weight 1.
		level.red = level.orange = level.yellow = level.green = level.blue = level.violet = 1;
		// No score reaches this target, so the level never completes during a test.
		level.targetScore = Integer.MAX_VALUE;
		level.taskBetweenMovesMin = level.taskBetweenMovesMax = 1000;
		return level;
	}

	/** A board of the given number of full lines, the rest holes. */
	static String rows(int fullRows) {
		StringBuilder text = new StringBuilder();
		for (int row = 0; row < GameScene.ROWS_COUNT; row++) {
			String line = row % 2 == 0 ? "ooooooo" : "oooooooo";
			text.append(row < fullRows ? line : line.replace('o', '*')).append('\n');
		}
		return text.toString();
	}

	Ball put(int row, int column, Class<?> type, BallColor color) {
		scene.generateBall(type, scene.cells[row][column], color);
		return scene.cells[row][column].ball;
	}

	Ball put(int row, int column, BallColor color) {
		return put(row, column, ColorBall.class, color);
	}

	/** Colour balls from the row's first cell on. */
	void putRow(int row, BallColor... colors) {
		for (int column = 0; column < colors.length; column++) {
			put(row, column, colors[column]);
		}
	}

	/** Every cell a colour ball, the colours in a fixed pattern. */
	void fill() {
		for (Cell[] row : scene.cells) {
			for (Cell cell : row) {
				if (cell != null) {
					// This gives colour index (row * 2 + column) % 6. For example, cell 1,2 gets
					// index 4, and its right-hand neighbour gets 5, so no two cells in a line
					// share a colour.
					put(cell.row, cell.column, BallColor.values()[(cell.row * 2 + cell.column) % 6]);
				}
			}
		}
	}

	void run(float seconds) {
		// Each step is 0.1 s, so run(1) makes about ten steps; float rounding can add one.
		for (float t = 0; t < seconds; t += 0.1f) {
			step();
		}
	}

	private void step() {
		// The main looper gets 100 ms, then the scene runs one frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		scene.run();
	}

	/** Runs game time until the scene reaches the state. */
	void runUntil(GameScene.GameState state) {
		// This allows at most 3000 steps, or 300 s of game time.
		for (int i = 0; i < 3000 && Host.state(scene) != state; i++) {
			step();
		}
		assertTrue("reached " + state, Host.state(scene) == state);
	}

	void settle() {
		// One frame runs first, so a board already waiting for input still processes what the test
		// just did.
		step();
		runUntil(GameScene.GameState.USER_INPUT);
	}

	void swipe(int row, int column, float dx, float dy) {
		Cell cell = scene.cells[row][column];
		float x = GameScene.getCellCenterX(cell);
		float y = GameScene.getCellCenterY(cell);
		long down = SystemClock.uptimeMillis();
		scene.processTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger lifts 100 ms later at dx, dy from the cell centre.
		scene.processTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	void longPress(int row, int column) {
		Cell cell = scene.cells[row][column];
		float x = GameScene.getCellCenterX(cell);
		float y = GameScene.getCellCenterY(cell);
		long down = SystemClock.uptimeMillis();
		scene.processTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The press is held 500 ms without moving.
		scene.processTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, y, 0));
	}

	void close() {
		controller.stop().destroy();
	}
}
