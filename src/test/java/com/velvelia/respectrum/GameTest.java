/*
 * Runs the real GameActivity with its game thread, as level selection starts it. start() ends any
 * earlier game, builds the activity and fires surfaceCreated on its SurfaceView, as a device
 * would. play() also presses Start. Tests then let the main looper and real time run through
 * Host.idle, waitFor, settle and nextDialog until the game reaches the state they need. Scene
 * fields are changed inside synchronized (scene), the lock that Host.state also takes, so the game
 * thread does not read them half-set. The games list lets tearDown pause, stop and destroy every
 * activity still open.
 */
package com.velvelia.respectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.balls.ColorBall;
import com.velvelia.respectrum.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The game as level selection starts it: its dialogs, play, pause, the end and Survival. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Controllers of the open games, ended in tearDown.
	 */
	private final List<ActivityController<GameActivity>> games = new ArrayList<>();
	/**
	 * Surface of the latest game; touch() dispatches its events to it.
	 */
	private SurfaceView surface;

	@Before
	public void setUp() {
		// Games are started without the splash, so its resource loading is done here.
		Host.installWithResources();
	}

	@After
	public void tearDown() {
		for (ActivityController<GameActivity> game : games) {
			// Each controller is still resumed after setup, so it is paused before it is stopped
			// and destroyed.
			game.pause().stop().destroy();
		}
		// Cleared so the @After call does not end games that start() has already ended.
		games.clear();
	}

	/** Starts the game; the one before it ends, as the player has left it. */
	private GameActivity start(Intent intent) {
		tearDown();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		games.add(controller);
		surface = Host.createSurface(controller.get());
		return controller.get();
	}

	/** Starts the level and presses Start in its start dialog. */
	private GameScene play(int world, int level, int mode) {
		start(Host.gameIntent(world, level, mode));
		// The start dialog's left button starts play.
		Host.latestDialog().findViewById(R.id.left_button).performClick();
		return GameScene.getInstance();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * The down and up events share downTime, while each event's time is the current uptime.
	 */
	private void touch(int action, long downTime, float x, float y) {
		surface.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void startDialogShowsLevelTargetAndCombosByMode() {
		// World 0, level 0 in Adventure: the start dialog shows the level image, a target
		// containing 2000 and four combo entries.
		GameActivity game = start(Host.gameIntent(0, 0, Constants.MODE_ADVENTURE));
		Dialog dialog = Host.latestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((ImageView) dialog.findViewById(R.id.level_image)).getDrawable() != null);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.target_score_text).getVisibility());
		assertTrue(text(dialog, R.id.target_score_text).contains("2000"));
		assertEquals(4, ((LinearLayout) dialog.findViewById(R.id.combos_layout)).getChildCount());
		// The right button leaves: the game finishes with RESULT_CANCELED.
		dialog.findViewById(R.id.right_button).performClick();
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(game).getResultCode());

		// In Survival the target is hidden and two combo entries show; cancelling the dialog also
		// finishes the game once posted work runs.
		game = start(Host.gameIntent(3, 3, Constants.MODE_SURVIVAL));
		dialog = Host.latestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.target_score_text).getVisibility());
		assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.combos_layout)).getChildCount());
		dialog.cancel();
		Host.idle(0);
		assertTrue(game.isFinishing());
	}

	@Test
	public void swipeThatMakesALineBurnsItAndScores() {
		// Every ball is removed with its sprites, and minBallsCount is set to 0; the final count
		// of 1 checks that no further balls appear.
		GameScene scene = play(0, 0, Constants.MODE_ADVENTURE);
		Host.settle(scene);
		synchronized (scene) {
			for (Cell[] row : scene.cells) {
				for (Cell cell : row) {
					if (cell != null && cell.ball != null) {
						scene.removeBallSprites(cell.ball);
						cell.ball = null;
					}
				}
			}
			scene.level.minBallsCount = 0;
			// Row 14 becomes red, red, green, red.
			BallColor[] colors = { BallColor.RED, BallColor.RED, BallColor.GREEN, BallColor.RED };
			for (int column = 0; column < colors.length; column++) {
				scene.generateBall(ColorBall.class, scene.cells[14][column], colors[column]);
			}
			// Score reset to 0, so a score above zero shows that the line has burnt.
			scene.overallScore = 0;
		}
		Cell from = scene.cells[14][3];
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, GameScene.getCellCenterX(from), GameScene.getCellCenterY(from));
		// Swiping left 40 px from [14][3] exchanges the red ball with the green one at [14][2],
		// giving three reds in a row.
		touch(MotionEvent.ACTION_UP, down, GameScene.getCellCenterX(from) - 40, GameScene.getCellCenterY(from));
		Host.waitFor("the line burns", () -> scene.overallScore > 0);
		Host.settle(scene);
		// Three cells at 5 each give 15, and only the green ball, now at [14][3], remains.
		assertEquals(15, scene.overallScore);
		assertEquals(1, scene.getBallsCount());
		assertEquals(BallColor.GREEN, scene.cells[14][3].ball.color);
	}

	/** The game with the test's own level files in its assets. */
	public static class OwnLevelsGame extends GameActivity {
		/**
		 * Set before the activity is built; getAssets returns it in place of the app's own assets.
		 */
		static AssetManager assets;

		@Override
		public AssetManager getAssets() {
			return assets;
		}
	}

	@Test
	public void levelFileIsReadToItsEnd() throws Exception {
		// The Red world's board drawn with wide gaps, over 1000 characters, with a hole at its end.
		StringBuilder level = new StringBuilder();
		for (int row = 0; row < GameScene.ROWS_COUNT; row++) {
			// Ten spaces between cells push the 15-row text past 1000 characters.
			String line = String.join("          ", Collections.nCopies(row % 2 == 0 ? 7 : 8, "o"));
			// On the last row (even, 7 cells) the final cell becomes a hole.
			level.append(row < GameScene.ROWS_COUNT - 1 ? line : line.substring(0, line.length() - 1) + "*").append('\n');
		}
		File apk = File.createTempFile("levels", ".zip");
		apk.deleteOnExit();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			// The text is packed as a zip entry assets/levels/Red, which ApkAssets then loads as
			// an apk.
			out.putNextEntry(new ZipEntry("assets/levels/Red"));
			out.write(level.toString().getBytes());
		}
		OwnLevelsGame.assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
		// setClass replaces the target class with OwnLevelsGame and keeps the world, level and
		// mode extras.
		Intent intent = Host.gameIntent(0, 0, Constants.MODE_ADVENTURE).setClass(RuntimeEnvironment.getApplication(), OwnLevelsGame.class);
		ActivityController<OwnLevelsGame> game = Robolectric.buildActivity(OwnLevelsGame.class, intent).setup();
		// Read before the game is destroyed.
		Cell[] lastRow = GameScene.getInstance().cells[GameScene.ROWS_COUNT - 1];
		game.pause().stop().destroy();
		// Cell 5 present and cell 6 a hole means the level text was read up to its last character.
		assertTrue(lastRow[5] != null && lastRow[6] == null);
	}

	@Test
	public void backPausesAndResumePlaysOn() {
		GameActivity game = start(Host.gameIntent(0, 0, Constants.MODE_ADVENTURE));
		Dialog startDialog = Host.latestDialog();
		startDialog.findViewById(R.id.left_button).performClick();
		GameScene scene = GameScene.getInstance();
		// Lets the game run for 1.5 s before back is pressed.
		Host.idle(1500);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog pause = Host.latestDialog();
		assertTrue(pause != startDialog && pause.isShowing());
		assertEquals(game.getString(R.string.dialog_pause_resume), text(pause, R.id.left_button));
		int balls = scene.getBallsCount();
		Host.idle(1000);
		// While the pause dialog is open, the ball count stays the same for a second.
		assertEquals(balls, scene.getBallsCount());
		pause.findViewById(R.id.left_button).performClick();
		assertFalse(pause.isShowing());
		final int paused = balls;
		// After Resume, the game goes on adding balls.
		Host.waitFor("play goes on", () -> scene.getBallsCount() > paused);

		// Pausing the activity, as when the player leaves the app, shows the pause dialog.
		games.get(0).pause();
		assertTrue(pause.isShowing());
		balls = scene.getBallsCount();
		games.get(0).resume();
		Host.idle(1000);
		// Resuming the activity does not resume play; the dialog stays open and the count does not
		// change.
		assertEquals(balls, scene.getBallsCount());
	}

	@Test
	public void gameOverShowsScoresSavesOnlyAHigherBestAndRestarts() {
		GameActivity game = start(Host.gameIntent(0, 0, Constants.MODE_ADVENTURE));
		// A stored best of 100 for Red, level 0.
		game.preferences.setLevelScore("Red", 0, Constants.MODE_ADVENTURE, 100);
		Host.latestDialog().findViewById(R.id.left_button).performClick();
		GameScene scene = GameScene.getInstance();
		Host.settle(scene);
		synchronized (scene) {
			scene.overallScore = 300;
			// Energy 0 ends the game with a score of 300.
			scene.overallEnergy = 0;
		}
		Dialog over = Host.nextDialog(Host.latestDialog());
		assertEquals(game.getString(R.string.dialog_game_over_caption), text(over, R.id.caption_text));
		String shown = text(over, R.id.current_score_text);
		// The message names both the new best, 300, and the old one, 100.
		assertTrue(shown, shown.startsWith("New best score:") && shown.contains("300") && shown.contains("100"));
		assertEquals(300, game.preferences.getLevelScore("Red", 0, Constants.MODE_ADVENTURE));

		// The left button restarts: RESULT_RESTART with EXTRA_IS_RESTARTED set in the result
		// intent.
		over.findViewById(R.id.left_button).performClick();
		assertTrue(game.isFinishing());
		assertEquals(GameActivity.RESULT_RESTART, shadowOf(game).getResultCode());
		Intent restart = shadowOf(game).getResultIntent();
		assertTrue(restart.getBooleanExtra(GameActivity.EXTRA_IS_RESTARTED, false));

		game = start(restart);
		scene = GameScene.getInstance();
		// A restarted game shows no new start dialog; the latest dialog is still the old game-over
		// one.
		assertTrue(Host.latestDialog() == over);
		Host.settle(scene);
		synchronized (scene) {
			scene.overallScore = 200;
			scene.overallEnergy = 0;
		}
		over = Host.nextDialog(over);
		assertTrue(text(over, R.id.current_score_text).startsWith("Your score:"));
		// A score of 200 is below the best, so the message reads Your score and 300 is kept.
		assertEquals(300, game.preferences.getLevelScore("Red", 0, Constants.MODE_ADVENTURE));
		// The right button leaves with RESULT_CANCELED.
		over.findViewById(R.id.right_button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(game).getResultCode());
		assertTrue(game.isFinishing());
	}

	@Test
	public void targetScoreShowsLevelCompleteAndSavesOnlyAboveTheTarget() {
		GameActivity game = start(Host.gameIntent(0, 0, Constants.MODE_ADVENTURE));
		Host.latestDialog().findViewById(R.id.left_button).performClick();
		GameScene scene = GameScene.getInstance();
		Host.settle(scene);
		synchronized (scene) {
			// A score exactly equal to the target shows Level complete, but the level is not saved
			// as complete.
			scene.overallScore = scene.level.targetScore;
		}
		Dialog complete = Host.nextDialog(Host.latestDialog());
		assertEquals(game.getString(R.string.dialog_level_complete_caption), text(complete, R.id.caption_text));
		assertFalse(game.preferences.isLevelComplete("Red", 0));
		// The left button closes the dialog, and no further dialog appears within the next half
		// second.
		complete.findViewById(R.id.left_button).performClick();
		assertFalse(complete.isShowing());
		Host.idle(500);
		assertTrue(Host.latestDialog() == complete);

		// Orange, level 0: a score one above the target saves the level as complete.
		scene = play(1, 0, Constants.MODE_ADVENTURE);
		game = games.get(0).get();
		Host.settle(scene);
		synchronized (scene) {
			scene.overallScore = scene.level.targetScore + 1;
		}
		complete = Host.nextDialog(complete);
		assertTrue(game.preferences.isLevelComplete("Orange", 0));
		// The complete dialog's right button leads to the game-over dialog.
		complete.findViewById(R.id.right_button).performClick();
		assertEquals(game.getString(R.string.dialog_game_over_caption), text(Host.nextDialog(complete), R.id.caption_text));
	}

	@Test
	public void survivalHasNoTargetAndDrainsEnergyWithTime() {
		GameScene scene = play(0, 0, Constants.MODE_SURVIVAL);
		Host.settle(scene);
		float energy = scene.overallEnergy;
		synchronized (scene) {
			// In Survival a score of a million ends nothing: the latest dialog, still the hidden
			// start dialog, stays closed.
			scene.overallScore = 1000000;
		}
		final float start = energy;
		// Energy must drop by more than 0.005 while time runs.
		Host.waitFor("energy drains", () -> scene.overallEnergy < start - 0.005f);
		assertTrue(Host.latestDialog().findViewById(R.id.level_image) != null && !Host.latestDialog().isShowing());

		GameScene adventure = play(0, 0, Constants.MODE_ADVENTURE);
		Host.settle(adventure);
		energy = adventure.overallEnergy;
		Host.idle(3000);
		// In Adventure, energy stays exactly the same over 3 s.
		assertEquals(energy, adventure.overallEnergy, 0f);
	}

	@Test
	public void soundCheckBoxInAGameDialogSwitchesMusicAndEffects() {
		GameActivity game = start(Host.gameIntent(0, 0, Constants.MODE_ADVENTURE));
		GameScene scene = GameScene.getInstance();
		// A play call returns a non-zero id while sound is on and 0 while it is off.
		int sound = scene.soundManager.load(R.raw.ball_burning);
		assertNotEquals(0, scene.soundManager.play(sound, 1, 1));
		// The start dialog's sound check box switches both the activity's sound flag and the
		// scene's sound effects; switching it back is saved in the preferences.
		CheckBox box = Host.latestDialog().findViewById(R.id.sound_check_box);
		assertTrue(box.isChecked());
		box.performClick();
		assertFalse(game.isSoundEnabled());
		assertEquals(0, scene.soundManager.play(sound, 1, 1));
		box.performClick();
		assertTrue(game.preferences.isSoundEnabled());
		assertNotEquals(0, scene.soundManager.play(sound, 1, 1));
	}
}
