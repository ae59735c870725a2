/*
 * Shows the about screen by passing the about layout to UiActivity's two-argument onCreate, then
 * setting the caption view's text to the about string.
 */
package com.velvelia.respectrum;

import android.os.Bundle;
import android.widget.TextView;

import com.velvelia.respectrum.free.R;

public class AboutActivity extends UiActivity
{
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.about);
		
		((TextView)findViewById(R.id.caption_text)).setText(R.string.about);
	}
}
