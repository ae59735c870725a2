package com.velvelia.respectrum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves to a test: media info for the app's raw sounds (a device
 * reads it from the files), the splash's loading for screens started on their own, the game's
 * surface and the passing of time.
 */
final class Host {
	private Host() {
	}

	static void install() {
		// Long enough that no looped track comes to its end while a test runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
	}

	/** What the splash does before any other screen shows. */
	static void installWithResources() {
		install();
		Resources.loadAllResources(RuntimeEnvironment.getApplication());
	}

	/** Lets the main looper, and the game time with it, run on for the given milliseconds. */
	static void idle(long millis) {
		// Time passes in steps of min(50, millis) each, with a 2 ms real sleep so the game thread
		// gets its turns. idle(0) still makes one step, and idle(120) advances 150 ms.
		long t = 0;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis)));
			sleep(2);
			t += 50;
		} while (t < millis);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static Intent gameIntent(int world, int level, int mode) {
		return new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra(GameActivity.EXTRA_WORLD_NUMBER, world)
				.putExtra(GameActivity.EXTRA_LEVEL_NUMBER, level)
				.putExtra(GameActivity.EXTRA_MODE, mode);
	}

	/** The game's surface, as the window manager creates it on a device. */
	static SurfaceView createSurface(GameActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof SurfaceView) {
				SurfaceView surfaceView = (SurfaceView) child;
				// Every registered callback hears of the creation, as on a device.
				for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
					callback.surfaceCreated(surfaceView.getHolder());
				}
				return surfaceView;
			}
		}
		throw new AssertionError("no game surface");
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** A private field of the app's, for a test to wait on or check. */
	@SuppressWarnings("unchecked")
	static <T> T field(Class<?> owner, Object target, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			// The field is private to the app's class.
			field.setAccessible(true);
			return (T) field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static GameScene.GameState state(GameScene scene) {
		// gameState is read under the scene's lock, which the tests' board changes also take.
		synchronized (scene) {
			return field(GameScene.class, scene, "gameState");
		}
	}

	/** Runs game time until the condition holds, as the game thread gets its turns. */
	static void waitFor(String what, BooleanSupplier condition) {
		// This waits at most 600 × 100 ms, or 60 s of looper time.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			idle(100);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** The dialog shown after the given one, once the game has asked for it. */
	static Dialog nextDialog(Dialog previous) {
		// A dialog still showing from before does not count; it must be a different one that is
		// showing.
		waitFor("a new dialog", () -> latestDialog() != previous && latestDialog().isShowing());
		return latestDialog();
	}

	/** Runs game time until the scene waits for the player. */
	static void settle(GameScene scene) {
		waitFor("the board settles", () -> state(scene) == GameScene.GameState.USER_INPUT);
	}
}
