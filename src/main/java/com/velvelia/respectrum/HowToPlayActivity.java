/*
 * Shows the how-to-play screen: the base class inflates the how_to_play layout and the caption
 * shows the how_to_play string.
 */
package com.velvelia.respectrum;

import android.os.Bundle;
import android.widget.TextView;

import com.velvelia.respectrum.free.R;

public class HowToPlayActivity extends UiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.how_to_play);
	
		TextView captionText = (TextView) findViewById(R.id.caption_text);
		captionText.setText(R.string.how_to_play);
	}

}
