/*
 * Drives the app's screens under Robolectric: a test builds an activity, clicks a view or sends a
 * key, then checks the screen it started, the dialog it showed or the sound state. setUp gives
 * every raw sound a long media duration so the menu music can play. Tests that build a screen
 * directly load the resources first, as the splash would. started() turns the intent an activity
 * last started into a live activity, and Host.sleep and Host.idle let real time and the main
 * looper run.
 */
package com.velvelia.respectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvelia.respectrum.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch, menu, About, How to play and the sound switch. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * The Robolectric application, used to find the launcher intent and to resolve string
	 * resources for comparison.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.install();
	}

	private Intent launcherIntent() {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/**
	 * Pops the next intent the activity started, asserts there is one, and builds the named
	 * activity class through setup. Intents come out in the order they were started, so each click
	 * must be followed by its own call.
	 */
	private Activity started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			// An unknown class name fails the test rather than throwing a checked exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void splashLoadsResourcesThenOpensMenu() {
		// Built from the launcher intent, so the splash starts as the launcher would start it.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
		// The application object must be the app's own Application class, not a plain one.
		assertEquals(Application.class, context.getClass());
		// Polls up to 100 times with 100 ms of real sleep each; idle(0) runs one zero-length
		// looper pass, so tasks already posted run without moving the clock.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Host.sleep(100);
			Host.idle(0);
		}
		assertTrue(splash.isFinishing());
		assertNotNull(Resources.typeface);
		assertNotNull(Resources.deadBallBitmap);
		// Index [5][3] only exists if the digit table has at least 6 rows of at least 4 bitmaps
		// each.
		assertNotNull(Resources.levelDigitAquarelBitmaps[5][3]);
		assertTrue(started(splash) instanceof MenuActivity);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void otherScreenWidthGetsMessageWhoseOkCloses() {
		// With the screen width set to 360 dp, the splash shows an alert whose message includes
		// that width.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("360"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the click run before the splash is checked.
		Host.idle(0);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		// The menu is built directly here, so the loading the splash does is done first.
		Resources.loadAllResources(context);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.play_button).performClick();
		assertTrue(started(menu) instanceof SelectLevelActivity);
		menu.findViewById(R.id.how_to_play_button).performClick();
		assertShows(started(menu), R.string.how_to_play, R.string.how_to_play_text);
		menu.findViewById(R.id.about_button).performClick();
		assertShows(started(menu), R.string.about, R.string.about_text);
	}

	/**
	 * Compares the screen's caption_text and text views with the given string resources.
	 */
	private void assertShows(Activity screen, int caption, int text) {
		assertEquals(context.getString(caption), ((TextView) screen.findViewById(R.id.caption_text)).getText().toString());
		assertEquals(context.getString(text), ((TextView) screen.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void backAsksToQuitNoStaysYesCloses() {
		Resources.loadAllResources(context);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// A true return means the menu took the back key itself and showed the quit dialog instead
		// of closing.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = Host.latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.dialog_quit_text),
				((TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.content_layout)).getChildAt(0)).getText().toString());
		// The left button answers No: the dialog closes and the menu stays.
		dialog.findViewById(R.id.left_button).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(menu.isFinishing());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back press opens a new dialog, whose right button (Yes) finishes the menu.
		Host.latestDialog().findViewById(R.id.right_button).performClick();
		assertTrue(menu.isFinishing());
	}

	/**
	 * Reads the private mediaPlayer field of BaseActivity through reflection.
	 */
	private static MediaPlayer music(BaseActivity activity) {
		return Host.field(BaseActivity.class, activity, "mediaPlayer");
	}

	@Test
	public void soundCheckBoxSwitchesSoundAndIsRemembered() {
		Resources.loadAllResources(context);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		CheckBox box = menu.findViewById(R.id.sound_check_box);
		assertTrue(box.isChecked());
		assertTrue(music(menu).isPlaying());
		box.performClick();
		assertFalse(menu.isSoundEnabled());
		// Waits up to 5 seconds, so the player need not stop at the very moment of the click.
		for (int i = 0; i < 50 && music(menu).isPlaying(); i++) {
			Host.sleep(100);
		}
		assertFalse(music(menu).isPlaying());
		// A newly built About screen shows sound off, so the switch is kept beyond the menu
		// activity.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertFalse(((CheckBox) about.findViewById(R.id.sound_check_box)).isChecked());
		about.findViewById(R.id.sound_check_box).performClick();
		assertTrue(about.isSoundEnabled());
		// Turning sound back on in About also holds for a How to play screen built afterwards.
		assertTrue(Robolectric.buildActivity(HowToPlayActivity.class).setup().get().isSoundEnabled());
	}
}
