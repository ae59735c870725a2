/*
 * Runs one board of a hexagonal ball-matching game: fifteen staggered rows of cells, balls that
 * enter through the top row and fall, combos that burn, and special balls that act after a long
 * press. Each call to run(), made through GameThread.IGameScene, adds the capped frame time to a
 * budget and calls processGameStep until the budget is negative. Each step moves the GameState
 * machine (GENERATING, FALLING, BURNING, ACTION, USER_INPUT) on by one tick, and most steps charge
 * their own duration to that budget. Touches act only in USER_INPUT, where a swap or an activation
 * sends the machine to BURNING or ACTION and costs energy that later burns can partly refund. All
 * steps share the cells grid, six sprite layers whose modifiers animate every change, and the
 * score, energy and task fields; the constructor builds the board from the level text, and nothing
 * advances until resume() clears the initial pause.
 */
package com.velvelia.respectrum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;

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
import com.velvelia.respectrum.combos.Combo;
import com.velvelia.respectrum.combos.DeadRemoveCombo;
import com.velvelia.respectrum.combos.HexCombo;
import com.velvelia.respectrum.combos.LineCombo;
import com.velvelia.respectrum.combos.PyramidCombo;
import com.velvelia.respectrum.free.R;
import com.velvelia.respectrum.levels.Level;
import com.velvelia.respectrum.sprites.LabelSprite;
import com.velvelia.respectrum.sprites.Layer;
import com.velvelia.respectrum.sprites.ProgressBar;
import com.velvelia.respectrum.sprites.Sprite;
import com.velvelia.respectrum.sprites.modifiers.AlphaModifier;
import com.velvelia.respectrum.sprites.modifiers.ColorModifier;
import com.velvelia.respectrum.sprites.modifiers.InvisiblityModifier;
import com.velvelia.respectrum.sprites.modifiers.LoopModifier;
import com.velvelia.respectrum.sprites.modifiers.Modifier;
import com.velvelia.respectrum.sprites.modifiers.MoveModifier;
import com.velvelia.respectrum.sprites.modifiers.ParallelModifier;
import com.velvelia.respectrum.sprites.modifiers.PauseModifier;
import com.velvelia.respectrum.sprites.modifiers.RecycleBitmapModifier;
import com.velvelia.respectrum.sprites.modifiers.RemoveModifier;
import com.velvelia.respectrum.sprites.modifiers.RotateModifier;
import com.velvelia.respectrum.sprites.modifiers.ScaleModifier;
import com.velvelia.respectrum.sprites.modifiers.ScoreIncreaseModifier;
import com.velvelia.respectrum.sprites.modifiers.SequenceModifier;
import com.velvelia.respectrum.sprites.modifiers.ShakeModifier;
import com.velvelia.respectrum.sprites.modifiers.VisiblityModifier;
import com.velvelia.respectrum.tasks.Task;
import com.velvelia.respectrum.tasks.results.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * The constructor stores each new scene in the static instance field, so getInstance() and the
 * static cell-position helpers always refer to the most recently built board.
 */
public final class GameScene implements GameThread.IGameScene {
	public static final String TAG = "GameScene";

	/**
	 * Cells are indexed [row][column]. Even rows hold only COLUMNS_COUNT - 1 cells, so
	 * cells[even][7] is always null.
	 */
	public static final int COLUMNS_COUNT = 8;
	public static final int ROWS_COUNT = 15;

	/**
	 * These are cell sizes in density-independent units; getCellCenterX/Y multiply them by
	 * screenDensity. processTouchEvent also uses CELL_WIDTH unscaled as a touch radius and drag
	 * threshold.
	 */
	private static final int CELL_WIDTH = 36;
	private static final int CELL_HEIGHT = 31;

	/**
	 * LEFT and RIGHT are the two diagonal falling sides. NONE means the ball did not move this
	 * step, and DOWN only selects the vertical trace sprite in createFallingEffect.
	 */
	private static final int DIRECTION_LEFT = -1;
	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_RIGHT = 1;
	private static final int DIRECTION_DOWN = 2;

	/**
	 * RESULT_DURATION is the game time charged for each slice of a running task result, and also
	 * the time passed to Result.run.
	 */
	private static final float RESULT_DURATION = 0.3f;
	private static final float POST_BURNING_DURATION = 1.f;
	private static final float PRE_BURNING_DURATION = 0.3f;
	/**
	 * GENERATING_DURATIONS is indexed by fallingStep, clamped to the last entry. The first
	 * generating step takes 0.12 s and the fifth and every later one take 0.08 s, so a long refill
	 * speeds up.
	 */
	private static final float[] GENERATING_DURATIONS = new float[] { 0.12f, 0.11f, 0.1f, 0.09f, 0.08f };
	/**
	 * FALLING_DURATIONS is clamped by fallingStep in the same way and then multiplied by a
	 * BURNING_SPEED_FACTORS entry, so falls inside a long cascade are quicker.
	 */
	private static final float[] FALLING_DURATIONS = new float[] { 0.15f, 0.125f, 0.1f };
	/**
	 * BURNING_SPEED_FACTORS is indexed by cascade depth (burningStepsCount) and clamped to the
	 * last entry, so the third and every later burn of one cascade run at 0.8 of the base pauses.
	 */
	private static final float[] BURNING_SPEED_FACTORS = new float[] { 1f, 0.9f, 0.8f };
	/**
	 * The ENERGY_* arrays are indexed by mode, so mode must be 0, 1 or 2. In Meditation mode every
	 * entry is 0 and changeEnergy ignores energy anyway.
	 */
	private static final float[] ENERGY_DELTA_SWAPPING = new float[] { 0.05f, 0.025f, 0f };
	private static final float[] ENERGY_DELTA_ACTIVATING = new float[] { 0.025f, 0.0125f, 0f };
	/**
	 * ENERGY_DELTA_RECOVERY is the fraction of the previous move's unrefunded energy
	 * (overallEnergyNextRecovery) that the next move's burns may still win back.
	 */
	private static final float[] ENERGY_DELTA_RECOVERY = new float[] { 0.5f, 0.5f, 0f };
	private static final float[] ENERGY_DELTA_BY_TIME = new float[] { 0, 1f / 300, 0 };
	/**
	 * The smoothing factors lower a configured probability p by 0.7 * min(p, share on board), so
	 * kinds already common on the board are generated less often.
	 */
	private static final float BALL_COLOR_PROBABILITY_SMOOTH = 0.7f;
	private static final float BALL_TYPE_PROBABILITY_SMOOTH = 0.7f;
	private static final float PRESTART_DURATION = 1;
	private static final float BALL_SWAPPING_DURATION = 0.15f;
	private static final float USER_INPUT_DURATION = 0.1f;
	/**
	 * LONG_TAP_DURATION is in milliseconds, because it is compared with MotionEvent event and down
	 * times rather than with game seconds.
	 */
	private static final int LONG_TAP_DURATION = 400;
	private static final float ACTION_DURATION = 0.2f;

	/**
	 * Layers are drawn in index order, so burning effects lie under traces and balls, and UI
	 * sprites come last.
	 */
	public static final int BURNING_EFFECTS_LAYER = 0;
	public static final int TRACES_LAYER = 1;
	public static final int BALLS_LAYER = 2;
	public static final int EFFECTS_LAYER = 3;
	public static final int SCORE_LAYER = 4;
	public static final int UI_LAYER = 5;
	private static final int LAYERS_COUNT = 6;
	/**
	 * A null entry is either a '*' in the level layout or the unused last column of an even row;
	 * every grid walk has to skip nulls.
	 */
	@SuppressWarnings("MismatchedReadAndWriteOfArray")
	public final Cell[][] cells;

	public static final Random random = new Random();
	public SoundManager soundManager;
	public final Level level;

	/**
	 * secondsPassed is the game-time budget. It starts at -1, so run() must collect about one
	 * second of unpaused frames before the first step executes.
	 */
	private float secondsPassed = -1;

	/**
	 * The scene starts in GENERATING, so the first steps fill the board before any input is
	 * accepted.
	 */
	private GameState gameState = GameState.GENERATING;
	private float currentFallingStepDuration;
	/**
	 * fallingStep counts the steps in the current generating or falling run. It picks the step
	 * duration and is reset to 0 whenever the run ends in BURNING.
	 */
	private int fallingStep = 0;
	private Cell currentSelectedCell;

	private Sprite messageTaskCompleteSprite;
	private Sprite messageTaskFailedSprite;
	private ProgressBar overallEnergyBar;
	private LabelSprite overallScoreSprite;
	/**
	 * generateQueuedBallsOnly is set when queued balls wait during USER_INPUT; generating then
	 * stops as soon as the queue is empty instead of filling up to maxBallsCount.
	 */
	private boolean generateQueuedBallsOnly = false;
	private final Layer[] layers = new Layer[LAYERS_COUNT];
	private LabelSprite fpsSprite;
	/**
	 * A value of -1 marks that no frame has run yet; run() then uses a fixed 0.01 s delta and adds
	 * nothing to the FPS timer.
	 */
	private long lastRunTime = -1;
	private long lastFpsShowingTime;
	private int framesCount;
	private boolean showFps = false;
	/**
	 * In Meditation mode changeScore replaces overallScore with the latest delta instead of adding
	 * it.
	 */
	public int overallScore = 0;
	/**
	 * overallEnergy is capped at 1 by changeEnergy but has no lower bound. USER_INPUT ends the
	 * game once it is at or below 0.
	 */
	public float overallEnergy = 1;
	/**
	 * overallEnergyDelta is the cost of the last move, overallEnergyRecovery is the extra carried
	 * over from the move before, and overallEnergyNextRecovery is the part not refunded so far;
	 * processBurning updates the last one after every burn.
	 */
	private float overallEnergyDelta = 0;
	private float overallEnergyRecovery = 0;
	private float overallEnergyNextRecovery = 0;
	/**
	 * overallBurnedBallsCount counts balls burned since the last swap or activation. It is reset
	 * to 0 at each of them and drives the refund curve in processBurning.
	 */
	private int overallBurnedBallsCount = 0;
	/**
	 * burningStepsCount is the number of burns in the current cascade. It is incremented after
	 * each burn that removed balls and reset when a burn finds nothing.
	 */
	private int burningStepsCount = 0;
	private int debugBurnedBalls = 0;
	private int debugMovesCount = 0;
	/**
	 * NO_MOVES means the current task has no move limit.
	 */
	private int currentTaskMovesCount = Level.TaskInfo.NO_MOVES;
	/**
	 * An infinite value means no time limit: both USER_INPUT and checkCurrentTaskFailed test
	 * Float.isInfinite before counting it down or failing on it.
	 */
	private float currentTaskDuration = Level.TaskInfo.NO_DURATION;
	private Task currentTask;
	/**
	 * The result is chosen together with the task but only runs after the task completes, when
	 * isCurrentTaskResultActive is set. A failed task clears it without it ever running.
	 */
	private Result currentTaskResult;
	private boolean isCurrentTaskResultActive;
	/**
	 * ballsQueue holds ball classes added by queueBall. processGenerating takes from it before
	 * drawing random types, in first-in, first-out order.
	 */
	private Queue<Class<?>> ballsQueue = new LinkedList<Class<?>>();
	@SuppressWarnings("FieldCanBeLocal")
	private boolean isPaused = true;
	/**
	 * combos is reused by every burning step: it is cleared at the start of processBurning and
	 * refilled from the combo detectors.
	 */
	private final ArrayList<Combo> combos = new ArrayList<Combo>(100);
	/**
	 * movesTillNextTask counts down once per move while no task is running. When it reaches 0,
	 * USER_INPUT starts a task outside Meditation mode.
	 */
	private int movesTillNextTask;
	private LabelSprite extraScoreSprite;
	private LabelSprite deltaScoreSprite;

	private boolean isLevelComplete;

	private final Overlay overlay;
	/**
	 * MAX_TIME_DELTA is in milliseconds. A longer gap between frames is clipped to 0.1 s of game
	 * time, so a stall cannot trigger a long burst of catch-up steps.
	 */
	private static final long MAX_TIME_DELTA = 100;
	/**
	 * These fields hold sample ids returned by SoundManager.load and are used to start playback.
	 */
	private int soundBallBurning;
	private int soundBallGenerating;
	private int soundBubbleBall;
	private int soundCrazyBall;
	private int soundLightningBall;
	private int soundBallBurningDead;
	private int soundBombBall;
	private int soundTaskComplete;
	private int soundTaskFailed;
	/**
	 * These fields hold ids of looped streams that are playing. 0 means no stream, which is why
	 * each one is reset to 0 after stop().
	 */
	private int soundLoopedStreamCrazyBall;
	private int soundLoopedStreamBubbleBall;
	private int soundLoopedStreamBallGenerating;
	/**
	 * The screen metrics are static so the static getCellCenterX/Y helpers can use them. Each
	 * constructor call overwrites them from its own background bitmap and display density.
	 */
	private static float screenDensity = 1f;
	private static int screenHeight;
	public final int mode;
	private static int screenWidth;
	private static GameScene instance;
	private GameActivity gameActivity;
	private static int fieldVerticalOffset;
	private final Bitmap backgroundBitmap;
	private Date debugStartTime;

	/**
	 * Metrics and the static instance are set first because Cell positions, UI placement and
	 * sprite creation all read them. The level text must then give a layout line for every row
	 * before sounds load and the UI sprites are built.
	 */
	public GameScene(int mode, String levelFileContent, Level level, Bitmap backgroundBitmap, Overlay overlay, GameActivity gameActivity,
			boolean isLevelComplete) {
		screenDensity = gameActivity.getResources().getDisplayMetrics().density;
		screenWidth = backgroundBitmap.getWidth();
		screenHeight = backgroundBitmap.getHeight();
		// fieldVerticalOffset places row 0 at 240 dp above the screen's vertical centre. For
		// example, an 800 px screen at density 1.5 gives 400 - 360 = 40 px.
		fieldVerticalOffset = (int)(screenHeight/2 - 240*screenDensity);
		this.mode = mode;
		this.overlay = overlay;
		this.gameActivity = gameActivity;
		this.isLevelComplete = isLevelComplete;
		instance = this;

		for (int i = 0; i < layers.length; i++)
			layers[i] = new Layer();

		this.backgroundBitmap = backgroundBitmap;
		this.level = level;
		// The first task can start no sooner than taskBetweenMovesMin moves into the game.
		movesTillNextTask = level.taskBetweenMovesMin;
		cells = new Cell[ROWS_COUNT][COLUMNS_COUNT];
		// The layout needs at least ROWS_COUNT lines, each at least as long as that row's cell
		// count (7 on even rows, 8 on odd). A '*' leaves that position without a cell, any other
		// character creates one, and characters past the row's width are ignored.
		ArrayList<String> content = parseLevelFileContent(levelFileContent);
		for (int row = 0; row < ROWS_COUNT; row++) {
			int columnsCount = COLUMNS_COUNT - (row % 2 == 0 ? 1 : 0);
			for (int column = 0; column < columnsCount; column++) {
				if (content.get(row).charAt(column) != '*')
					cells[row][column] = new Cell(row, column);
			}
		}

		debugStartTime = new Date();
		initSounds(gameActivity);
		createUi();
	}

	/**
	 * All spaces are removed before splitting on "\n", so the layout text may be spaced out freely
	 * inside a line.
	 */
	private ArrayList<String> parseLevelFileContent(String levelFileContent) {
		ArrayList<String> result = new ArrayList<String>();
		for (String line : levelFileContent.replaceAll(" ", "").split("\n"))
			result.add(line);

		return result;
	}

	// needs Android's Context object to get application resources
	private void initSounds(Context context) {
		soundManager = new SoundManager(context);
		soundBallBurning = soundManager.load(R.raw.ball_burning);
		soundBallBurningDead = soundManager.load(R.raw.ball_burning_dead);
		soundBallGenerating = soundManager.load(R.raw.ball_generating);
		soundBubbleBall = soundManager.load(R.raw.bubble_ball);
		soundCrazyBall = soundManager.load(R.raw.crazy_ball);
		soundLightningBall = soundManager.load(R.raw.lightning_ball);
		soundBombBall = soundManager.load(R.raw.bomb_ball);
		soundTaskComplete = soundManager.load(R.raw.task_complete);
		soundTaskFailed = soundManager.load(R.raw.task_failed);
	}

	/**
	 * Every UI sprite goes to UI_LAYER. The energy bar and the two task-result messages are
	 * created only outside Meditation mode, so those fields stay null there; changeEnergy returns
	 * early and tasks never start in that mode.
	 */
	private void createUi() {
		fpsSprite = new LabelSprite(Resources.smallFontBitmaps, (char) 0, (char) 0);
		fpsSprite.setPosition((int) (20 * screenDensity), screenHeight - (int) (16 * screenDensity));
		fpsSprite.setAlpha(128);
		layers[UI_LAYER].add(fpsSprite);

		overallScoreSprite = new LabelSprite(Resources.smallFontBitmaps, (char) 0, (char) 0);
		overallScoreSprite.align = 0;
		overallScoreSprite.setPosition(screenWidth - (int) (screenDensity * 10), screenHeight - (int) (16 * screenDensity));
		overallScoreSprite.setValue(0);
		layers[UI_LAYER].add(overallScoreSprite);

		deltaScoreSprite = new LabelSprite(Resources.smallFontBitmaps, '+', (char) 0);
		deltaScoreSprite.align = 0;
		deltaScoreSprite.setPosition(screenWidth - (int) (screenDensity * 10), screenHeight - (int) (45 * screenDensity));
		deltaScoreSprite.isVisible = false;
		layers[UI_LAYER].add(deltaScoreSprite);

		extraScoreSprite = new LabelSprite(Resources.scoreFontBitmaps, '+', '%');
		extraScoreSprite.setFilterBitmap(true);
		extraScoreSprite.setPosition(screenWidth / 2, screenHeight / 2);
		extraScoreSprite.isVisible = false;
		layers[UI_LAYER].add(extraScoreSprite);

		if (mode != Constants.MODE_MEDITATION) {
			final int x = screenWidth / 2;
			final int y = screenHeight - (int) (15 * screenDensity);
			overallEnergyBar = new ProgressBar(Resources.progressBarBitmap, true, 0.047f);
			overallEnergyBar.setPosition(x, y);
			overallEnergyBar.setProgress(1);
			Sprite progressBarBackground = new Sprite(Resources.progressBarBackgroundBitmap, true);
			progressBarBackground.setPosition(x, y);
			layers[UI_LAYER].add(progressBarBackground);
			layers[UI_LAYER].add(overallEnergyBar);

			messageTaskCompleteSprite = new Sprite(Resources.messageTaskCompleteBitmap, true);
			messageTaskCompleteSprite.setFilterBitmap(true);
			messageTaskCompleteSprite.setPosition(screenWidth / 2, (int)(30*screenDensity));
			messageTaskCompleteSprite.isVisible = false;
			layers[UI_LAYER].add(messageTaskCompleteSprite);

			messageTaskFailedSprite = new Sprite(Resources.messageTaskFailedBitmap, true);
			messageTaskFailedSprite.setFilterBitmap(true);
			messageTaskFailedSprite.setPosition(screenWidth / 2, (int)(30*screenDensity));
			messageTaskFailedSprite.isVisible = false;
			layers[UI_LAYER].add(messageTaskFailedSprite);
		}
	}

	/**
	 * getInstance returns the scene built most recently, or null before any scene has been
	 * constructed.
	 */
	public static GameScene getInstance() {
		return instance;
	}

	@Override
	public void drawFrame(Canvas canvas) {
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		for (int i = 0; i < layers.length; i++) {
			layers[i].draw(canvas);
		}
	}

	@Override
	public synchronized void run() {
		long currentTime = SystemClock.uptimeMillis();
		// The delta used for game time is clipped to MAX_TIME_DELTA. For example, a 250 ms gap
		// between frames advances the game by only 0.1 s.
		long timeDelta = currentTime - lastRunTime > MAX_TIME_DELTA ? MAX_TIME_DELTA : currentTime - lastRunTime;
		float secondsDelta = 0.01f;
		if (lastRunTime > 0) {
			secondsDelta = timeDelta / 1000.f;
		}
		// The FPS timer adds the real, unclipped gap, so the readout shows the actual frame rate
		// even when game time is clipped.
		lastFpsShowingTime += (lastRunTime > 0 ? currentTime - lastRunTime : 0);
		framesCount++;
		lastRunTime = currentTime;

		// Time bookkeeping runs before the pause check, so if run() keeps being called while
		// paused, the first delta after resume is one frame long rather than the whole pause.
		if (isPaused) {
			return;
		}

		if (lastFpsShowingTime >= 1000) {
			float secondsElapsed = lastFpsShowingTime / 1000.f;
			int fps = (int) (framesCount / secondsElapsed);
			framesCount = 0;
			lastFpsShowingTime = 0;
			fpsSprite.isVisible = showFps;
			if (showFps)
				fpsSprite.setValue(fps);
		}

		// The budget loop runs steps until it goes negative. For example, with secondsPassed at
		// -0.05 and a 0.1 s delta, the budget becomes 0.05; one 0.12 s generating step then brings
		// it to -0.07 and the loop ends.
		secondsPassed += secondsDelta;
		while (secondsPassed >= 0)
			processGameStep();

		// Sprite modifiers advance by the same clipped delta, so animations stay in step with the
		// game logic.
		for (int i = 0; i < layers.length; i++) {
			layers[i].runModifiers(secondsDelta);
		}
	}

	/**
	 * pause also pauses every stream in the sound manager, and resume restarts them.
	 */
	public synchronized void pause() {
		isPaused = true;
		soundManager.pauseAll();
	}

	public synchronized void resume() {
		isPaused = false;
		soundManager.resumeAll();
	}

	public synchronized void destroy() {
		soundManager.release();
	}

	public synchronized void setSoundEnabled(final boolean isSoundEnabled) {
		soundManager.setEnabled(isSoundEnabled);
	}

	/**
	 * processGameStep makes one transition of the state machine. Each branch subtracts the time
	 * its visible effect needs from secondsPassed, so the next step waits for the animation just
	 * started.
	 */
	private void processGameStep() {
		// A completed task's result takes over only while gameState equals the result's condition
		// state. It runs in RESULT_DURATION slices until run() returns false, then hands control
		// to the result's chosen state.
		if (isCurrentTaskResultActive && gameState == currentTaskResult.getConditionState()) {
			secondsPassed -= RESULT_DURATION;
			if (!currentTaskResult.run(RESULT_DURATION)) {
				gameState = currentTaskResult.getResultState();
				currentTaskResult = null;
				isCurrentTaskResultActive = false;
			}
		} else if (gameState == GameState.GENERATING) {
			// The step duration is chosen before generating so the falling animation started in
			// this step matches it.
			currentFallingStepDuration = GENERATING_DURATIONS[Math.min(fallingStep, GENERATING_DURATIONS.length - 1)];
			secondsPassed -= currentFallingStepDuration;

			// Generation stops when the board holds maxBallsCount balls, when queue-only mode has
			// an empty queue, or when processGenerating finds no usable top cell. After that the
			// board only settles.
			if (!(getBallsCount() < level.maxBallsCount && (!generateQueuedBallsOnly || !ballsQueue.isEmpty())) || !processGenerating()) {
				if (soundLoopedStreamBallGenerating != 0) {
					soundManager.stop(soundLoopedStreamBallGenerating);
					soundLoopedStreamBallGenerating = 0;
				}
				// The looped generating sound has already stopped here. While balls still move,
				// the run continues; once nothing moves, the board goes to BURNING after an extra
				// PRE_BURNING_DURATION pause.
				if (processFallingAfterGenerating()) {
					fallingStep++;
				} else {
					generateQueuedBallsOnly = false;
					secondsPassed -= PRE_BURNING_DURATION;
					gameState = GameState.BURNING;
					fallingStep = 0;
				}
			} else {
				// When a ball was just placed, the balls already on the board also fall one step
				// in the same tick, so the stream of new balls keeps flowing.
				processFallingAfterGenerating();
				fallingStep++;
			}
		} else if (gameState == GameState.FALLING) {
			// burningStepsCount was already incremented by the burn that led here, hence the -1.
			// After the first burn of a cascade the index is 0 (factor 1), and after the third it
			// is 2 (factor 0.8).
			final float speedFactor = BURNING_SPEED_FACTORS[Math.min(Math.max(0, burningStepsCount - 1), BURNING_SPEED_FACTORS.length - 1)];
			currentFallingStepDuration = FALLING_DURATIONS[Math.min(fallingStep, FALLING_DURATIONS.length - 1)] * speedFactor;
			secondsPassed -= currentFallingStepDuration;

			if (processFalling()) {
				fallingStep++;
			} else {
				// The pre-burning pause is charged only if something actually fell, so a burn that
				// freed no space is followed at once by the next check.
				if (fallingStep > 0)
					secondsPassed -= PRE_BURNING_DURATION * speedFactor;
				gameState = GameState.BURNING;
				fallingStep = 0;
			}
		} else if (gameState == GameState.BURNING) {
			// Burning uses the cascade depth before incrementing it: the first burn of a move
			// pauses 1 s after clearing, the second 0.9 s.
			final float speedFactor = BURNING_SPEED_FACTORS[Math.min(burningStepsCount, BURNING_SPEED_FACTORS.length - 1)];
			if (processBurning()) {
				burningStepsCount++;
				gameState = GameState.FALLING;
				secondsPassed -= POST_BURNING_DURATION * speedFactor;
			} else {
				// When a burn finds nothing the cascade is over. The board refills if it dropped
				// below minBallsCount, and otherwise waits for input.
				final int ballsCount = getBallsCount();
				if (ballsCount < level.minBallsCount) {
					gameState = GameState.GENERATING;
				} else {
					gameState = GameState.USER_INPUT;
				}
				burningStepsCount = 0;
			}
		} else if (gameState == GameState.ACTION) {
			// Activated balls act in ACTION_DURATION steps until processAction finds none left,
			// then the board burns whatever they left behind.
			secondsPassed -= ACTION_DURATION;
			if (!processAction()) {
				secondsPassed -= PRE_BURNING_DURATION;
				gameState = GameState.BURNING;
			}
		} else if (gameState == GameState.USER_INPUT) {
			// USER_INPUT is polled every 0.1 s of game time; level completion, game over, queued
			// balls and task timers are all checked at that rate.
			secondsPassed -= USER_INPUT_DURATION;

			// Level completion only applies in Adventure mode, and only once per scene. pause()
			// stops further steps while the activity shows its dialog on the UI thread.
			if (overallScore >= level.targetScore && !isLevelComplete && mode == Constants.MODE_ADVENTURE) {
				isLevelComplete = true;
				pause();
				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gameActivity.processLevelComplete();
					}
				});
			} else if (overallEnergy <= 0) {
				pause();
				gameActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						gameActivity.processGameOver();
					}

				});
				// These debug lines use float division, so with zero moves they log infinity or
				// NaN rather than throwing.
				Log.d(TAG, "time = " + (new Date().getTime() - debugStartTime.getTime()) / 60000.f);
				Log.d(TAG, "score = " + overallScore);
				Log.d(TAG, "burned balls = " + debugBurnedBalls);
				Log.d(TAG, "moves = " + debugMovesCount);
				Log.d(TAG, "balls/move = " + debugBurnedBalls / (float) debugMovesCount);
				Log.d(TAG, "score/move = " + overallScore / (float) debugMovesCount);
				Log.d(TAG, "energy/move = " + 1 / (float) debugMovesCount);
			} else if (!ballsQueue.isEmpty() && getBallsCount() < level.maxBallsCount) {
				generateQueuedBallsOnly = true;
				gameState = GameState.GENERATING;
			} else if (currentTask != null) {
				if (!Float.isInfinite(currentTaskDuration))
					currentTaskDuration -= USER_INPUT_DURATION;
				checkCurrentTaskFailed();
			} else if (mode != Constants.MODE_MEDITATION && movesTillNextTask <= 0) {
				startNewTask();
			}
			// Energy drains over time only where ENERGY_DELTA_BY_TIME is non-zero, in Survival
			// mode. It drains at 1/300 per second, so a full bar lasts 300 seconds with no recovery.
			changeEnergy(-ENERGY_DELTA_BY_TIME[mode] * USER_INPUT_DURATION);
		}
	}

	/**
	 * Called after a swap and after every burn with the task's progress. NaN means no report and
	 * changes nothing. Otherwise the overlay's percentage is updated, for example 0.456 shows as
	 * 46.
	 */
	private void checkCurrentTaskComplete(final float progress) {
		if (Float.isNaN(progress))
			return;

		// Progress above 0.999 counts as complete, so float rounding just under 1 still finishes
		// the task. Completion activates the stored result, clears currentTask and plays the
		// message animations.
		if (progress > 0.999f) {
			isCurrentTaskResultActive = true;
			final CharSequence message = Html.fromHtml(currentTaskResult.getText());
			overlay.post(new Runnable() {

				@Override
				public void run() {
					overlay.hideTaskPanel();
				}

			});
			soundManager.play(soundTaskComplete, 1f, SoundManager.PRIORITY_HIGH);
			currentTask = null;

			// The message timeline is a 0.3 s pause, 0.2 s fade and grow in, 1 s hold, 0.6 s fade
			// and shrink, then the sprite is hidden again for reuse.
			messageTaskCompleteSprite.setModifier(new SequenceModifier(new PauseModifier(0.3f), VisiblityModifier.getInstance(), new ParallelModifier(
					new AlphaModifier(0.2f, 0, 0xfe), new ScaleModifier(0.2f, 0.7f, 1)), new PauseModifier(1.f), new ParallelModifier(new AlphaModifier(
					0.6f, 0xfe, 0), new ScaleModifier(0.6f, 1, 0.8f)), InvisiblityModifier.getInstance()));
			// The result text is drawn into a new bitmap for this one message. Its sprite follows
			// the same kind of timeline with a 1.5 s hold, then RemoveModifier takes it out of the
			// layer and RecycleBitmapModifier frees the bitmap.
			final Bitmap messageBitmap = Resources.createTextBitmap(message, 0xffffffff, 3, 0xffffffff, 30);
			Sprite messageSprite = new Sprite(messageBitmap, true);
			messageSprite.setFilterBitmap(true);
			messageSprite.setPosition(screenWidth / 2, screenHeight / 2 - (int) (40 * screenDensity));
			messageSprite.isVisible = false;
			layers[UI_LAYER].add(messageSprite);
			messageSprite.setModifier(new SequenceModifier(new PauseModifier(0.3f), VisiblityModifier.getInstance(), new
					ParallelModifier(new AlphaModifier(0.2f, 0, 0xfe), new ScaleModifier(0.2f, 0.9f, 1)), new PauseModifier(1.5f), new
					ParallelModifier(new AlphaModifier(0.6f, 0xfe, 0), new ScaleModifier(0.6f, 1, 0.9f)), RemoveModifier.getInstance(), new
					RecycleBitmapModifier(messageBitmap)));
		}

		// The progress update is posted even on completion, so the panel shows 100 before it is
		// hidden.
		overlay.post(new Runnable() {

			@Override
			public void run() {
				overlay.setTaskProgress(Math.round(progress * 100));
			}

		});
	}

	/**
	 * Called each input tick while a task runs. It shows the remaining seconds and fails the task
	 * when a finite duration has run out or a move limit has reached 0, dropping its result so
	 * that result never runs.
	 */
	private void checkCurrentTaskFailed() {
		overlay.post(new Runnable() {

			@Override
			public void run() {
				overlay.setTaskSecondsValue(Math.round(currentTaskDuration));
			}

		});
		if ((!Float.isInfinite(currentTaskDuration) && currentTaskDuration <= 0) || (currentTaskMovesCount != Level.TaskInfo.NO_MOVES && currentTaskMovesCount <= 0)) {
			currentTask = null;
			currentTaskResult = null;
			overlay.post(new Runnable() {

				@Override
				public void run() {
					overlay.hideTaskPanel();
				}

			});
			soundManager.play(soundTaskFailed, 1f, SoundManager.PRIORITY_HIGH);

			messageTaskFailedSprite.setModifier(new SequenceModifier(new PauseModifier(0.3f), VisiblityModifier.getInstance(), new ParallelModifier(
					new AlphaModifier(0.2f, 0, 0xfe), new ScaleModifier(0.2f, 0.7f, 1)), new PauseModifier(1.f), new ParallelModifier(new AlphaModifier(
					0.6f, 0xfe, 0), new ScaleModifier(0.6f, 1, 0.8f)), InvisiblityModifier.getInstance()));
		}
	}

	/**
	 * Called once per swap or activation while a task is running; the new count is shown through
	 * the overlay.
	 */
	private void changeCurrentTaskStepsCount() {
		// Only positive counts go down, so the NO_MOVES sentinel for "no move limit" is never
		// changed.
		if (currentTaskMovesCount > 0) {
			currentTaskMovesCount--;
			overlay.post(new Runnable() {

				@Override
				public void run() {
					overlay.setTaskMovesValue(currentTaskMovesCount);
				}

			});
		}
	}

	@Override
	public void processTouchEvent(MotionEvent event) {
		if (gameState != GameState.USER_INPUT)
			return;

		final float x = event.getX();
		final float y = event.getY();
		final int eventType = event.getAction();
		// On press, the cell whose ball centre is nearest the finger is found; colorless balls are
		// never selectable.
		if (eventType == MotionEvent.ACTION_DOWN) {
			Cell draggingCell = null;
			double minDistance = Double.POSITIVE_INFINITY;
			for (int row = 0; row < ROWS_COUNT; row++)
				for (int column = 0; column < COLUMNS_COUNT; column++) {
					Cell cell = cells[row][column];
					if (cell != null && cell.ball != null && !(cell.ball instanceof ColorlessBall)) {
						final double distance = Math.hypot(x - getCellCenterX(cell), y - getCellCenterY(cell));
						if (distance < minDistance) {
							draggingCell = cell;
							minDistance = distance;
						}
					}
				}
			// The nearest ball is selected only if it lies within CELL_WIDTH pixels of the touch;
			// otherwise the press changes nothing.
			if (minDistance <= CELL_WIDTH) {
				deselectCell();
				selectCell(draggingCell);
			}
		} else if (currentSelectedCell != null) {
			// Move and release events work on the ball selected at press time, measuring the
			// finger's distance from that cell's centre.
			final float centerX = getCellCenterX(currentSelectedCell);
			final float centerY = getCellCenterY(currentSelectedCell);
			final float distance = (float) Math.hypot(x - centerX, y - centerY);
			final Cell selectedCell = currentSelectedCell;
			final Ball selectedBall = selectedCell.ball;
			if (selectedBall instanceof ColorBall || selectedBall instanceof SurpriseBall) {
				Sprite sprite = selectedBall.sprite;
				// The anchor shifts by 0.1 * (finger offset / max(distance, CELL_WIDTH)) of the
				// sprite size, so it moves at most 10% toward the drag. For example, 18 px to the
				// right gives 0.5 - 0.1 * 18 / 36 = 0.45 of the width.
				sprite.setOffset(Math.round((.5f - .1f * (x - centerX) / (distance > CELL_WIDTH ? distance : CELL_WIDTH)) * sprite.width), Math
						.round((.5f - .1f * (y - centerY) / (distance > CELL_WIDTH ? distance : CELL_WIDTH)) * sprite.height));
				if (distance > CELL_WIDTH) {
					if (eventType == MotionEvent.ACTION_UP) {
						deselectCell();
						// The drag angle is turned into 0 to 360 degrees and cut into 60-degree
						// sectors matching getCellNeighbour's directions. A drag to the right
						// gives 180, floor(210 / 60) = 3, which is right; a drag to the left gives
						// 360, floor(390 / 60) % 6 = 0, which is left.
						final double angle = Math.atan2(y - centerY, x - centerX);
						float angleDegrees = 180 + (float) Math.toDegrees(angle);
						final int dir = (int) Math.round(Math.floor((angleDegrees + 30) / 60)) % 6;
						final Cell targetCell = getCellNeighbour(selectedCell, dir);
						if (targetCell != null && targetCell.ball != null) {
							Ball targetBall = targetCell.ball;
							// A swap needs a color or surprise ball of a different color in the
							// target cell; any other release past the threshold only clears the
							// selection.
							if ((targetBall instanceof ColorBall || targetBall instanceof SurpriseBall) && targetBall.color != selectedBall.color) {
								swapCells(targetCell, selectedCell, BALL_SWAPPING_DURATION);
								debugMovesCount++;
								// A swap starts a new move: the burn counter resets, the swap cost
								// is charged now, and the refund limit becomes this cost plus part
								// of what the last move did not win back.
								overallBurnedBallsCount = 0;
								overallEnergyDelta = ENERGY_DELTA_SWAPPING[mode];
								overallEnergyRecovery = ENERGY_DELTA_RECOVERY[mode] * overallEnergyNextRecovery;
								changeEnergy(-overallEnergyDelta);
								gameState = GameState.BURNING;
								// The swap animation and the pre-burn pause are both charged to
								// the budget, so burning starts only after the balls have visibly
								// changed places.
								secondsPassed -= BALL_SWAPPING_DURATION;
								secondsPassed -= PRE_BURNING_DURATION;
								// Task progress is checked right after the swap, before anything
								// burns, and the move counts against the task's limit. With no
								// task running, the move counts toward the next task instead.
								if (currentTask != null) {
									checkCurrentTaskComplete(currentTask.getProgressAfterSwapping(selectedCell, targetCell));
									changeCurrentTaskStepsCount();
								} else if (movesTillNextTask > 0)
									movesTillNextTask--;
							}
						}
					}
				} else if (eventType == MotionEvent.ACTION_UP)
					deselectCell();
			} else if (eventType == MotionEvent.ACTION_UP) {
				// Activation needs a press longer than 400 ms, released within CELL_WIDTH of the
				// centre, on one of the six acting ball types. Color and surprise balls never
				// reach this branch.
				if (event.getEventTime() - event.getDownTime() > LONG_TAP_DURATION && distance < CELL_WIDTH
						&& (selectedBall instanceof BubbleBall || selectedBall instanceof CrazyBall || selectedBall instanceof LightningBall
								|| selectedBall instanceof BombBall || selectedBall instanceof RotatorBall || selectedBall instanceof PainterBall)) {
					deselectCell();
					activateBall(selectedBall);
					overallBurnedBallsCount = 0;
					overallEnergyDelta = ENERGY_DELTA_ACTIVATING[mode];
					overallEnergyRecovery = ENERGY_DELTA_RECOVERY[mode] * overallEnergyNextRecovery;
					changeEnergy(-overallEnergyDelta);
					gameState = GameState.ACTION;
					if (currentTask != null)
						changeCurrentTaskStepsCount();
					else if (movesTillNextTask > 0)
						movesTillNextTask--;
				} else {
					// A short tap, or a long press on a ball that cannot act, just ends the
					// selection.
					deselectCell();
					selectCell(null);
				}
			}
		}
	}

	/**
	 * isActivited marks the ball for processAction, which handles it from the next ACTION step;
	 * chained balls are activated the same way.
	 */
	public void activateBall(final Ball ball) {
		ball.isActivited = true;
		bringBallSpriteToFront(ball);
		ball.sprite.setScale(1.2f);
	}

	/**
	 * The selected ball is enlarged, smoothed and pulses an additive brightness up and back every
	 * 0.5 s until deselectCell clears the modifier.
	 */
	private void selectCell(Cell cell) {
		currentSelectedCell = cell;
		if (currentSelectedCell != null && currentSelectedCell.ball != null) {
			Sprite sprite = currentSelectedCell.ball.sprite;
			sprite.setScale(1.2f);
			sprite.setFilterBitmap(true);
			sprite.setModifier(new LoopModifier(new LoopModifier.IModifierCreator() {

				@Override
				public Modifier getNewModifier() {
					return new SequenceModifier(new ColorModifier(0.25f, true, 0, 0x28, 0, 0x28, 0, 0x28), new ColorModifier(0.25f, true, 0x28, 0, 0x28,
							0, 0x28, 0));
				}

			}));
			bringBallSpriteToFront(currentSelectedCell.ball);
		}
	}

	/**
	 * deselectCell undoes the selection look: normal scale, centred anchor, no tint or modifier.
	 * Smoothing stays on only for sprites rotated by more than 0.1 degree, such as lightning and
	 * rotator balls.
	 */
	private void deselectCell() {
		if (currentSelectedCell != null && currentSelectedCell.ball != null) {
			Sprite sprite = currentSelectedCell.ball.sprite;
			sprite.setScale(1);
			sprite.setFilterBitmap(Math.abs(sprite.getRotation()) > 0.1f);
			sprite.setAdditiveColor(0xff000000);
			sprite.setOffset(Math.round(sprite.width * .5f), Math.round(sprite.height * .5f));
			sprite.setModifier(null);
		}
		currentSelectedCell = null;
	}

	/**
	 * The model swap is immediate; the two MoveModifiers only animate the sprites toward the cells
	 * they now belong to.
	 */
	private void swapCells(Cell cell1, Cell cell2, float duration) {
		int x1 = getCellCenterX(cell1);
		int y1 = getCellCenterY(cell1);
		int x2 = getCellCenterX(cell2);
		int y2 = getCellCenterY(cell2);

		Ball ball1 = cell1.ball;
		ball1.sprite.setModifier(new MoveModifier(duration, x1, y1, x2, y2));

		Ball ball2 = cell2.ball;
		ball2.sprite.setModifier(new MoveModifier(duration, x2, y2, x1, y1));

		cell1.ball = ball2;
		cell2.ball = ball1;
	}

	/**
	 * The acting ball in cell1 moves into cell2 while shaking, and the eaten ball fades out and is
	 * removed. A new DeadBall wrapping the eaten ball takes cell1, so the eater leaves a dead ball
	 * behind that later burns with the eaten ball's trace sprites.
	 */
	private void eatCell(Cell cell1, Cell cell2, float duration) {
		final int x1 = getCellCenterX(cell1);
		final int y1 = getCellCenterY(cell1);
		final int x2 = getCellCenterX(cell2);
		final int y2 = getCellCenterY(cell2);

		final Ball ball1 = cell1.ball;
		final Ball ball2 = cell2.ball;

		ball1.sprite.setModifier(new ParallelModifier(new MoveModifier(duration, x1, y1, x2, y2), new ShakeModifier(duration, 3f * screenDensity)));
		ball2.sprite.setModifier(new SequenceModifier(new ParallelModifier(new MoveModifier(duration, x2, y2, x1, y1), new AlphaModifier(duration, 0xff,
				0)), RemoveModifier.getInstance()));

		// create dead ball
		DeadBall deadBall = new DeadBall(ball2, null);
		Sprite sprite = new Sprite(Resources.deadBallBitmap, true);
		sprite.setRotation(random.nextInt(4) * 90);
		addSprite(BALLS_LAYER, sprite);
		deadBall.sprite = sprite;
		deadBall.sprite.setModifier(new ParallelModifier(new MoveModifier(duration, x2, y2, x1, y1), new AlphaModifier(duration, 0, 0xff)));

		cell1.ball = deadBall;
		cell2.ball = ball1;
		bringBallSpriteToFront(ball1);
	}

	/**
	 * All cells are unmarked and the active ones are collected before any acts, so balls activated
	 * during this step act only from the next one. Marking a handled cell keeps later actions in
	 * the same step from targeting it.
	 */
	private boolean processAction() {
		createSoundsForAction();
		final ArrayList<Cell> activeCells = new ArrayList<Cell>(20);
		// get cells containing working active ball
		for (int row = 0; row < ROWS_COUNT; row++)
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				Cell cell = cells[row][column];
				if (cell != null) {
					cell.isProcessed = false;
					if (cell.ball != null && cell.ball.isActivited)
						activeCells.add(cell);
				}
			}

		for (Cell cell : activeCells) {
			if (cell.ball instanceof BubbleBall)
				processActiveBubbleBall(cell);
			else if (cell.ball instanceof CrazyBall)
				processActiveCrazyBall(cell);
			else if (cell.ball instanceof LightningBall)
				processActiveLightningBall(cell);
			else if (cell.ball instanceof BombBall)
				processActiveBombBall(cell);
			else if (cell.ball instanceof RotatorBall)
				processActiveRotatorBall(cell);
			else if (cell.ball instanceof PainterBall)
				processActivePainterBall(cell);
			cell.isProcessed = true;
		}

		// The result is true while any active ball remained. A ball stops being active once
		// killBall replaces it in its cell with a DeadBall.
		return !activeCells.isEmpty();
	}

	/**
	 * Bubble and crazy sounds loop across ACTION steps and follow the number of active balls: 0.3
	 * + 0.3 per ball, capped at 1, so two balls play at 0.9. Each loop stops once no such ball is
	 * active. Lightning and bomb sounds play once per step, bombs at 60%.
	 */
	private void createSoundsForAction() {
		int bubbleBallsCount = 0;
		int crazyBallsCount = 0;
		int lightningBallsCount = 0;
		int bombBallsCount = 0;
		int rotatorBallsCount = 0;
		int painterBallsCount = 0;
		for (int row = 0; row < ROWS_COUNT; row++)
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				final Cell cell = cells[row][column];
				if (cell != null && cell.ball != null && cell.ball.isActivited) {
					if (cell.ball instanceof BubbleBall)
						bubbleBallsCount++;
					else if (cell.ball instanceof CrazyBall)
						crazyBallsCount++;
					else if (cell.ball instanceof LightningBall)
						lightningBallsCount++;
					else if (cell.ball instanceof BombBall)
						bombBallsCount++;
					else if (cell.ball instanceof RotatorBall)
						rotatorBallsCount++;
					else if (cell.ball instanceof PainterBall)
						painterBallsCount++;
				}
			}

		if (bubbleBallsCount > 0) {
			final float volume = Math.min(1, 0.3f + bubbleBallsCount * 0.3f);
			if (soundLoopedStreamBubbleBall == 0)
				soundLoopedStreamBubbleBall = soundManager.playLooped(soundBubbleBall, volume, SoundManager.PRIORITY_NORMAL);
			else
				soundManager.setVolume(soundLoopedStreamBubbleBall, volume);
		} else if (soundLoopedStreamBubbleBall != 0) {
			soundManager.stop(soundLoopedStreamBubbleBall);
			soundLoopedStreamBubbleBall = 0;
		}
		if (crazyBallsCount > 0) {
			final float volume = Math.min(1, 0.3f + crazyBallsCount * 0.3f);
			if (soundLoopedStreamCrazyBall == 0)
				soundLoopedStreamCrazyBall = soundManager.playLooped(soundCrazyBall, volume, SoundManager.PRIORITY_NORMAL);
			else
				soundManager.setVolume(soundLoopedStreamCrazyBall, volume);
		} else if (soundLoopedStreamCrazyBall != 0) {
			soundManager.stop(soundLoopedStreamCrazyBall);
			soundLoopedStreamCrazyBall = 0;
		}
		if (lightningBallsCount > 0) {
			final float volume = Math.min(1, 0.3f + lightningBallsCount * 0.3f);
			soundManager.play(soundLightningBall, volume, SoundManager.PRIORITY_NORMAL);
		}
		if (bombBallsCount > 0) {
			final float volume = 0.6f * Math.min(1, 0.3f + bombBallsCount * 0.3f);
			soundManager.play(soundBombBall, volume, SoundManager.PRIORITY_NORMAL);
		}

	}

	/**
	 * An action may hit only a cell holding a ball that is not dead, not already active and not
	 * handled earlier in this step.
	 */
	private boolean isCellValidForAction(Cell cell) {
		return cell != null && cell.ball != null && !cell.isProcessed && !cell.ball.isActivited
				&& !(cell.ball instanceof DeadBall);
	}

	/**
	 * The painter recolors every neighbouring color, surprise or colorless ball with a fresh
	 * weighted random color, trying up to six more draws to change an existing color. It then uses
	 * up one step and dies when its steps run out.
	 */
	private void processActivePainterBall(Cell cell) {
		final PainterBall ball = (PainterBall) cell.ball;
		final ArrayList<Cell> neighbours = getCellNeighbours(cell);
		for (Cell neighbourCell : neighbours)
			if (neighbourCell != null && neighbourCell.ball != null) {
				final Ball neighbourBall = neighbourCell.ball;
				if (neighbourBall instanceof ColorBall || neighbourBall instanceof SurpriseBall || neighbourBall instanceof ColorlessBall) {
					BallColor color = generateRandomBallColor(neighbourCell);
					if (neighbourBall instanceof ColorBall || neighbourBall instanceof SurpriseBall) {
						final BallColor oldColor = neighbourBall.color;
						// a few attempts to pick a color other than the current one
						for (int i = 0; color == oldColor && i < 6; i++)
							color = generateRandomBallColor(neighbourCell);
					}
					// The old sprite fades out over 0.2 s while the new one fades in at the same
					// spot; trace sprites are kept.
					neighbourBall.sprite.setModifier(new SequenceModifier(new AlphaModifier(0.2f, 0xff, 0), RemoveModifier.getInstance()));
					Sprite sprite = new Sprite(
							neighbourBall instanceof SurpriseBall ? Resources.surprizeBallBitmaps[color.ordinal()]
									: Resources.colorBallBitmaps[color.ordinal()], true);
					sprite.setPosition(neighbourBall.sprite.getPositionX(), neighbourBall.sprite.getPositionY());
					sprite.setModifier(new AlphaModifier(0.2f, 0, 0xff));
					addSprite(BALLS_LAYER, sprite);
					if (neighbourBall instanceof ColorBall || neighbourBall instanceof SurpriseBall) {
						neighbourBall.color = color;
						neighbourBall.sprite = sprite;
					} else if (neighbourBall instanceof ColorlessBall) {
						// A colorless ball becomes a new ColorBall, which takes over its trace
						// sprites.
						neighbourBall.sprite.isDeleted = true;
						final ColorBall newBall = new ColorBall(color);
						newBall.sprite = sprite;
						newBall.rightTraceSprite = neighbourBall.rightTraceSprite;
						newBall.leftTraceSprite = neighbourBall.leftTraceSprite;
						newBall.verticalTraceSprite = neighbourBall.verticalTraceSprite;
						neighbourCell.ball = newBall;
					}
				}
			}

		// The painter acts on each ACTION step until stepsCount reaches 0, so it may repaint its
		// neighbours several times.
		ball.stepsCount--;
		if (ball.stepsCount <= 0)
			killBall(cell, null);
	}

	public void addSprite(int layer, Sprite sprite) {
		layers[layer].add(sprite);
	}

	/**
	 * Each step with turns left uses up one turn, rotates the sprite toward -rotation * 60 degrees
	 * and shifts the balls around its ring by one position. The sprite reaches 0 degrees on the
	 * last turn, and the ball is killed on the next step.
	 */
	private void processActiveRotatorBall(Cell cell) {
		final RotatorBall ball = (RotatorBall) cell.ball;
		if (ball.rotation > 0) {
			ball.rotation--;
			ball.sprite.setModifier(new RotateModifier(ACTION_DURATION, ball.sprite.getRotation(), -ball.rotation * 60f));
			ArrayList<Cell> neighbours = getCellNeighbours(cell);
			Cell lastCell = null;
			Ball lastBall = null;
			int firstI = -1;
			// The loop walks the six neighbours in direction order, then wraps past index 5 only
			// as far as the first existing neighbour, so each ball moves to the next existing
			// neighbour and the last one lands in the first. With all six present, i runs 0 to 6,
			// and at i = 6 the down-left ball moves into the left cell; holes are skipped and
			// empty cells pass their null along.
			for (int i = 0; i < 12 && (i <= 5 || i % 6 <= firstI); i++) {
				final Cell currentCell = neighbours.get(i % 6);
				if (currentCell != null) {
					final Ball currentBall = currentCell.ball;
					if (lastCell != null) {
						if (lastBall != null) {
							final int x1 = getCellCenterX(lastCell);
							final int y1 = getCellCenterY(lastCell);
							final int x2 = getCellCenterX(currentCell);
							final int y2 = getCellCenterY(currentCell);
							lastBall.sprite.setModifier(new MoveModifier(ACTION_DURATION, x1, y1, x2, y2));
						}
						currentCell.ball = lastBall;
					}
					lastCell = currentCell;
					lastBall = currentBall;
					if (firstI == -1)
						firstI = i;
				}
			}
		} else
			killBall(cell, null);
	}

	/**
	 * The bomb shows a ring, a delayed flash and a lasting scorch mark, then hits up to twelve
	 * cells around it. Bombs and lightning balls it hits are activated to go off next step, and
	 * every other hit ball dies now; all of them are recorded in the bomb's DeadBall.
	 */
	private void processActiveBombBall(Cell cell) {
		final Sprite ringSprite = new Sprite(Resources.explosionRingBitmap, true);
		ringSprite.setPosition(getCellCenterX(cell), getCellCenterY(cell));
		ringSprite.setModifier(new SequenceModifier(new ParallelModifier(new AlphaModifier(0.4f, 500, 0), new ScaleModifier(0.4f * 0.6f, 0.4f, 1.1f)),
				RemoveModifier.getInstance()));
		final Sprite flashSprite = new Sprite(Resources.explosionFlashBitmap, true);
		flashSprite.setPosition(getCellCenterX(cell), getCellCenterY(cell));
		flashSprite.isVisible = false;
		flashSprite.setModifier(new SequenceModifier(new PauseModifier(0.2f), VisiblityModifier.getInstance(), new ParallelModifier(new AlphaModifier(0.3f,
				0xfe, 0), new ScaleModifier(0.3f, 0.3f, 1.2f)), RemoveModifier.getInstance()));
		final Sprite traceSprite = new Sprite(Resources.explosionTraceBitmap, true);
		traceSprite.setPosition(getCellCenterX(cell), getCellCenterY(cell));
		traceSprite.setModifier(new SequenceModifier(new ParallelModifier(new SequenceModifier(new AlphaModifier(0.3f, 0, 0xfe), new AlphaModifier(2.5f,
				0xfe, 0)), new ScaleModifier(0.3f, 0.5f, 1.0f)), RemoveModifier.getInstance()));
		addSprite(EFFECTS_LAYER, ringSprite);
		addSprite(EFFECTS_LAYER, flashSprite);
		addSprite(BURNING_EFFECTS_LAYER, traceSprite);
		final ArrayList<Ball> killedBalls = new ArrayList<Ball>(10);
		final int[][] deltas;
		// The first six offsets are the direct neighbours in direction order. The next six are
		// cells two steps away, between neighbouring directions. Odd rows need different column
		// offsets because the rows are staggered.
		final int[][] evenDeltas = new int[][] { new int[] { 0, -1 }, new int[] { -1, 0 }, new int[] { -1, 1 }, new int[] { 0, 1 }, new int[] { 1, 1 },
				new int[] { 1, 0 }, new int[] { -1, -1 }, new int[] { -2, 0 }, new int[] { -1, 2 }, new int[] { 1, 2 }, new int[] { 2, 0 },
				new int[] { 1, -1 } };
		final int[][] oddDeltas = new int[][] { new int[] { 0, -1 }, new int[] { -1, -1 }, new int[] { -1, 0 }, new int[] { 0, 1 }, new int[] { 1, 0 },
				new int[] { 1, -1 }, new int[] { -1, -2 }, new int[] { -2, 0 }, new int[] { -1, 1 }, new int[] { 1, 1 }, new int[] { 2, 0 },
				new int[] { 1, -2 } };
		if (cell.row % 2 == 0) {
			deltas = evenDeltas;
		} else {
			deltas = oddDeltas;
		}
		for (int[] delta : deltas) {
			final Cell neighbourCell = getCellAt(cell.row + delta[0], cell.column + delta[1]);
			if (isCellValidForAction(neighbourCell)) {
				killedBalls.add(neighbourCell.ball);
				if (neighbourCell.ball instanceof BombBall || neighbourCell.ball instanceof LightningBall) {
					activateBall(neighbourCell.ball);
				} else
					killBall(neighbourCell, null);
			}
		}

		killBall(cell, killedBalls);
	}

	/**
	 * A lightning ball fires two beams in opposite directions along one axis. Each beam walks one
	 * cell at a time until it leaves the grid bounds, passing through holes. Hit lightning and
	 * bomb balls are activated and other hit balls die, all recorded in the lightning ball's
	 * DeadBall.
	 */
	private void processActiveLightningBall(Cell cell) {
		final LightningBall ball = (LightningBall) cell.ball;
		final Sprite flashSprite = new Sprite(Resources.flash1Bitmap, true);
		flashSprite.setPosition(getCellCenterX(cell), getCellCenterY(cell));
		flashSprite.setModifier(new SequenceModifier(new ParallelModifier(new AlphaModifier(0.5f, 350, 0), new ScaleModifier(0.5f, 0.7f, 1)),
				RemoveModifier.getInstance()));
		addSprite(EFFECTS_LAYER, flashSprite);
		final ArrayList<Ball> killedBalls = new ArrayList<Ball>(10);
		for (int sign = 0; sign <= 1; sign++) {
			// Directions are (d + 3) % 6 and (d + 6) % 6 for d in -1..1. d = 0 fires right (3) and
			// left (0); d = -1 fires up-right (2) and down-left (5).
			int direction = (ball.direction + 3 + 3 * sign) % 6;
			int row = cell.row;
			int column = cell.column;
			boolean validCell = false;
			do {
				switch (direction) {
				case 0:
					column--;
				break; // left
				case 1:
					column -= (row % 2 == 0 ? 0 : 1);
					row--;
				break; // up left
				case 2:
					column += (row % 2 == 0 ? 1 : 0);
					row--;
				break; // up right
				case 3:
					column++;
				break; // right
				case 4:
					column += (row % 2 == 0 ? 1 : 0);
					row++;
				break; // down right
				case 5:
					column -= (row % 2 == 0 ? 0 : 1);
					row++;
				break; // down left
				}
				// The beam ends at the first position outside the row and column bounds; every
				// position inside gets a beam sprite, even where no cell exists.
				validCell = row >= 0 && row < ROWS_COUNT && column >= 0 && column < COLUMNS_COUNT;
				if (validCell) {
					final Sprite lightningSprite = new Sprite(Resources.lightningEffectBitmap, true);
					lightningSprite.setPosition(getCellCenterX(row, column), getCellCenterY(row, column));
					lightningSprite.setRotation(direction % 3 * 60);
					addSprite(EFFECTS_LAYER, lightningSprite);
					lightningSprite.setModifier(new SequenceModifier(new AlphaModifier(0.35999998f, 0xff, 50), new AlphaModifier(
							0.54f, 350, 0), RemoveModifier.getInstance()));
					final Cell neighbourCell = getCellAt(row, column);
					if (isCellValidForAction(neighbourCell)) {
						killedBalls.add(neighbourCell.ball);
						if (neighbourCell.ball instanceof LightningBall || neighbourCell.ball instanceof BombBall) {
							activateBall(neighbourCell.ball);
						} else
							killBall(neighbourCell, null);
					}
				}
			} while (validCell);
		}

		killBall(cell, killedBalls);
	}

	/**
	 * A crazy ball keeps its direction, but half the time it veers 60 degrees either way. If that
	 * direction is not a valid target it picks a random valid neighbour. It dies with its kill
	 * list once no neighbour is valid or its steps run out.
	 */
	private void processActiveCrazyBall(Cell cell) {
		final CrazyBall ball = (CrazyBall) cell.ball;
		int direction = ball.getDirection();
		if (random.nextFloat() > .5f)
			direction = (direction + (random.nextBoolean() ? 1 : 5)) % 6;
		// Each list index equals a direction because getCellNeighbours returns all six neighbours
		// in direction order, including nulls.
		final ArrayList<Integer> directions = new ArrayList<Integer>(6);
		final ArrayList<Cell> neighbours = getCellNeighbours(cell);
		for (int iNeighbour = 0; iNeighbour < neighbours.size(); iNeighbour++) {
			Cell neighbourCell = neighbours.get(iNeighbour);
			if (isCellValidForAction(neighbourCell))
				directions.add(iNeighbour);
		}
		if (!directions.isEmpty() && ball.getStepsCount() > 0) {
			if (!directions.contains(direction))
				direction = directions.get(random.nextInt(directions.size()));
			final Cell targetCell = neighbours.get(direction);
			final Ball targetBall = targetCell.ball;
			ball.killedBalls.add(targetBall);
			ball.setStepsCount(ball.getStepsCount() - 1);
			ball.setDirection(direction);
			// Special balls in the way are activated instead of eaten, and the crazy ball only
			// shakes in place. Any other target is eaten, moving the crazy ball into that cell for
			// the next step.
			if (targetBall instanceof CrazyBall || targetBall instanceof BubbleBall || targetBall instanceof LightningBall || targetBall instanceof BombBall) {
				activateBall(targetBall);
				ball.sprite.setModifier(new ShakeModifier(ACTION_DURATION, 3f * screenDensity));
			} else
				eatCell(cell, targetCell, ACTION_DURATION);
		} else
			killBall(cell, ball.killedBalls);
	}

	/**
	 * A bubble ball rises: it targets the cell above in the same column, else the other upper
	 * neighbour. Targets are eaten or, if special, activated as with the crazy ball, and it dies
	 * once neither cell is valid, including on the top row.
	 */
	private void processActiveBubbleBall(Cell cell) {
		final BubbleBall ball = (BubbleBall) cell.ball;
		// In the same column the upper cell is up-left on even rows and up-right on odd rows;
		// neighbourCell2 is the other upper neighbour.
		final Cell neighbourCell1 = getCellAt(cell.row - 1, cell.column);
		final Cell neighbourCell2 = getCellAt(cell.row - 1, cell.column + (cell.row % 2 == 0 ? 1 : -1));
		Cell targetCell = null;
		if (isCellValidForAction(neighbourCell1))
			targetCell = neighbourCell1;
		else if (isCellValidForAction(neighbourCell2))
			targetCell = neighbourCell2;
		if (targetCell == null)
			killBall(cell, ball.killedBalls);
		else {
			final Ball targetBall = targetCell.ball;
			ball.killedBalls.add(targetBall);
			if (targetBall instanceof CrazyBall || targetBall instanceof BubbleBall || targetBall instanceof LightningBall || targetBall instanceof BombBall) {
				activateBall(targetBall);
				ball.sprite.setModifier(new ShakeModifier(ACTION_DURATION, 3f * screenDensity));
			} else
				eatCell(cell, targetCell, ACTION_DURATION);
		}
	}

	/**
	 * killBall does nothing to a DeadBall. Otherwise the ball's sprite fades out and the cell gets
	 * a DeadBall wrapping it and its kill list, shown as a randomly turned dead-ball sprite fading
	 * in. The old ball's trace sprites stay until the dead ball burns.
	 */
	public void killBall(Cell cell, ArrayList<Ball> killedBalls) {
		if (!(cell.ball instanceof DeadBall)) {
			cell.ball.sprite.setModifier(new SequenceModifier(new AlphaModifier(0.3f, 0xff, 0), RemoveModifier.getInstance()));

			DeadBall newBall = new DeadBall(cell.ball, killedBalls);
			Sprite sprite = new Sprite(Resources.deadBallBitmap, true);
			sprite.setPosition(getCellCenterX(cell), getCellCenterY(cell));
			sprite.setRotation(random.nextInt(4) * 90);
			sprite.setModifier(new AlphaModifier(0.3f, 0, 0xff));
			addSprite(BALLS_LAYER, sprite);

			newBall.sprite = sprite;
			cell.ball = newBall;
		}
	}

	/**
	 * Only top-row cells can receive a new ball. Empty cells with both lower cells open are
	 * preferred, then those open only to the left, then only to the right, and one is chosen at
	 * random within the best group. The result is false when no top cell can drain downward.
	 */
	private boolean processGenerating() {
		final ArrayList<Cell> emptyCellsBoth = new ArrayList<Cell>(8);
		final ArrayList<Cell> emptyCellsLeft = new ArrayList<Cell>(8);
		final ArrayList<Cell> emptyCellsRight = new ArrayList<Cell>(8);
		for (int column = 0; column < COLUMNS_COUNT; column++) {
			final Cell cell = cells[0][column];
			if (cell != null && cell.ball == null) {
				final Cell leftCell = getDownLeftCell(cell);
				final Cell rightCell = getDownRightCell(cell);
				final boolean isLeftAvailiable = leftCell != null && leftCell.ball == null;
				final boolean isRightAvailiable = rightCell != null && rightCell.ball == null;
				if (isLeftAvailiable && isRightAvailiable)
					emptyCellsBoth.add(cell);
				else if (isLeftAvailiable) {
					emptyCellsLeft.add(cell);
				} else if (isRightAvailiable) {
					emptyCellsRight.add(cell);
				}
			}
		}
		Cell cellToGenerateBall = null;
		if (!emptyCellsBoth.isEmpty())
			cellToGenerateBall = emptyCellsBoth.get(random.nextInt(emptyCellsBoth.size()));
		else if (!emptyCellsLeft.isEmpty())
			cellToGenerateBall = emptyCellsLeft.get(random.nextInt(emptyCellsLeft.size()));
		else if (!emptyCellsRight.isEmpty())
			cellToGenerateBall = emptyCellsRight.get(random.nextInt(emptyCellsRight.size()));

		final boolean result;
		if (cellToGenerateBall != null) {
			// Queued classes are used in order before random types, whatever the current mix on
			// the board.
			if (ballsQueue.isEmpty())
				generateBall(generateRandomBallType(), cellToGenerateBall, null);
			else
				generateBall(ballsQueue.poll(), cellToGenerateBall, null);
			// Each new ball sets the looped generating sound to a random volume between 0.1 and
			// 0.6.
			final float volume = Math.min(1, 0.1f + 0.5f * random.nextFloat());
			if (soundLoopedStreamBallGenerating == 0)
				soundLoopedStreamBallGenerating = soundManager.playLooped(soundBallGenerating, volume, SoundManager.PRIORITY_HIGH);
			else
				soundManager.setVolume(soundLoopedStreamBallGenerating, volume);
			result = true;
		} else
			result = false;

		return result;
	}

	/**
	 * Each ball type gets its sprite, and its traces from a color row or one of three gray rows.
	 * Any class not listed, SurpriseBall included, falls to the last branch and becomes a
	 * SurpriseBall. A supplied color replaces the weighted random draw for color and surprise
	 * balls.
	 */
	public void generateBall(Class<?> ballType, Cell cell, BallColor preferedColor) {
		Sprite sprite;
		Ball ball;

		int tracesIndex = -1;
		int tracesGrayIndex = -1;
		if (ballType == ColorBall.class) {
			BallColor color = preferedColor != null ? preferedColor : generateRandomBallColor(cell);
			ball = new ColorBall(color);
			sprite = new Sprite(Resources.colorBallBitmaps[color.ordinal()], true);
			tracesIndex = color.ordinal();
		} else if (ballType == ColorlessBall.class) {
			ball = new ColorlessBall();
			sprite = new Sprite(Resources.colorlessBallBitmap, true);
			tracesGrayIndex = 1;
		} else if (ballType == BombBall.class) {
			ball = new BombBall();
			sprite = new Sprite(Resources.bombBallBitmap, true);
			tracesGrayIndex = 0;
		} else if (ballType == BubbleBall.class) {
			ball = new BubbleBall();
			sprite = new Sprite(Resources.bubbleBallBitmap, true);
			tracesGrayIndex = 2;
		} else if (ballType == CrazyBall.class) {
			// A crazy ball starts with 25 steps and a random direction from 0 to 5.
			ball = new CrazyBall(25, random.nextInt(6));
			sprite = new Sprite(Resources.crazyBallBitmap, true);
			tracesGrayIndex = 1;
		} else if (ballType == LightningBall.class) {
			// A lightning ball's direction is -1, 0 or 1, and its sprite is turned by direction *
			// 60 degrees to show the beam axis; only turned sprites need smoothing.
			int direction = random.nextInt(3) - 1;
			ball = new LightningBall(direction);
			sprite = new Sprite(Resources.lightningBallBitmap, true);
			sprite.setRotation(direction * 60);
			sprite.setFilterBitmap(direction != 0);
			tracesGrayIndex = 1;
		} else if (ballType == RotatorBall.class) {
			// A rotator gets 1 to 5 turns and its sprite starts at -rotation * 60 degrees. For
			// example, 3 turns start it at -180, and each action step brings it 60 degrees closer
			// to 0.
			int rotation = 1 + random.nextInt(5);
			ball = new RotatorBall(rotation);
			sprite = new Sprite(Resources.rotatorBallBitmap, true);
			sprite.setRotation(-rotation * 60f);
			sprite.setFilterBitmap(true);
			tracesGrayIndex = 2;
		} else if (ballType == PainterBall.class) {
			ball = new PainterBall();
			sprite = new Sprite(Resources.painterBallBitmap, true);
			tracesGrayIndex = 2;
		} else {
			BallColor color = preferedColor != null ? preferedColor : generateRandomBallColor(cell);
			ball = new SurpriseBall(color);
			sprite = new Sprite(Resources.surprizeBallBitmaps[color.ordinal()], true);
			tracesIndex = color.ordinal();
		}

		// Trace anchors sit at the bottom edge, a quarter in from the side the ball comes from, so
		// each trace trails above and behind the falling ball. Traces stay hidden until
		// createFallingEffect shows one.
		final Sprite rightTrace = new Sprite(tracesIndex != -1 ? Resources.colorTraceRightBitmaps[tracesIndex] : Resources.grayTraceRightBitmaps[tracesGrayIndex],
				false);
		rightTrace.setOffset(rightTrace.width * 3 / 4, rightTrace.height);
		rightTrace.isVisible = false;
		final Sprite leftTrace = new Sprite(tracesIndex != -1 ? Resources.colorTraceLeftBitmaps[tracesIndex] : Resources.grayTraceLeftBitmaps[tracesGrayIndex],
				false);
		leftTrace.setOffset(leftTrace.width / 4, leftTrace.height);
		leftTrace.isVisible = false;
		final Sprite verticalTrace = new Sprite(
				tracesIndex != -1 ? Resources.colorTraceVerticalBitmaps[tracesIndex] : Resources.grayTraceVerticalBitmaps[tracesGrayIndex], false);
		verticalTrace.setOffset(verticalTrace.width / 2, verticalTrace.height);
		verticalTrace.isVisible = false;

		addSprite(BALLS_LAYER, sprite);
		addSprite(TRACES_LAYER, rightTrace);
		addSprite(TRACES_LAYER, leftTrace);
		addSprite(TRACES_LAYER, verticalTrace);
		sprite.setPosition(getCellCenterX(cell), getCellCenterY(cell));
		ball.sprite = sprite;
		ball.rightTraceSprite = rightTrace;
		ball.leftTraceSprite = leftTrace;
		ball.verticalTraceSprite = verticalTrace;
		cell.ball = ball;
		// isOnMainColumn and fallingDirection start random and are then updated step by step by
		// processFallingAfterGenerating.
		ball.isOnMainColumn = random.nextBoolean();
		ball.fallingDirection = random.nextBoolean() ? DIRECTION_LEFT : DIRECTION_RIGHT;
	}

	/**
	 * removeBallSprites flags all four of a ball's sprites for deletion at once; processBurning
	 * uses it for the ball wrapped by a DeadBall.
	 */
	public void removeBallSprites(Ball ball) {
		ball.sprite.isDeleted = true;
		ball.rightTraceSprite.isDeleted = true;
		ball.leftTraceSprite.isDeleted = true;
		ball.verticalTraceSprite.isDeleted = true;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Class<?> generateRandomBallType() {
		final Class[] ballClasses = new Class[] { ColorBall.class, ColorlessBall.class, BombBall.class, BubbleBall.class, CrazyBall.class,
				LightningBall.class, RotatorBall.class, PainterBall.class, SurpriseBall.class };

		final int n = ballClasses.length;
		final float[] counts = new float[n];
		// Only exact class matches are counted, so dead balls do not count in any share. On an
		// empty board all shares are 0 and the level weights are used unchanged.
		for (int row = 0; row < ROWS_COUNT; row++)
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				Cell cell = cells[row][column];
				if (cell != null && cell.ball != null) {
					for (int i = 0; i < n; i++)
						if (cell.ball.getClass() == ballClasses[i]) {
							counts[i]++;
							break;
						}
				}
			}

		float countSum = 0;
		for (int i = 0; i < n; i++)
			countSum += counts[i];
		if (countSum > 0)
			for (int i = 0; i < n; i++)
				counts[i] /= countSum;

		final float[] pCounts = new float[] { level.color, level.colorless, level.bomb, level.bubble, level.crazy,
				level.lightning, level.rotator, level.painter, level.surprise };
		float pCountSum = level.color + level.colorless + level.bomb + level.bubble + level.crazy
				+ level.lightning + level.rotator + level.painter + level.surprise;
		for (int i = 0; i < n; i++) {
			pCounts[i] /= pCountSum;
			pCounts[i] -= BALL_TYPE_PROBABILITY_SMOOTH * Math.min(pCounts[i], counts[i]);
		}

		float newPCountSum = 0;
		for (int i = 0; i < n; i++)
			newPCountSum += pCounts[i];
		for (int i = 0; i < n; i++)
			pCounts[i] /= newPCountSum;
		Class<?> result = null;
		// The cumulative sums pick the first type whose running total exceeds a uniform r in [0,
		// 1).
		final float r = random.nextFloat();
		float p = 0;
		for (int i = 0; i < n; i++) {
			p += pCounts[i];
			if (r < p) {
				result = ballClasses[i];
				break;
			}
		}

		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Class<?> generateRandomBallTypeForSurprise() {
		final float pCountSum = level.colorlessInSurprise + level.bombInSurprise + level.bubbleInSurprise + level.crazyInSurprise
				+ level.lightningInSurprise + level.rotatorInSurprise + level.painterInSurprise;
		if (random.nextFloat() < level.nothingInSurprise / (level.nothingInSurprise + pCountSum))
			return null;

		final Class<?>[] ballClasses = new Class[] { ColorlessBall.class, BombBall.class, BubbleBall.class, CrazyBall.class, LightningBall.class,
				RotatorBall.class, PainterBall.class };

		final int n = ballClasses.length;
		final float[] counts = new float[n];
		for (int row = 0; row < ROWS_COUNT; row++)
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				Cell cell = cells[row][column];
				if (cell != null && cell.ball != null) {
					for (int i = 0; i < n; i++)
						if (cell.ball.getClass() == ballClasses[i]) {
							counts[i]++;
							break;
						}
				}
			}

		float countSum = 0;
		for (int i = 0; i < n; i++)
			countSum += counts[i];
		if (countSum > 0)
			for (int i = 0; i < n; i++)
				counts[i] /= countSum;

		final float[] pCounts = new float[] { level.colorlessInSurprise, level.bombInSurprise, level.bubbleInSurprise,
				level.crazyInSurprise, level.lightningInSurprise, level.rotatorInSurprise,
				level.painterInSurprise };
		for (int i = 0; i < n; i++) {
			pCounts[i] /= pCountSum;
			pCounts[i] -= BALL_TYPE_PROBABILITY_SMOOTH * Math.min(pCounts[i], counts[i]);
		}

		float newPCountSum = 0;
		for (int i = 0; i < n; i++)
			newPCountSum += pCounts[i];
		for (int i = 0; i < n; i++)
			pCounts[i] /= newPCountSum;
		Class<?> result = null;
		final float r = random.nextFloat();
		float p = 0;
		for (int i = 0; i < n; i++) {
			p += pCounts[i];
			if (r < p) {
				result = ballClasses[i];
				break;
			}
		}

		return result;
	}

	/**
	 * The color draw counts up to minBallsCount colored balls in row-major order from the top. A
	 * ball within one column of the destination counts twice, and those shares lower the level's
	 * color weights by the 0.7 smoothing factor.
	 */
	private BallColor generateRandomBallColor(Cell destCell) {
		float[] counts = new float[6];
		// get nearby values
		int k = level.minBallsCount;
		for (int row = 0; row < ROWS_COUNT; row++) {
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				Cell cell = cells[row][column];
				if (cell != null && cell.ball != null && cell.ball.color != null) {
					// For example, with equal level weights and only red nearby, red's share is 1.
					// Its weight falls from 1/6 to 0.05, and after normalising red's chance drops
					// from about 16.7% to about 5.7%.
					counts[cell.ball.color.ordinal()] += Math.abs(destCell.column - cell.column) <= 1 ? 2 : 1;
					k--;
					if (k <= 0)
						break;
				}
			}
			if (k <= 0)
				break;
		}
		float countSum = 0;
		for (int i = 0; i < counts.length; i++)
			countSum += counts[i];
		if (countSum > 0)
			for (int i = 0; i < counts.length; i++)
				counts[i] /= countSum;

		float[] pCounts = new float[] { level.red, level.orange, level.yellow, level.green, level.blue,
				level.violet };
		float pCountSum = level.red + level.orange + level.yellow + level.green + level.blue
				+ level.violet;
		for (int i = 0; i < pCounts.length; i++)
			pCounts[i] /= pCountSum;
		for (int i = 0; i < pCounts.length; i++)
			pCounts[i] -= BALL_COLOR_PROBABILITY_SMOOTH * Math.min(pCounts[i], counts[i]);
		float newPCountSum = 0;
		for (int i = 0; i < pCounts.length; i++)
			newPCountSum += pCounts[i];
		for (int i = 0; i < pCounts.length; i++)
			pCounts[i] /= newPCountSum;

		BallColor result = null;
		float r = random.nextFloat();
		float p = 0;
		for (int i = 0; i < pCounts.length; i++) {
			p += pCounts[i];
			if (r < p) {
				result = BallColor.values()[i];
				break;
			}
		}

		return result;
	}

	/**
	 * Three weighted picks run in turn: a task group, then one of its tasks, then one of its
	 * results. Tasks and results whose preconditions fail are nulled out of the freshly created
	 * arrays and skipped. If no task or no result is left, another attempt is scheduled two moves
	 * later.
	 */
	private void startNewTask() {
		Level.TaskGroup currentTaskGroup = null;
		float groupPropabilitiesSum = 0;
		for (Level.TaskGroup tasksGroup : level.taskGroups)
			groupPropabilitiesSum += tasksGroup.propability;
		final float groupsR = random.nextFloat();
		float groupsP = 0;
		for (Level.TaskGroup tasksGroup : level.taskGroups) {
			// Weighted pick over task groups. If no group is picked, no task starts and
			// movesTillNextTask stays at zero, so the pick runs again on the next input tick.
			groupsP += tasksGroup.propability / groupPropabilitiesSum;
			if (groupsR < groupsP) {
				currentTaskGroup = tasksGroup;
				break;
			}
		}
		if (currentTaskGroup == null)
			return;

		Level.TaskInfo foundTaskInfo = null;
		Level.ResultInfo foundResultInfo = null;

		// createTasks is called on every attempt, and the returned array is changed in place when
		// entries are dropped.
		Level.TaskInfo[] taskInfos = currentTaskGroup.createTasks();
		float taskPropabilitiesSum = 0;
		for (int i = 0; i < taskInfos.length; i++)
			if (!taskInfos[i].task.checkPrecondition()) {
				taskInfos[i] = null;
			} else
				taskPropabilitiesSum += taskInfos[i].propability;
		final float tasksR = random.nextFloat();
		float tasksP = 0;
		for (Level.TaskInfo task : taskInfos) {
			if (task == null)
				continue;
			tasksP += task.propability / taskPropabilitiesSum;
			if (tasksR < tasksP) {
				foundTaskInfo = task;
				break;
			}
		}

		Level.ResultInfo[] resultInfos = currentTaskGroup.createResults();
		float resultPropabilitiesSum = 0;
		for (int i = 0; i < resultInfos.length; i++)
			if (!resultInfos[i].result.checkPrecondition()) {
				resultInfos[i] = null;
			} else
				resultPropabilitiesSum += resultInfos[i].propability;
		final float resultR = random.nextFloat();
		float resultP = 0;
		for (Level.ResultInfo result : resultInfos) {
			if (result == null)
				continue;
			resultP += result.propability / resultPropabilitiesSum;
			if (resultR < resultP) {
				foundResultInfo = result;
				break;
			}
		}

		// With every task or every result filtered out, the probability sum is 0 and the pick loop
		// finds nothing, which leads here.
		if (foundTaskInfo == null || foundResultInfo == null) {
			movesTillNextTask = 2;
		} else {
			currentTask = foundTaskInfo.task;
			currentTaskResult = foundResultInfo.result;
			currentTaskMovesCount = foundTaskInfo.movesCount;
			currentTaskDuration = foundTaskInfo.duration;

			overlay.post(new Runnable() {

				@Override
				public void run() {
					overlay.setTaskSecondsValue(Math.round(currentTaskDuration));
					overlay.setTaskMovesValue(currentTaskMovesCount);
					overlay.setTaskProgress(0);
					overlay.showTaskPanel(currentTask.getTaskText());
					overlay.invalidate();
				}

			});

			// The gap to the next task is min plus a random 0 to max - min - 1; for example min 5
			// and max 10 give 5 to 9. Math.max keeps nextInt's bound at least 1, so min equal to
			// max gives exactly min. The count only runs down while no task is active.
			movesTillNextTask = level.taskBetweenMovesMin + random.nextInt(Math.max(1, level.taskBetweenMovesMax - level.taskBetweenMovesMin));
		}
	}

	/**
	 * GameState lists the states of the step machine driven by processGameStep; USER_INPUT is the
	 * only state that accepts touches.
	 */
	public enum GameState {
		FALLING, GENERATING, BURNING, ACTION, USER_INPUT
	}

	private void bringBallSpriteToFront(Ball ball) {
		layers[BALLS_LAYER].bringToFront(ball.sprite);
	}

	/**
	 * The falling pass used while generating moves each ball at most one row per step. In the
	 * steps that run straight down, the model moves to a diagonal cell but the sprite slides
	 * vertically, so the ball appears to fall straight; isOnMainColumn false marks a sprite drawn
	 * half a cell beside its model cell, above the cell it falls into next. The result is true if
	 * any ball moved.
	 */
	private boolean processFallingAfterGenerating() {
		int movedCount = 0;
		// Scanning from the bottom row up lets a ball move into a cell vacated earlier in the same
		// pass, while a ball that just moved down is never visited twice.
		for (int row = ROWS_COUNT - 1; row >= 0; row--) {
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				Cell cell = cells[row][column];
				if (cell == null || cell.ball == null)
					continue;

				final Ball ball = cell.ball;
				final Cell leftCell = getDownLeftCell(cell);
				final Cell rightCell = getDownRightCell(cell);
				// A ball moves only if at least one lower cell exists and is empty; otherwise its
				// traces are hidden and it stays.
				if (!(leftCell != null && leftCell.ball == null || rightCell != null && rightCell.ball == null)) {
					ball.rightTraceSprite.isVisible = false;
					ball.leftTraceSprite.isVisible = false;
					ball.verticalTraceSprite.isVisible = false;
					continue;
				}

				Cell destCell;
				Cell sidelineDestCell;
				if (ball.fallingDirection == DIRECTION_LEFT) {
					destCell = leftCell;
					sidelineDestCell = rightCell;
				} else {
					destCell = rightCell;
					sidelineDestCell = leftCell;
				}

				boolean canFallSide = destCell != null && destCell.ball == null;
				boolean canFallCross = sidelineDestCell != null && sidelineDestCell.ball == null;

				int startX;
				int startY;
				int finishX;
				int finishY;
				int effectDirection;

				boolean changeIsOnMainColumn;
				boolean changeDirection;
				startX = getCellCenterX(cell);
				finishX = getCellCenterX(cell);
				effectDirection = DIRECTION_DOWN;
				// With the sprite aligned, the preferred side open and the cell two rows straight
				// below also free, the ball keeps falling straight down. It flips side and becomes
				// offset, and the sprite's x does not change.
				if (ball.isOnMainColumn) {
					if (canFallSide) {
						if (canFallCross) {
							final Cell downCell = getDownLeftCell(rightCell);
							if (downCell != null && downCell.ball == null) {
								// keeps falling straight down between the two lower cells
								changeIsOnMainColumn = true;
								changeDirection = true;
							} else {
								// When straight down is blocked, the side is chosen by which outer
								// cell two rows down is free. If neither is free, a side with no
								// such cell loses, and otherwise the choice is random. The ball
								// stays aligned and its direction flips if it went to the side it
								// did not prefer.
								final Cell leftDiagCell = getDownLeftCell(leftCell);
								final Cell rightDiagCell = getDownRightCell(rightCell);
								if (leftDiagCell != null && leftDiagCell.ball == null
										&& rightDiagCell != null && rightDiagCell.ball == null) {
									destCell = random.nextBoolean() ? leftCell : rightCell;
								} else if (leftDiagCell != null && leftDiagCell.ball == null) {
									destCell = leftCell;
								} else if (rightDiagCell != null && rightDiagCell.ball == null) {
									destCell = rightCell;
								} else if (leftDiagCell == null) {
									destCell = rightCell;
								} else if (rightDiagCell == null) {
									destCell = leftCell;
								} else {
									destCell = random.nextBoolean() ? leftCell : rightCell;
								}

								changeIsOnMainColumn = false;
								changeDirection = ball.fallingDirection == DIRECTION_LEFT && destCell == rightCell
										|| ball.fallingDirection == DIRECTION_RIGHT && destCell == leftCell;
								finishX = getCellCenterX(destCell);
								effectDirection = (destCell == leftCell ? DIRECTION_LEFT : DIRECTION_RIGHT);
							}
						} else { // fall to side
							// If only the preferred side is open, the ball moves there diagonally,
							// stays aligned and reverses its preferred side for the next step.
							changeIsOnMainColumn = false;
							changeDirection = true;
							finishX = getCellCenterX(destCell);
							effectDirection = ball.fallingDirection;
						}
					} else {
						// If the preferred side is blocked, the ball takes the other side without
						// changing its preference.
						changeIsOnMainColumn = false;
						changeDirection = false;
						destCell = sidelineDestCell;
						finishX = getCellCenterX(destCell);
						effectDirection = (ball.fallingDirection == DIRECTION_LEFT ? DIRECTION_RIGHT : DIRECTION_LEFT);
					}
				} else if (canFallSide) {
					// An offset ball whose preferred side is open finishes the straight drop: the
					// sprite stays at the destination's x while the model catches up, and the ball
					// becomes aligned again.
					changeIsOnMainColumn = true;
					changeDirection = true;
					startX = getCellCenterX(destCell);
					finishX = getCellCenterX(destCell);
				} else {
					// An offset ball blocked on its preferred side moves to the other lower cell,
					// and its sprite slides sideways from its model cell's x.
					changeIsOnMainColumn = true;
					changeDirection = true;
					destCell = sidelineDestCell;
					finishX = getCellCenterX(destCell);
					effectDirection = (ball.fallingDirection == DIRECTION_LEFT ? DIRECTION_RIGHT : DIRECTION_LEFT);
				}
				if (changeDirection)
					ball.fallingDirection = (ball.fallingDirection == DIRECTION_LEFT ? DIRECTION_RIGHT : DIRECTION_LEFT);
				if (changeIsOnMainColumn)
					ball.isOnMainColumn = !ball.isOnMainColumn;
				if (destCell.ball != null)
					Log.e("", "!nextCell.isEmpty()");
				cell.ball = null;
				destCell.ball = ball;
				movedCount++;

				startY = getCellCenterY(cell);
				finishY = getCellCenterY(destCell);
				createFallingEffect(ball, currentFallingStepDuration, effectDirection, startX, startY, finishX, finishY);
			}
		}

		return movedCount > 0;
	}

	/**
	 * The settling pass after burns moves balls one row down-left or down-right per step in
	 * coordinated groups. Each round finds, for every direction, the connected balls able to move
	 * that way, commits the largest group and reserves its landing cells, and repeats until no
	 * group is left. The committed balls then all move together, and the result is true if any
	 * ball moved.
	 */
	private boolean processFalling() {
		int movedCount = 0;

		for (int row = 0; row < ROWS_COUNT; row++)
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				Cell cell = cells[row][column];
				if (cell != null) {
					cell.isProcessed = false;
					if (cell.ball != null)
						cell.ball.fallingDirection = DIRECTION_NONE;
				}
			}
		boolean allDone;
		// isProcessed marks a committed ball or a reserved empty landing cell; neither can be used
		// by a later group in this pass.
		do {
			for (int row = 0; row < ROWS_COUNT; row++) {
				for (int column = 0; column < COLUMNS_COUNT; column++) {
					Cell cell = cells[row][column];
					if (cell != null) {
						cell.leftGroup = -1;
						cell.rightGroup = -1;
						cell.canMoveLeft = false;
						cell.canMoveRight = false;
					}
				}
			}
			// Mobility is computed bottom-up because a ball can move into a cell whose own ball
			// moves the same way in the same step. Uncommitted cells are then recomputed each
			// round.
			for (int row = ROWS_COUNT - 1; row >= 0; row--) {
				for (int column = 0; column < COLUMNS_COUNT; column++) {
					Cell cell = cells[row][column];
					if (cell == null || cell.ball == null || cell.isProcessed)
						continue;

					final Cell leftCell = getDownLeftCell(cell);
					final Cell rightCell = getDownRightCell(cell);
					cell.canMoveLeft = leftCell != null && !leftCell.isProcessed && (leftCell.ball == null || leftCell.canMoveLeft);
					cell.canMoveRight = rightCell != null && !rightCell.isProcessed && (rightCell.ball == null || rightCell.canMoveRight);
					// A ball that moved left last step and can still move left is limited to left,
					// and the same holds for right, so falling balls keep their course.
					if (cell.ball.lastFallingDirection == DIRECTION_LEFT && cell.canMoveLeft)
						cell.canMoveRight = false;
					else if (cell.ball.lastFallingDirection == DIRECTION_RIGHT && cell.canMoveRight)
						cell.canMoveLeft = false;
				}
			}
			// On a size tie, a left group on an even row replaces a best right group, and a right
			// group on an odd row replaces a best left group.
			int group = 0;
			int maxGroupSize = 0;
			int maxGroup = -1;
			int maxGroupDir = DIRECTION_NONE;
			for (int row = 0; row < ROWS_COUNT; row++) {
				for (int column = 0; column < COLUMNS_COUNT; column++) {
					Cell cell = cells[row][column];
					if (cell == null || cell.ball == null || cell.isProcessed)
						continue;

					if (cell.canMoveLeft && cell.leftGroup == -1) {
						int groupSize = paintGroup(cell, group, DIRECTION_LEFT);
						if (groupSize > maxGroupSize || groupSize == maxGroupSize && maxGroupDir == DIRECTION_RIGHT && cell.row % 2 == 0) {
							maxGroupSize = groupSize;
							maxGroupDir = DIRECTION_LEFT;
							maxGroup = group;
						}
						group++;
					}
					if (cell.canMoveRight && cell.rightGroup == -1) {
						int groupSize = paintGroup(cell, group, DIRECTION_RIGHT);
						if (groupSize > maxGroupSize || groupSize == maxGroupSize && maxGroupDir == DIRECTION_LEFT && cell.row % 2 != 0) {
							maxGroupSize = groupSize;
							maxGroupDir = DIRECTION_RIGHT;
							maxGroup = group;
						}
						group++;
					}
				}
			}

			// Committing a group marks its balls with the direction and reserves each empty cell
			// whose feeding cell (up-right for left moves, up-left for right moves) belongs to the
			// group.
			allDone = true;
			if (maxGroup != -1) {
				allDone = false;
				for (int row = 0; row < ROWS_COUNT; row++) {
					for (int column = 0; column < COLUMNS_COUNT; column++) {
						Cell cell = cells[row][column];
						if (cell == null)
							continue;

						if (cell.ball == null) {
							if (!cell.isProcessed) {
								final Cell upCell = maxGroupDir == DIRECTION_LEFT ? getUpRightCell(cell) : getUpLeftCell(cell);
								cell.isProcessed = upCell != null && (upCell.leftGroup == maxGroup || upCell.rightGroup == maxGroup);
							}
						} else {
							if (cell.leftGroup == maxGroup || cell.rightGroup == maxGroup) {
								cell.isProcessed = true;
								cell.ball.fallingDirection = maxGroupDir;
							}
						}
					}
				}
			}
		} while (!allDone);

		// Moves run bottom-up so each destination has been vacated first. Every ball records this
		// step's direction, NONE if it stayed, for the next pass's course rule.
		for (int row = ROWS_COUNT - 1; row >= 0; row--) {
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				final Cell cell = cells[row][column];
				if (cell == null || cell.ball == null)
					continue;

				final Ball ball = cell.ball;
				ball.lastFallingDirection = ball.fallingDirection;
				if (cell.isProcessed) {

					Cell destCell;
					if (ball.fallingDirection == DIRECTION_LEFT)
						destCell = getDownLeftCell(cell);
					else
						destCell = getDownRightCell(cell);

					cell.ball = null;
					destCell.ball = ball;
					movedCount++;

					int effectDirection = DIRECTION_NONE;
					// A trace is shown only for a ball whose feeding cell above is not falling the
					// same way, so only the top ball of a falling chain leaves a trace.
					final Cell upCell = ball.fallingDirection == DIRECTION_LEFT ? getUpRightCell(cell) : getUpLeftCell(cell);
					if (upCell == null || upCell.ball == null || upCell.ball.fallingDirection != ball.fallingDirection)
						effectDirection = ball.fallingDirection;
					createFallingEffect(ball, currentFallingStepDuration, effectDirection, getCellCenterX(cell), getCellCenterY(cell), getCellCenterX(destCell),
							getCellCenterY(destCell));
				} else {
					ball.rightTraceSprite.isVisible = false;
					ball.leftTraceSprite.isVisible = false;
					ball.verticalTraceSprite.isVisible = false;
				}
			}
		}

		return movedCount > 0;
	}

	/**
	 * paintGroup is a recursive flood fill over all six neighbours that labels connected,
	 * uncommitted balls able to move in dir, and returns the group's size. Left and right labels
	 * are kept apart, so a ball can belong to one group of each kind.
	 */
	private int paintGroup(Cell cell, int group, int dir) {
		int result = 1;
		if (dir == DIRECTION_LEFT)
			cell.leftGroup = group;
		else if (dir == DIRECTION_RIGHT)
			cell.rightGroup = group;
		for (int direction = 0; direction < 6; direction++) {
			final Cell neighbourCell = getCellNeighbour(cell, direction);
			if (neighbourCell != null && neighbourCell.ball != null && !neighbourCell.isProcessed
					&& (dir == DIRECTION_LEFT && neighbourCell.canMoveLeft && neighbourCell.leftGroup == -1 || dir == DIRECTION_RIGHT
							&& neighbourCell.canMoveRight && neighbourCell.rightGroup == -1))
				result += paintGroup(neighbourCell, group, dir);
		}

		return result;
	}

	/**
	 * All three traces are hidden first, so at most one trace follows the ball for this step;
	 * DIRECTION_NONE shows none.
	 */
	private void createFallingEffect(Ball ball, float duration, int effectDirection, int startX, int startY, int finishX, int finishY) {
		ball.sprite.setModifier(new MoveModifier(duration, startX, startY, finishX, finishY));
		ball.rightTraceSprite.isVisible = false;
		ball.leftTraceSprite.isVisible = false;
		ball.verticalTraceSprite.isVisible = false;
		Sprite traceSprite = null;
		if (effectDirection == DIRECTION_RIGHT)
			traceSprite = ball.rightTraceSprite;
		else if (effectDirection == DIRECTION_LEFT)
			traceSprite = ball.leftTraceSprite;
		else if (effectDirection == DIRECTION_DOWN)
			traceSprite = ball.verticalTraceSprite;

		if (traceSprite != null) {
			traceSprite.isVisible = true;
			traceSprite.setModifier(new MoveModifier(duration, startX, startY, finishX, finishY));
		}
	}

	/**
	 * processBurning finds combos, scores them with a cascade bonus, refunds energy, reports task
	 * progress, then removes every ball in a cell marked by any combo. The result is true if
	 * anything burned, which sends the board to FALLING.
	 */
	private boolean processBurning() {
		combos.clear();

		// Dead-ball removal is always checked, while line, hex and pyramid combos are checked only
		// as the level enables them.
		combos.addAll(DeadRemoveCombo.process());

		if (level.horizontalLineCombo)
			combos.addAll(LineCombo.process(LineCombo.DIRECTION_HORIZONTAL, level.lineComboMinLength));
		if (level.ascendingLineCombo)
			combos.addAll(LineCombo.process(LineCombo.DIRECTION_ASCENDING, level.lineComboMinLength));
		if (level.descendingLineCombo)
			combos.addAll(LineCombo.process(LineCombo.DIRECTION_DESCENDING, level.lineComboMinLength));
		if (level.hexCombo)
			combos.addAll(HexCombo.process());
		if (level.upPyramidCombo)
			combos.addAll(PyramidCombo.process(PyramidCombo.DIRECTION_UP));
		if (level.downPyramidCombo)
			combos.addAll(PyramidCombo.process(PyramidCombo.DIRECTION_DOWN));

		// The burning sounds are chosen before removal, because they read each marked cell's ball.
		createSoundsForBurning();

		for (Combo combo : combos)
			combo.calculateScore();
		// The combos are sorted by ascending score, which is also the order their score clouds are
		// created in below.
		Collections.sort(combos, new Comparator<Combo>() {

			@Override
			public int compare(Combo object1, Combo object2) {
				return object1.score == object2.score ? 0 : object1.score > object2.score ? 1 : -1;
			}

		});
		// Each marked cell counts once however many combos include it.
		int burnedBallsCount = 0;
		for (int row = 0; row < ROWS_COUNT; row++) {
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				Cell cell = cells[row][column];
				if (cell != null && !cell.combos.isEmpty()) {
					burnedBallsCount++;
				}
			}
		}

		int scoreDelta = 0;
		for (Combo combo : combos)
			scoreDelta += combo.score;
		if (scoreDelta > 0) {
			// The score is multiplied by 1 + 0.1 * min(10, cascade depth). For example, 120 points
			// on the third burn of a cascade (depth 2) become 144, and the bonus label shows 20.
			final int extra = Math.min(10, burningStepsCount);
			scoreDelta = Math.round(scoreDelta * (1 + .1f * extra));
			changeScore(scoreDelta, 0.3f);
			debugBurnedBalls += burnedBallsCount;
			if (burningStepsCount > 0) {
				extraScoreSprite.setValue(10 * extra);
				final float scale = 0.7f + 0.03f * extra;
				final float duration = 1.2f + 0.05f * extra;
				extraScoreSprite.isVisible = false;
				extraScoreSprite.setModifier(new SequenceModifier(new PauseModifier(0.3f),
						VisiblityModifier.getInstance(), new ParallelModifier(new AlphaModifier(0.2f * duration, 0, 0xfe), new ScaleModifier(0.3f
								* duration, 0.6f * scale, 0.9f * scale)), new ScaleModifier(0.3f * duration, 0.9f * scale, 1f * scale), new ParallelModifier(
								new AlphaModifier(0.5f * duration, 0xff, 0), new ScaleModifier(0.5f * duration, 1f * scale, 0.6f * scale)),
								InvisiblityModifier.getInstance()));
			}
		}

		// The refund threshold m is the minimum line length when any line combo is enabled,
		// otherwise 6.
		final int burnedBallsMinCount = level.ascendingLineCombo || level.descendingLineCombo || level.horizontalLineCombo ? level.lineComboMinLength : 6;

		// The refund share k of a move's cost follows n, the balls burned since the move: k = 0.5
		// * n / m below m, and 1 - 0.5 * (m / n)^recovery from m upward. So k is 0.5 at n = m and
		// tends toward 1.
		final float k0;
		if (overallBurnedBallsCount < burnedBallsMinCount)
			k0 = 0.5f * overallBurnedBallsCount / burnedBallsMinCount;
		else {
			final float p = burnedBallsMinCount / (float) overallBurnedBallsCount;
			k0 = 1 - 0.5f * (float) Math.pow(p, level.recovery);
		}
		overallBurnedBallsCount += burnedBallsCount;
		final float k1;
		if (overallBurnedBallsCount < burnedBallsMinCount)
			k1 = 0.5f * overallBurnedBallsCount / burnedBallsMinCount;
		else {
			final float p = burnedBallsMinCount / (float) overallBurnedBallsCount;
			k1 = 1 - 0.5f * (float) Math.pow(p, level.recovery);
		}
		// Each burn refunds only the rise of k, so a move's whole cascade refunds (cost + carried
		// recovery) times its final k. For example, with m = 6 and recovery 1, a 0.05 swap burning
		// 3 and then 9 balls gets 0.0125 and then 0.025 back.
		changeEnergy((overallEnergyDelta + overallEnergyRecovery) * (k1 - k0));
		// The unrefunded part, 0.05 * 0.25 = 0.0125 in that example, is stored so the next move
		// can win back ENERGY_DELTA_RECOVERY of it.
		overallEnergyNextRecovery = overallEnergyDelta * (1 - k1);

		if (currentTask != null)
			checkCurrentTaskComplete(currentTask.getProgressAfterBurning(combos));

		for (int row = 0; row < ROWS_COUNT; row++)
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				final Cell cell = cells[row][column];
				if (cell == null || cell.combos.isEmpty())
					continue;

				// A dead ball fades out after a short, random delay, and the ball it wraps loses
				// its remaining sprites now.
				if (cell.ball instanceof DeadBall) {
					final float duration = 0.5f + 0.2f * random.nextFloat();
					cell.ball.sprite.setModifier(new SequenceModifier(new PauseModifier(0.3f), new AlphaModifier(duration, 0xff, 0),
							RemoveModifier.getInstance()));
					removeBallSprites(((DeadBall) cell.ball).ball);
					cell.ball = null;
				} else {
					// A live ball flashes toward white for 0.3 s and is then removed. The flash
					// and score clouds all start after the same 0.3 s delay.
					cell.ball.sprite.setModifier(new SequenceModifier(new ColorModifier(0.3f, true, 0, 0x46, 0, 0x46, 0, 0x46),
							RemoveModifier.getInstance()));
					if (cell.ball instanceof SurpriseBall) {
						cell.ball.rightTraceSprite.isDeleted = true;
						cell.ball.leftTraceSprite.isDeleted = true;
						cell.ball.verticalTraceSprite.isDeleted = true;
						createSurprizeEffect(cell, 0.3f);
						// A burned surprise ball may leave a new ball in its cell, hidden until
						// the flash ends; otherwise the cell is emptied.
						final Class<?> ballType = generateRandomBallTypeForSurprise();
						if (ballType != null) {
							generateBall(ballType, cell, null);
							final Sprite newSprite = cell.ball.sprite;
							newSprite.isVisible = false;
							newSprite.setModifier(new SequenceModifier(new PauseModifier(0.3f), VisiblityModifier.getInstance()));
						} else
							cell.ball = null;
					} else {
						createBurningEffect(cell, 0.3f);
						cell.ball = null;
					}
				}
			}

		for (Combo combo : combos)
			if (combo.score > 0)
				createScoreCloud(combo, 0.3f);

		for (int row = 0; row < ROWS_COUNT; row++) {
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				Cell cell = cells[row][column];
				if (cell != null)
					cell.combos.clear();
			}
		}

		// The cells' combo lists are cleared above, so the next burn starts with nothing marked.
		return burnedBallsCount > 0;
	}

	/**
	 * Burning sounds use a volume of 0.1 + 0.1 per ball, capped at 1; for example, five balls give
	 * 0.6 and nine or more give 1. Dead balls use a separate, half-volume sound.
	 */
	private void createSoundsForBurning() {
		int burnedBallsCount = 0;
		int burnedDeadBallsCount = 0;
		for (int row = 0; row < ROWS_COUNT; row++)
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				final Cell cell = cells[row][column];
				if (cell != null && !cell.combos.isEmpty()) {
					if (cell.ball instanceof DeadBall)
						burnedDeadBallsCount++;
					else
						burnedBallsCount++;
				}
			}

		if (burnedBallsCount > 0) {
			final float volume = Math.min(1f, 0.1f + burnedBallsCount * 0.1f);
			soundManager.play(soundBallBurning, volume, SoundManager.PRIORITY_NORMAL);
		}
		if (burnedDeadBallsCount > 0) {
			final float volume = 0.5f * Math.min(1f, 0.1f + burnedDeadBallsCount * 0.1f);
			soundManager.play(soundBallBurningDead, volume, SoundManager.PRIORITY_NORMAL);
		}
	}

	/**
	 * A queued ball appears the next time USER_INPUT finds room on the board, or earlier during an
	 * ongoing refill.
	 */
	public void queueBall(Class<?> ballClass) {
		ballsQueue.add(ballClass);
	}

	public void changeScore(int scoreDelta, float preDuration) {
		// In Meditation mode the score is set to the delta, not added to.
		final int newScore = mode != Constants.MODE_MEDITATION ? overallScore + scoreDelta : scoreDelta;
		// The score label counts from the old to the new score over 0.9 s after the delta label
		// has appeared. The delta label fades in, then counts down to 0 while fading out.
		overallScoreSprite.setModifier(new SequenceModifier(new PauseModifier(0.4f + preDuration), new ScoreIncreaseModifier(0.9f, overallScore, newScore)));
		overallScore = newScore;
		deltaScoreSprite.setValue(scoreDelta);
		deltaScoreSprite.isVisible = false;
		deltaScoreSprite.setModifier(new SequenceModifier(new PauseModifier(preDuration), VisiblityModifier.getInstance(), new AlphaModifier(0.28f, 0,
				0xfe), new PauseModifier(0.120000005f), new ParallelModifier(new AlphaModifier(0.9f, 0xfe, 0), new ScoreIncreaseModifier(0.9f, scoreDelta, 0)),
				InvisiblityModifier.getInstance()));
	}

	public void changeEnergy(float energyDelta) {
		// Meditation mode has no energy bar, so it must return before overallEnergyBar is used.
		if (mode == Constants.MODE_MEDITATION)
			return;
		// Energy is capped at 1 with no floor. The flash strength k is |delta| / 0.04, capped at
		// 1; a 0.05 swap gives k = 1, while a Survival tick of 1/3000 gives about 0.008, which
		// rounds to no visible change.
		final float energyDeltaAbs = Math.abs(energyDelta);
		overallEnergy = Math.min(1, overallEnergy + energyDelta);
		overallEnergyBar.setProgress(overallEnergy);
		// Gains brighten the bar additively up to between 0x9b and 0xff and back; losses darken it
		// to as low as 0x9b and back. Both pulses last longer as k grows.
		final float k = Math.min(1, energyDeltaAbs / 0.04f);
		if (energyDelta > 0) {
			overallEnergyBar.setColor(0xffffffff);
			final int brightness = 0x9b + (int) (0x64 * k);
			overallEnergyBar.setModifier(new SequenceModifier(new ColorModifier(0.1f + 0.1f * k, true, 0, brightness, 0, brightness, 0, brightness),
					new ColorModifier(0.2f + 0.2f * k, true, brightness, 0, brightness, 0, brightness, 0)));
		} else {
			final int brightness = 0xff - (int) (0x64 * k);
			overallEnergyBar.setAdditiveColor(0xff000000);
			overallEnergyBar.setModifier(new SequenceModifier(new ColorModifier(0.1f + 0.1f * k, false, 0xff, brightness, 0xff, brightness, 0xff, brightness),
					new ColorModifier(0.2f + 0.2f * k, false, brightness, 0xff, brightness, 0xff, brightness, 0xff)));
		}
	}

	/**
	 * The score cloud sits at the integer average of the combo's cell centres. It uses a paler,
	 * brighter version of the combo's color, over a darker flash of the same hue.
	 */
	private void createScoreCloud(Combo combo, float preDuration) {
		final int cellsCount = combo.cells.length;
		final LabelSprite sprite = new LabelSprite(Resources.scoreFontBitmaps, (char) 0, (char) 0);
		sprite.setFilterBitmap(true);
		sprite.setValue(combo.score);
		int x = 0;
		int y = 0;
		for (final Cell cell : combo.cells) {
			x += getCellCenterX(cell);
			y += getCellCenterY(cell);
		}
		x /= cellsCount;
		y /= cellsCount;
		sprite.setPosition(x, y);
		sprite.isVisible = false;
		float[] hsv = new float[] { 0, 0, 0 };
		Color.colorToHSV(combo.rgb, hsv);
		hsv[1] *= 0.6f;
		hsv[2] *= 1.5f;
		sprite.setColor(Color.HSVToColor(hsv));
		// The cloud's size factor is 0.5 * log10(score) clamped to 1 to 2. Scores up to 10 give
		// 0.5 and scores of 100 or more give 1; 50 gives 0.85 and a 1.224 s animation.
		final float k = 0.5f * Math.max(1f, Math.min(2f, (float) Math.log10(combo.score)));
		final float duration = 1.2f * (1.2f * k);
		sprite.setModifier(new SequenceModifier(new PauseModifier(preDuration), VisiblityModifier.getInstance(), new ParallelModifier(new AlphaModifier(0.3f
				* duration, 0, 0xff), new ScaleModifier(0.4f * duration, 0.6f * k, 0.9f * k)), new ScaleModifier(0.3f * duration, 0.9f * k, 1.0f * k),
				new ParallelModifier(new AlphaModifier(0.3f * duration, 0xff, 0), new ScaleModifier(0.3f * duration, 1.0f * k, 0.3f * k)),
				RemoveModifier.getInstance()));

		Sprite border = new Sprite(Resources.flash1Bitmap, true);
		border.setPosition(x, y);
		Color.colorToHSV(combo.rgb, hsv);
		hsv[1] *= 0.8f;
		hsv[2] *= 0.4f;
		border.setColor(Color.HSVToColor(hsv));
		border.isVisible = false;
		border.setModifier(new SequenceModifier(new PauseModifier(preDuration), VisiblityModifier.getInstance(), new ParallelModifier(new AlphaModifier(0.5f
				* duration, 0, 200), new ScaleModifier(0.5f * duration, 0.8f * k, 1.2f * k)), new ParallelModifier(new AlphaModifier(0.5f * duration, 200, 0),
				new ScaleModifier(0.5f * duration, 1.2f * k, 1.6f * k)), RemoveModifier.getInstance()));
		addSprite(SCORE_LAYER, border);
		addSprite(SCORE_LAYER, sprite);
	}

	/**
	 * The burning effect is a flash in the ball's color lasting 1.3 to 1.6 s on the lowest layer,
	 * plus a brief white flash for 30% of that time above the balls. The ball's trace sprites go
	 * now; its main sprite is removed by the caller's modifier.
	 */
	private void createBurningEffect(Cell cell, float preDuration) {
		final Ball ball = cell.ball;
		final float duration = 1.3f + 0.3f * random.nextFloat();
		final Sprite sprite0 = new Sprite(Resources.flash2Bitmap, true);
		sprite0.setPosition(getCellCenterX(cell), getCellCenterY(cell));
		addSprite(BURNING_EFFECTS_LAYER, sprite0);
		sprite0.setColor(ball.getRgb());
		sprite0.isVisible = false;
		sprite0.setModifier(new SequenceModifier(new PauseModifier(preDuration), VisiblityModifier.getInstance(), new ParallelModifier(
				new AlphaModifier(duration, 300, 0), new ScaleModifier(duration, 0.4f, 1.1f)), RemoveModifier.getInstance()));

		final Sprite sprite = new Sprite(Resources.flash3Bitmap, true);
		sprite.setPosition(getCellCenterX(cell), getCellCenterY(cell));
		sprite.isVisible = false;
		addSprite(EFFECTS_LAYER, sprite);
		final float DURATION_RATIO = 0.3f;
		sprite.setModifier(new SequenceModifier(new PauseModifier(preDuration), VisiblityModifier.getInstance(), new ParallelModifier(new AlphaModifier(
				DURATION_RATIO * duration, 320, 0), new ScaleModifier(DURATION_RATIO * duration, 1, 1.2f)), RemoveModifier.getInstance()));

		ball.rightTraceSprite.isDeleted = true;
		ball.leftTraceSprite.isDeleted = true;
		ball.verticalTraceSprite.isDeleted = true;
	}

	/**
	 * The surprise effect is two flashes on the effects layer after the same pre-delay; it does
	 * not touch the ball's sprites.
	 */
	private void createSurprizeEffect(Cell cell, float preDuration) {
		final Sprite sprite0 = new Sprite(Resources.flash2Bitmap, true);
		sprite0.setPosition(getCellCenterX(cell), getCellCenterY(cell));
		addSprite(EFFECTS_LAYER, sprite0);
		sprite0.isVisible = false;
		sprite0.setModifier(new SequenceModifier(new PauseModifier(preDuration), VisiblityModifier.getInstance(), new ParallelModifier(new AlphaModifier(1,
				300, 0), new ScaleModifier(1, 0.5f, 1.5f)), RemoveModifier.getInstance()));

		final Sprite sprite = new Sprite(Resources.flash3Bitmap, true);
		sprite.setPosition(getCellCenterX(cell), getCellCenterY(cell));
		sprite.isVisible = false;
		addSprite(EFFECTS_LAYER, sprite);
		sprite.setModifier(new SequenceModifier(new PauseModifier(preDuration), VisiblityModifier.getInstance(), new ParallelModifier(new AlphaModifier(
				0.5f, 320, 0), new ScaleModifier(0.5f, 1, 1.2f)), RemoveModifier.getInstance()));
	}

	public Cell getLeftCell(Cell cell) {
		return getCellAt(cell.row, cell.column - 1);
	}

	/**
	 * Even rows sit half a cell to the right of odd rows. From an even row the upper and lower
	 * neighbours are at columns c and c + 1, and from an odd row at c - 1 and c.
	 */
	public Cell getUpLeftCell(final Cell cell) {
		return getCellAt(cell.row - 1, cell.column - (cell.row % 2 == 0 ? 0 : 1));
	}

	public Cell getUpRightCell(final Cell cell) {
		return getCellAt(cell.row - 1, cell.column + (cell.row % 2 == 0 ? 1 : 0));
	}

	public Cell getRightCell(final Cell cell) {
		return getCellAt(cell.row, cell.column + 1);
	}

	/**
	 * For example, (0, 3) on an even row has down-left (1, 3) and down-right (1, 4), while (1, 3)
	 * on an odd row has down-left (2, 2) and down-right (2, 3).
	 */
	public Cell getDownRightCell(Cell cell) {
		return getCellAt(cell.row + 1, cell.column + (cell.row % 2 == 0 ? 1 : 0));
	}

	public Cell getDownLeftCell(Cell cell) {
		return getCellAt(cell.row + 1, cell.column - (cell.row % 2 == 0 ? 0 : 1));
	}

	/**
	 * Directions 0 to 5 are left, up-left, up-right, right, down-right and down-left, so d and (d
	 * + 3) % 6 are opposite. Any other value gives null.
	 */
	public Cell getCellNeighbour(Cell cell, int direction) {
		Cell result = null;
		switch (direction) {
		case 0:
			result = getLeftCell(cell);
		break;
		case 1:
			result = getUpLeftCell(cell);
		break;
		case 2:
			result = getUpRightCell(cell);
		break;
		case 3:
			result = getRightCell(cell);
		break;
		case 4:
			result = getDownRightCell(cell);
		break;
		case 5:
			result = getDownLeftCell(cell);
		break;
		}

		return result;
	}

	/**
	 * The list always has six entries in direction order, nulls included, so an index can be used
	 * as a direction.
	 */
	public ArrayList<Cell> getCellNeighbours(Cell cell) {
		final ArrayList<Cell> result = new ArrayList<Cell>(6);
		result.add(getLeftCell(cell));
		result.add(getUpLeftCell(cell));
		result.add(getUpRightCell(cell));
		result.add(getRightCell(cell));
		result.add(getDownRightCell(cell));
		result.add(getDownLeftCell(cell));

		return result;
	}

	/**
	 * getCellAt returns null both outside the grid and at holes, so callers need only one null
	 * check.
	 */
	public Cell getCellAt(final int row, final int column) {
		return row >= 0 && row < ROWS_COUNT && column >= 0 && column < COLUMNS_COUNT ? cells[row][column] : null;
	}

	/**
	 * For example, at density 1, row 0 column 3 is at 3 * 36 + 36 + 18 - 2 = 160, while row 1
	 * columns 3 and 4 are at 142 and 178, half a cell either side.
	 */
	public static int getCellCenterX(Cell cell) {
		return (int) ((cell.column * CELL_WIDTH + (cell.row % 2 == 0 ? CELL_WIDTH : CELL_WIDTH / 2) + CELL_WIDTH / 2 - 2) * screenDensity);
	}

	/**
	 * Rows are CELL_HEIGHT apart after density scaling, below fieldVerticalOffset. For example,
	 * row 2 at density 1.5 with an offset of 40 is at 133.
	 */
	public static int getCellCenterY(Cell cell) {
		return (int) (cell.row * CELL_HEIGHT * screenDensity+fieldVerticalOffset);
	}

	/**
	 * These overloads take a bare position so lightning beams can be placed where no Cell exists.
	 */
	public static int getCellCenterX(int row, int column) {
		return (int) ((column * CELL_WIDTH + (row % 2 == 0 ? CELL_WIDTH : CELL_WIDTH / 2) + CELL_WIDTH / 2 - 2) * screenDensity);
	}

	public static int getCellCenterY(int row, int column) {
		return (int) (row * CELL_HEIGHT * screenDensity+fieldVerticalOffset);
	}

	/**
	 * Dead balls count as balls here, so they count toward the minBallsCount and maxBallsCount
	 * limits.
	 */
	public int getBallsCount() {
		int result = 0;
		for (int row = 0; row < ROWS_COUNT; row++)
			for (int column = 0; column < COLUMNS_COUNT; column++) {
				Cell cell = cells[row][column];
				if (cell != null && cell.ball != null)
					result++;
			}
		return result;
	}
}
