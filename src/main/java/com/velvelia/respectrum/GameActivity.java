/*
 * Runs one level of a world: reads world, level and mode from the launching intent, builds the
 * level object by reflection, and feeds a GameScene with the world's level file text, the
 * background bitmap and an overlay. A GameThread attached to a SurfaceView steps and draws that
 * scene and receives its touches. Four dialogs (start, pause, game over, level complete) gate
 * play, and isPaused records whether one is up. Game over and level complete come back through the
 * public process methods, which show their dialog and store the best score or the completion flag
 * in preferences. Restart finishes with RESULT_RESTART and the launching intent marked restarted,
 * which onCreate reads to skip the start dialog.
 */
package com.velvelia.respectrum;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.velvelia.respectrum.free.R;
import com.velvelia.respectrum.levels.Level;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;

/**
 * The activity that runs a single level of a world.
 * 
 */
public class GameActivity extends BaseActivity {
	/**
	 * Kept so onDestroy can recycle it once the game thread has stopped; its width and height also
	 * size the surface view.
	 */
	private Bitmap backgroundBitmap;

	/**
	 * Created and started in onCreate, stopped and joined in onDestroy.
	 */
	private GameThread gameThread;
	
	private GameScene gameScene;

	private SurfaceView surfaceView;
	
	/**
	 * True while a game dialog is up; set whenever a dialog is created or prepared, and cleared
	 * only by the actions that resume the scene.
	 */
	private boolean isPaused;
	
	private int worldNumber;
	private int levelNumber;
	private int mode;
	/**
	 * Stays null if reflection fails, since the exception is only printed.
	 */
	private Level level;
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_START = 0;
	private static final int DIALOG_PAUSE = 1;
	private static final int DIALOG_GAME_OVER = 2;
	private static final int DIALOG_LEVEL_COMPLETE = 3;
	
	public static final String EXTRA_WORLD_NUMBER = "WORLD_NUMBER";
	public static final String EXTRA_LEVEL_NUMBER = "LEVEL_NUMBER";
	public static final String EXTRA_MODE = "MODE";
	public static final String EXTRA_IS_RESTARTED = "IS_RESTARTED";
	
	/**
	 * One above RESULT_FIRST_USER, so it never equals RESULT_OK or RESULT_CANCELED.
	 */
	public static final int RESULT_RESTART = RESULT_FIRST_USER + 1;
	
	public static final String TAG = "GameActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras; a missing key reads as 0.
		worldNumber = bundle.getInt(EXTRA_WORLD_NUMBER);
		levelNumber = bundle.getInt(EXTRA_LEVEL_NUMBER);
		mode = bundle.getInt(EXTRA_MODE);
		
		setMusicResourceId(Resources.getAmbientMusicResId(worldNumber));
		
		// worldNumber indexes WORLD_NAMES, LEVEL_CLASSES and the bitmap tables, so it must be in
		// range.
		String worldName = Constants.WORLD_NAMES[worldNumber];
		boolean isLevelComplete = preferences.isLevelComplete(worldName, levelNumber);
		
		level = null;
		try {
			// getConstructor finds only a public no-argument constructor, so every level class
			// needs one.
			Constructor<?> ctor = Constants.LEVEL_CLASSES[worldNumber][levelNumber].getConstructor();
			level = (Level)ctor.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.overlay); 
		Overlay overlay = new Overlay(this, (RelativeLayout) findViewById(R.id.overlay_layout));
		
		backgroundBitmap = Resources.getBackgroundBitmap(worldNumber);
		
		gameScene = new GameScene(mode, getLevelFileContent(worldNumber), level,
				backgroundBitmap, overlay, this, isLevelComplete);
		
		surfaceView = new SurfaceView(this);
		// The surface is sized exactly to the background bitmap.
		addContentView(surfaceView, new ViewGroup.LayoutParams(backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight()));
		// The overlay was set as content before the surface view was added, so it is raised to
		// stay drawn above it.
		findViewById(R.id.overlay_layout).bringToFront();
		
		gameThread = new GameThread(surfaceView.getHolder(), gameScene);
		// The thread only steps and draws while it holds a surface, which these callbacks report.
		surfaceView.getHolder().addCallback(gameThread);
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are queued for the game thread instead of being handled on the UI
				// thread; returning true keeps the rest of the gesture coming here.
				gameThread.onTouchEvent(event);
				return true;
			}
		});
		gameThread.start();
		
		// One ad view is shared by every dialog; GameDialog detaches it from its old parent and
		// adds it to each dialog it builds.
		dialogsSharedAdView = new AdView(this);
		dialogsSharedAdView.setKeywords(Constants.adKeywords);
		// A fresh launch shows the start dialog and waits for Start; a restart resumes the scene
		// at once.
		if (!bundle.getBoolean(EXTRA_IS_RESTARTED, false)) {
			showDialog(DIALOG_START);
		} else {
			gameScene.resume();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// onCreateDialog runs only the first time an id is shown, so onPrepareDialog sets the flag
		// again for cached dialogs.
		isPaused = true;
		
		switch (id) {
		case DIALOG_START:
			dialog = createDialogStart();
			break;
		case DIALOG_PAUSE:
			dialog = createDialogPause();
			break;
		case DIALOG_GAME_OVER:
			dialog = createDialogGameOver();
			break;
		case DIALOG_LEVEL_COMPLETE:
			dialog = createDialogLevelComplete();
			break;
		}
		
		// An unknown id yields null, which is returned without styling.
		if (dialog != null) {
			ViewGroup layout = (ViewGroup) dialog.findViewById(R.id.layout);
			Resources.applyTypeface(layout, Resources.typeface);
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// A dialog shown again from the cache is a pause as well.
		isPaused = true;
	}
	
	/**
	 * Create a start dialog or level info.
	 * 
	 * @return created dialog
	 */
	private Dialog createDialogStart() {
		final GameDialog dialog = new GameDialog(this, R.layout.dialog_start);
		dialog.setTitle(R.string.dialog_start_caption);
		setLevelImage(dialog);
		
		// Adventure is the only mode with a target score, so the target line is shown only there. In
		// other modes the view keeps its layout visibility.
		if (mode == Constants.MODE_ADVENTURE) {
			TextView targetScoreText = (TextView) dialog.findViewById(R.id.target_score_text);
			String targetScoreString = getString(R.string.dialog_level_info_target) +
					String.format("<br/><b>%d</b>", level.targetScore);
			targetScoreText.setText(Html.fromHtml(targetScoreString));
			targetScoreText.setVisibility(View.VISIBLE);
		}
		
		addComboImages(dialog);

		// Cancelling the start dialog leaves the level just like Quit.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		Button rightButton = dialog.getRightButton();
		rightButton.setText(R.string.dialog_start_quit);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		Button leftButton = dialog.getLeftButton();
		leftButton.setText(R.string.dialog_start_start);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = false;
				dialog.dismiss();
				gameScene.resume();
				// A new ad is requested once play begins.
				dialogsSharedAdView.requestFreshAd();
			}
		});
		
		return dialog;
	}
	
	/**
	 * Create a pause dialog.
	 * 
	 * @return created dialog
	 */
	private Dialog createDialogPause() {
		final GameDialog dialog = new GameDialog(this, R.layout.dialog_pause);
		dialog.setTitle(R.string.dialog_pause_caption);
		setLevelImage(dialog);
		
		if (mode == Constants.MODE_ADVENTURE) {
			TextView targetScoreText = (TextView) dialog.findViewById(R.id.target_score_text);
			String targetScoreString = getString(R.string.dialog_level_info_target) +
					String.format("<br/><b>%d</b>", level.targetScore);
			targetScoreText.setText(Html.fromHtml(targetScoreString));
			targetScoreText.setVisibility(View.VISIBLE);
		}
		
		addComboImages(dialog);

		// Cancelling the pause dialog resumes play like Resume.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isPaused = false;
				gameScene.resume();
			}
		});
		
		Button rightButton = dialog.getRightButton();
		rightButton.setText(R.string.dialog_pause_finish);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finish ends the run through processGameOver, which shows the game over dialog
				// and saves a higher score.
				dialog.dismiss();
				processGameOver();
			}
		});
		
		Button leftButton = dialog.getLeftButton();
		leftButton.setText(R.string.dialog_pause_resume);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = false;
				dialog.dismiss();
				gameScene.resume();
			}
		});
		
		return dialog;
	}
	
	/**
	 * Overlay level image from bitmaps.
	 * 
	 * @param dialog dialog to overlay level image on
	 */
	private void setLevelImage(Dialog dialog) {
		BitmapDrawable aquarelDrawable = new BitmapDrawable(getResources(),
				Resources.levelDigitAquarelBitmaps[worldNumber][levelNumber]);
		BitmapDrawable pencilDrawable = new BitmapDrawable(getResources(),
				Resources.levelDigitPencilBitmaps[levelNumber]);
		// LayerDrawable draws the first layer at the bottom, so the pencil digit for the level
		// lies over the aquarel image for this world and level.
		LayerDrawable layers = new LayerDrawable(new Drawable[] { aquarelDrawable, pencilDrawable });
		
		ImageView captionImageView = (ImageView) dialog.findViewById(R.id.level_image);
		captionImageView.setImageDrawable(layers);
	}
	
	/**
	 * Add combo images which can be used in this level.
	 * 
	 * @param dialog dialog to add combo images to
	 */
	private void addComboImages(Dialog dialog) {
		// One image is added per enabled combo, in a fixed order; line combos use the 3 image when
		// lineComboMinLength is 3 and the 4 image for any other value, so 5 also shows the 4
		// image.
		LinearLayout combosLayout = (LinearLayout)dialog.findViewById(R.id.combos_layout);
		if (level.ascendingLineCombo) {
			if (level.lineComboMinLength == 3) {
				addComboImage(combosLayout, Resources.comboAscLine3Bitmap);
			} else {
				addComboImage(combosLayout, Resources.comboAscLine4Bitmap);
			}
		}
		if (level.horizontalLineCombo) {
			if (level.lineComboMinLength == 3) {
				addComboImage(combosLayout, Resources.comboHorizLine3Bitmap);
			} else {
				addComboImage(combosLayout, Resources.comboHorizLine4Bitmap);
			}
		}
		if (level.descendingLineCombo) {
			if (level.lineComboMinLength == 3) {
				addComboImage(combosLayout, Resources.comboDescLine3Bitmap);
			} else {
				addComboImage(combosLayout, Resources.comboDescLine4Bitmap);
			}
		}
		if (level.hexCombo) {
			addComboImage(combosLayout, Resources.comboHexBitmap);
		}
		if (level.upPyramidCombo) {
			addComboImage(combosLayout, Resources.comboUpPyramidBitmap);
		}
		if (level.downPyramidCombo) {
			addComboImage(combosLayout, Resources.comboDownPyramidBitmap);
		}
	}
	
	/**
	 * Add a combo image created from a bitmap.
	 * 
	 * @param combosLayout layout to add image to
	 * @param bitmap bitmap to create image
	 */
	private void addComboImage(LinearLayout combosLayout, Bitmap bitmap) {
		// A new view is built for each image every time a dialog is created.
		ImageView comboImageView = new ImageView(this);
		comboImageView.setImageBitmap(bitmap);
		combosLayout.addView(comboImageView);
	}
	
	/**
	 * Create a game over dialog showing the current and the best score.
	 * 
	 * @return created dialog
	 */
	private Dialog createDialogGameOver() {
		final GameDialog dialog = new GameDialog(this, R.layout.dialog_game_over);
		dialog.setTitle(R.string.dialog_game_over_caption);
		setLevelImage(dialog);
		
		TextView currentScoreText = (TextView) dialog.findViewById(R.id.current_score_text);
		// processGameOver calls showDialog before saving, and a first showDialog builds the dialog
		// at once, so this reads the previous best.
		int hiScore = preferences.getLevelScore(Constants.WORLD_NAMES[worldNumber], levelNumber, mode);
		String caption;
		// Strictly greater: with a score of 120 and a stored best of 100 the new-hiscore caption
		// shows both numbers; a tie of 100 uses the plain caption.
		if (gameScene.overallScore > hiScore) {
			caption = getString(R.string.dialog_game_over_new_hiscore,
					String.format("<br/><b>%d</b><br/>", gameScene.overallScore),
					String.format("<br/><b>%d</b>", hiScore));
		} else {
			caption = getString(R.string.dialog_game_over_score,
					String.format("<br/><b>%d</b><br/>", gameScene.overallScore),
					String.format("<br/><b>%d</b>", hiScore));
		}
		// The numbers were wrapped in HTML breaks and bold tags, so the text is rendered through
		// Html.fromHtml.
		currentScoreText.setText(Html.fromHtml(caption));
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		Button rightButton = dialog.getRightButton();
		rightButton.setText(R.string.dialog_game_over_quit);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		Button leftButton = dialog.getLeftButton();
		leftButton.setText(R.string.dialog_game_over_restart);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same intent goes back with EXTRA_IS_RESTARTED set to true, marked by
				// RESULT_RESTART.
				Intent restartIntent = getIntent();
				restartIntent.putExtra(EXTRA_IS_RESTARTED, true);
				setResult(RESULT_RESTART, restartIntent);
				finish();
			}
		});
		
		return dialog;
	}
	
	/**
	 * Create a dialog that is shown when the level is complete.
	 * 
	 * @return dialog
	 */
	private Dialog createDialogLevelComplete() {
		final GameDialog dialog = new GameDialog(this, R.layout.dialog_level_complete);
		dialog.setTitle(R.string.dialog_level_complete_caption);
		setLevelImage(dialog);
		
		// Cancelling this dialog continues play like Continue.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isPaused = false;
				gameScene.resume();
			}
		});
		
		Button rightButton = dialog.getRightButton();
		rightButton.setText(R.string.dialog_level_complete_finish);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processGameOver();
			}
		});
		
		Button leftButton = dialog.getLeftButton();
		leftButton.setText(R.string.dialog_level_complete_continue);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPaused = false;
				dialog.dismiss();
				gameScene.resume();
			}
		});
		
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back does not leave the level; it pauses the scene and shows the pause dialog, and
			// returning true consumes the key.
			gameScene.pause();
			showDialog(DIALOG_PAUSE);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// The scene is paused and destroyed, then finish blocks until the thread's loop ends, and
		// only then is the background bitmap recycled.
		gameScene.pause();
		gameScene.destroy();
		gameThread.finish();
		backgroundBitmap.recycle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// While inactive the loop sleeps in 500 ms steps instead of stepping or drawing.
		gameThread.setInactive(true);

		// When a dialog is already up the scene is left alone; otherwise play is paused and the
		// pause dialog waits for the player's return.
		if (!isPaused) {
			gameScene.pause();
			showDialog(DIALOG_PAUSE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		
		// This only wakes the loop; the scene stays paused until a dialog action resumes it.
		gameThread.setInactive(false);
	}
	
	@Override
	public void setSoundEnabled(boolean isSoundEnabled) {
		super.setSoundEnabled(isSoundEnabled);
		// Keeps the scene's sound in step with the checkbox in each dialog.
		gameScene.setSoundEnabled(isSoundEnabled);
	}
	
	/**
	 * Record scores and show game over dialog.
	 */
	public void processGameOver() {
		showDialog(DIALOG_GAME_OVER);
		int oldScore = preferences.getLevelScore(Constants.WORLD_NAMES[worldNumber], levelNumber, mode);
		if (gameScene.overallScore > oldScore) {
			preferences.setLevelScore(Constants.WORLD_NAMES[worldNumber],
					levelNumber, mode, gameScene.overallScore);
		}
	}
	
	/**
	 * Record result and show level complete dialog.
	 */
	public void processLevelComplete() {
		showDialog(DIALOG_LEVEL_COMPLETE);
		// Strictly greater than the target: with a target of 500, a score of 500 does not mark the
		// level complete, and the flag is never cleared here.
		if (gameScene.overallScore > level.targetScore) {
			preferences.setLevelComplete(Constants.WORLD_NAMES[worldNumber], levelNumber, true);
		}
	}
	
	private String getLevelFileContent(int worldNumber) {
		// The whole text of the world's level file under the assets levels folder is passed to the
		// scene.
		String name = "levels/" + Constants.WORLD_NAMES[worldNumber];
		final int BUFFER_SIZE = 1000;
		InputStreamReader reader = null;
		String content = null;
		
		try {
			char[] buffer = new char[BUFFER_SIZE];
			AssetManager assetManager = getAssets();
			reader = new InputStreamReader(assetManager.open(name));
			// The file is read to its end, BUFFER_SIZE (1000) chars at a time. If opening fails the
			// result is null.
			StringBuilder builder = new StringBuilder();
			int size;
			// Each read appends only the size chars it filled, not the whole buffer.
			while ((size = reader.read(buffer)) != -1)
				builder.append(buffer, 0, size);
			content = builder.toString();
		} catch (IOException e) {
			// On failure the content stays null and that null is returned.
			e.printStackTrace();
		} finally {
			// The reader is closed even when reading fails partway.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return content;
	}
}
