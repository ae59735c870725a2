/*
 * Drives SelectLevelActivity through Robolectric. It covers the mode gallery, the grid of level
 * images built one row per world, and which levels start a game and which show a locked toast. It
 * also checks the look of open and locked levels in each mode, how completing a level opens its
 * neighbours once the screen comes back, and the restart of a game that asks for it. setUp gives
 * each test a freshly set-up activity, and click is the shared probe for whether a level is open.
 */
package com.velvelia.respectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvelia.respectrum.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Level selection: modes, the hex grid, locked and open levels, starting and restarting. */
@RunWith(RobolectricTestRunner.class)
public class SelectLevelTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<SelectLevelActivity> controller;
	private SelectLevelActivity activity;

	@Before
	public void setUp() {
		Host.installWithResources();
		controller = Robolectric.buildActivity(SelectLevelActivity.class).setup();
		activity = controller.get();
	}

	private ImageView level(int world, int level) {
		// Child world of the levels layout is that world's row, and child level of that row is the
		// level's image.
		LinearLayout rows = activity.findViewById(R.id.levels_layout);
		return (ImageView) ((LinearLayout) rows.getChildAt(world)).getChildAt(level);
	}

	private void selectMode(int mode) {
		((Gallery) activity.findViewById(R.id.modes_gallery)).setSelection(mode);
		Host.idle(100);
	}

	/** Clicks the level and returns the game it starts, or null when it shows the locked toast. */
	private ShadowActivity.IntentForResult click(int world, int level) {
		ShadowToast.reset();
		level(world, level).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Exactly one of the two must happen, a started game or a toast, never both and never
		// neither.
		assertTrue(started != null ^ ShadowToast.getLatestToast() != null);
		return started;
	}

	private String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message_text)).getText().toString();
	}

	@Test
	public void gridHoldsALevelImageForEachLevelClassEvenRowsShifted() {
		LinearLayout rows = activity.findViewById(R.id.levels_layout);
		assertEquals(Constants.WORLDS_COUNT, rows.getChildCount());
		for (int world = 0; world < Constants.WORLDS_COUNT; world++) {
			int count = 0;
			for (Class<?> levelClass : Constants.LEVEL_CLASSES[world]) {
				// A null entry in a world's level classes gets no image, so the row's child count
				// is the number of non-null classes.
				count += levelClass == null ? 0 : 1;
			}
			LinearLayout row = (LinearLayout) rows.getChildAt(world);
			assertEquals(count, row.getChildCount());
			int margin = ((LinearLayout.LayoutParams) row.getLayoutParams()).leftMargin;
			// Worlds at even indexes have a positive left margin and odd ones have none, shifting
			// alternate rows into a hex grid.
			assertEquals(world % 2 == 0, margin > 0);
		}
	}

	@Test
	public void lockedLevelShowsTheToastOfTheMode() {
		// Level 1 of world 0 starts locked. Adventure mode gives it its own toast text, while
		// other modes share one.
		assertNull(click(0, 1));
		assertEquals(context.getString(R.string.select_level_closed_adventure), toastText());
		selectMode(Constants.MODE_SURVIVAL);
		assertNull(click(0, 1));
		assertEquals(context.getString(R.string.select_level_closed_other), toastText());
	}

	@Test
	public void openLevelIsDrawnByModeAndStartsTheGameWithItsExtras() {
		LayerDrawable image = (LayerDrawable) level(0, 0).getDrawable();
		// In adventure mode the open level's first layer is drawn at alpha 48 and the locked
		// level's second layer at 32. Switching to survival raises that same drawable's first
		// layer to 255.
		assertEquals(48, image.getDrawable(0).getAlpha());
		assertEquals(32, ((LayerDrawable) level(0, 1).getDrawable()).getDrawable(1).getAlpha());
		selectMode(Constants.MODE_SURVIVAL);
		assertEquals(255, image.getDrawable(0).getAlpha());
		ShadowActivity.IntentForResult started = click(0, 0);
		// The game is started for a result with GAME_REQUEST and carries the world, level and mode
		// as extras.
		assertEquals(SelectLevelActivity.GAME_REQUEST, started.requestCode);
		assertEquals(GameActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.intent.getIntExtra(GameActivity.EXTRA_WORLD_NUMBER, -1));
		assertEquals(0, started.intent.getIntExtra(GameActivity.EXTRA_LEVEL_NUMBER, -1));
		assertEquals(Constants.MODE_SURVIVAL, started.intent.getIntExtra(GameActivity.EXTRA_MODE, -1));
	}

	@Test
	public void levelCompletedOnAnOddRowOpensItsNeighboursWhenTheScreenShowsAgain() {
		assertNull(click(0, 1));
		activity.preferences.setLevelComplete("Orange", 1, true);
		// The activity is taken through pause, stop, restart and resume so the screen shows again
		// with the completion stored.
		controller.pause().stop().restart().resume();
		// After that, (0,1), (2,1) and (1,2) start games, while (0,2) and (2,2) stay locked.
		assertEquals(1, click(0, 1).intent.getIntExtra(GameActivity.EXTRA_LEVEL_NUMBER, -1));
		assertEquals(2, click(2, 1).intent.getIntExtra(GameActivity.EXTRA_WORLD_NUMBER, -1));
		assertNotNull(click(1, 2));
		assertNull(click(0, 2));
		assertNull(click(2, 2));
	}

	@Test
	public void levelCompletedOnAnEvenRowOpensItsNeighbours() {
		activity.preferences.setLevelComplete("Yellow", 2, true);
		controller.pause().stop().restart().resume();
		// Here (1,3), (3,3) and (2,1) open, while (1,1) and (3,1) stay locked. Level 2 of world 2
		// is now drawn at full alpha.
		assertNotNull(click(1, 3));
		assertNotNull(click(3, 3));
		assertNotNull(click(2, 1));
		assertNull(click(1, 1));
		assertNull(click(3, 1));
		assertEquals(255, ((LayerDrawable) level(2, 2).getDrawable()).getDrawable(0).getAlpha());
	}

	@Test
	public void gameAskingToRestartIsStartedAgainWithItsIntent() {
		ShadowActivity.IntentForResult started = click(0, 0);
		Intent restart = new Intent(started.intent).putExtra(GameActivity.EXTRA_IS_RESTARTED, true);
		// A RESULT_RESTART answer launches the game again with the returned intent, restart flag
		// included. A cancelled answer starts nothing.
		shadowOf(activity).receiveResult(started.intent, GameActivity.RESULT_RESTART, restart);
		ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SelectLevelActivity.GAME_REQUEST, again.requestCode);
		assertTrue(again.intent.getBooleanExtra(GameActivity.EXTRA_IS_RESTARTED, false));
		shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
