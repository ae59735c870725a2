/*
 * Shows a two-mode gallery above a hex grid of level buttons and starts the game for the chosen
 * level. onCreate builds one ImageView per existing level, each a two-layer drawable of
 * watercolour and pencil images. onStart reloads completion flags from preferences, works out
 * which levels are opened and calls updateLevelImageViews to set the layer alphas. Changing the
 * gallery selection sets mode and repaints, because both the drawing of opened levels and the
 * locked-level message depend on it. A click on an opened level starts GameActivity for a result,
 * and a restart result relaunches it with the returned intent.
 */
package com.velvelia.respectrum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvelia.respectrum.free.R;

// levels are laid out as a hexagonal grid: even rows are shifted right by half a cell;
// a level is opened if it or any of its six neighbouring levels is completed
public class SelectLevelActivity extends UiActivity {

	/**
	 * Request code for GameActivity launches, checked again in onActivityResult.
	 */
	public static final int GAME_REQUEST = 0;
	
	/**
	 * Indexed [world][level] and refilled from preferences in onStart, which runs again whenever
	 * this screen returns from a game, so new completions show up.
	 */
	private final boolean[][] completedLevels = new boolean[Constants.WORLDS_COUNT][Constants.LEVELS_COUNT];
	/**
	 * Derived from completedLevels in onStart; both updateLevelImageViews and onLevelClick read
	 * it.
	 */
	private final boolean[][] openedLevels = new boolean[Constants.WORLDS_COUNT][Constants.LEVELS_COUNT];

	/**
	 * Cells without a level class stay null, so every loop over this array checks LEVEL_CLASSES
	 * first.
	 */
	private ImageView[][] levelImageViews;
	/**
	 * Holds the selected gallery position, which is passed to the game as EXTRA_MODE.
	 */
	private int mode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.select_level);
		
		String[] modeNames = new String[] { Constants.MODE_NAMES[Constants.MODE_ADVENTURE], Constants.MODE_NAMES[Constants.MODE_SURVIVAL] };
		
		Gallery modesGallery = (Gallery) findViewById(R.id.modes_gallery);
		ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(this, R.layout.modes_gallery_item, modeNames) {
			/* (non-Javadoc)
			 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new view is inflated on every call so the typeface can be applied to it.
				TextView textView = (TextView) getLayoutInflater().inflate(R.layout.modes_gallery_item, parent, false);
				textView.setText(getItem(position));
				Resources.applyTypeface(textView, Resources.typeface);
				
				return textView;
			}
		};
		modesGallery.setAdapter(arrayAdapter);
		modesGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A repaint is needed because Adventure mode draws opened but incomplete levels
				// differently.
				mode = position;
				updateLevelImageViews();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.levels_layout);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is set when the grid is built: {row, col} as boxed Integers.
				Object[] tags = (Object[]) v.getTag();
				onLevelClick((Integer) tags[0], (Integer) tags[1]);
			}
		};
		
		levelImageViews = new ImageView[Constants.WORLDS_COUNT][Constants.LEVELS_COUNT];
		Bitmap digitBitmap = Resources.levelDigitAquarelBitmaps[0][0];
		// Each button is padded sideways to a total width of 1.4 times the digit height, taking
		// the first level's bitmap as the size for all of them; shift is half that width. For
		// example, a 40x50 bitmap gives padding (70 - 40) / 2 = 15 and shift 35.
		int padding = (int) ((1.4f * digitBitmap.getHeight() - digitBitmap.getWidth()) / 2f);
		int shift = (int) (1.4f * digitBitmap.getHeight() / 2f);
		for (int row = 0; row < Constants.WORLDS_COUNT; row++) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			for (int col = 0; col < Constants.LEVELS_COUNT; col++) {
				// A cell without a level adds no view, so later buttons in that row move left into
				// the gap.
				if (Constants.LEVEL_CLASSES[row][col] != null) {
					Bitmap bitmap = Resources.levelDigitAquarelBitmaps[row][col];
					
					BitmapDrawable aquarelDrawable = new BitmapDrawable(getResources(), bitmap);
					BitmapDrawable pencilDrawable = new BitmapDrawable(getResources(), Resources.levelDigitPencilBitmaps[col]);
					
					// Layer 0 is the watercolour and layer 1 the pencil; updateLevelImageViews
					// reads them back by these indices.
					LayerDrawable drawable = new LayerDrawable(new Drawable[] { aquarelDrawable, pencilDrawable });
					ImageView imageView = new ImageView(this);
					imageView.setImageDrawable(drawable);
					imageView.setTag(new Object[] { row, col });
					imageView.setOnClickListener(onClickListener);
					imageView.setPadding(padding, 0, padding, 0);
					linearLayout.addView(imageView);
					
					levelImageViews[row][col] = imageView;
				}
			}
			
			LinearLayout.LayoutParams linearLayoutLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
			// Offsetting even rows by half a cell gives the layout that the neighbour offsets in
			// onStart assume.
			linearLayoutLayoutParams.leftMargin = (row % 2 == 0) ? shift : 0;
			layout.addView(linearLayout, linearLayoutLayoutParams);
		}
	}
	
	private void updateLevelImageViews() {
		for (int row = 0; row < Constants.WORLDS_COUNT; row++) {
			for (int col = 0; col < Constants.LEVELS_COUNT; col++) {
				if (Constants.LEVEL_CLASSES[row][col] != null) {
					ImageView imageView = levelImageViews[row][col];
					// The cast relies on the LayerDrawable set up in onCreate.
					LayerDrawable drawable = (LayerDrawable) imageView.getDrawable();
					Drawable aquarelDrawable = drawable.getDrawable(0);
					Drawable pencilDrawable = drawable.getDrawable(1);
					// Completed levels are fully drawn; outside Adventure mode an opened level is
					// also fully drawn, while in Adventure mode it only gets its pencil outline.
					if (completedLevels[row][col] || (mode != Constants.MODE_ADVENTURE) && openedLevels[row][col]) {
						aquarelDrawable.setAlpha(255);
						pencilDrawable.setAlpha(255);
					} else if (openedLevels[row][col]) {
						// An opened level that is not drawn in full keeps a faint watercolour wash
						// under an opaque pencil outline.
						aquarelDrawable.setAlpha(48);
						pencilDrawable.setAlpha(255);
					} else {
						// Locked levels fade both layers.
						aquarelDrawable.setAlpha(32);
						pencilDrawable.setAlpha(32);
					}
				}
			}
		}
		// Invalidating the grid container makes the new alphas appear on screen.
		findViewById(R.id.levels_layout).invalidate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		for (int row = 0; row < Constants.WORLDS_COUNT; row++) {
			for (int col = 0; col < Constants.LEVELS_COUNT; col++) {
				// This is queried for every column, including cells that have no level.
				completedLevels[row][col] = preferences.isLevelComplete(Constants.WORLD_NAMES[row], col);
			}
		}
		
		// Neighbours above and below sit at col and col+1 on even rows, which are shifted right,
		// and at col-1 and col on odd rows. For example, the neighbours of (2, 3) are (1, 3), (1,
		// 4), (2, 2), (2, 4), (3, 3) and (3, 4).
		int[][] evenDeltas = new int[][] { {-1, 0}, {-1, 1}, {0, -1}, {0, 1}, {1, 0}, {1, 1} };
		int[][] oddDeltas = new int[][] { {-1, -1}, {-1, 0}, {0, -1}, {0, 1}, {1, -1}, {1, 0} };

		for (int row = 0; row < Constants.WORLDS_COUNT; row++) {
			for (int col = 0; col < Constants.LEVELS_COUNT; col++) {
				int completedNeighbouringCount = 0;
				for (int i = 0; i < 6; i++) {
					int[] delta = (row % 2 == 0) ? evenDeltas[i] : oddDeltas[i];
					int newRow = row + delta[0];
					int newCol = col + delta[1];
					// Offsets that leave the grid are skipped, so edge levels have fewer than six
					// neighbours.
					if (newRow >= 0 && newRow < Constants.WORLDS_COUNT && newCol >= 0 && newCol < Constants.LEVELS_COUNT) {
						if (completedLevels[newRow][newCol]) {
							completedNeighbouringCount++;
						}
					}
				}
				openedLevels[row][col] = completedLevels[row][col] || completedNeighbouringCount > 0;
			}
		}
		
		// The first level is always opened, so a player with no completions has somewhere to
		// start.
		openedLevels[0][0] = true;

		// Applies the new flags using the currently selected mode.
		updateLevelImageViews();
	}
	
	private void onLevelClick(int worldNumber, int levelNumber) {
		if (openedLevels[worldNumber][levelNumber]) {
			// A new ad is requested each time a game is launched.
			adView.requestFreshAd();
			Intent intent = new Intent(this, GameActivity.class);
			intent.putExtra(GameActivity.EXTRA_WORLD_NUMBER, worldNumber);
			intent.putExtra(GameActivity.EXTRA_LEVEL_NUMBER, levelNumber);
			intent.putExtra(GameActivity.EXTRA_MODE, mode);
			// Started for a result so that onActivityResult can handle a restart request.
			startActivityForResult(intent, GAME_REQUEST);
		} else {
			// A custom toast view lets the game typeface be applied to the message.
			View view = getLayoutInflater().inflate(R.layout.toast, null);
			TextView textView = (TextView) view.findViewById(R.id.message_text);
			// The locked-level message differs between Adventure mode and the other modes.
			textView.setText(getText(mode == Constants.MODE_ADVENTURE ? R.string.select_level_closed_adventure : R.string.select_level_closed_other));
			Resources.applyTypeface(textView, Resources.typeface);
			Toast toast = new Toast(this);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GAME_REQUEST:
			// the game asks to be started again with the returned intent
			if (resultCode == GameActivity.RESULT_RESTART) {
				// Other result codes do nothing here; changes in completion are picked up by
				// onStart when this screen is visible again.
				startActivityForResult(data, GAME_REQUEST);
			}
			break;
		}
	}
	
}
