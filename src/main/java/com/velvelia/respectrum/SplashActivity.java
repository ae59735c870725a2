/*
 * Shows a splash screen while all game resources load on a background thread, then replaces itself
 * with the menu. A timer task ticks every 200 ms and leaves once 2000 ms have passed or the user
 * has tapped or pressed back, but never before loading has finished. On a screen whose width is
 * neither 320 nor 480 pixels, a dialog closes the activity instead.
 */
package com.velvelia.respectrum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.velvelia.respectrum.free.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	private static final String TAG = "SplashActivity";
	private static final int SPLASH_DURATION = 2000;
	/**
	 * Set on the UI thread and read on the timer thread, hence volatile; resourcesLoaded is
	 * likewise written by the loader thread.
	 */
	private volatile boolean mustContinue;
	private volatile boolean resourcesLoaded;
	private final Timer timer = new Timer();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (metrics.widthPixels == 320 || metrics.widthPixels == 480) {
			setContentView(R.layout.splash);
		} else {
			String message = getString(R.string.unsupported_screen, metrics.widthPixels, metrics.heightPixels);
			new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(
					"Ok", 
					new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	finish();
                        }
                    })
				.show();
			// Returning here skips both the loading and the timer, and onDestroy still cancels the
			// unused timer.
			return;
		}
		
		new Thread(new Runnable() {
			public void run() {
				long time = SystemClock.uptimeMillis();
				Resources.loadAllResources(SplashActivity.this.getBaseContext());
				Log.d(TAG, "Resources were loaded in " + (SystemClock.uptimeMillis() - time) + " ms");
				resourcesLoaded = true;
			}
		}).start();

		timer.schedule(
				new TimerTask() {
					private int duration;
					@Override
					public void run() {
						// Time is counted in ticks, not read from a clock: ten ticks of 200 ms
						// reach SPLASH_DURATION.
						duration += 200;
						if ((duration >= SPLASH_DURATION || mustContinue) && resourcesLoaded) {
							// Cancelling the task first keeps leaveSplash from running again on a
							// later tick.
							this.cancel();
							leaveSplash();
						}
					}
				},
				200, 200);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private void leaveSplash() {
        finish();
        startActivity(new Intent(this, MenuActivity.class));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mustContinue = true;
		}
		// Every touch is consumed, and only ACTION_DOWN asks to leave early.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does not close the splash; it only asks to skip the rest of the wait.
			mustContinue = true;
			rv = true;
		} else {
			rv = super.onKeyDown(keyCode, event);
		}
		return rv;
	}
	
}
