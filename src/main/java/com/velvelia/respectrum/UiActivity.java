/*
 * Base for menu screens: places a subclass's content layout inside a shared main layout that holds
 * an ad view and a sound checkbox, and keeps that checkbox in step with the sound setting.
 */
package com.velvelia.respectrum;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.admob.android.ads.AdView;
import com.velvelia.respectrum.free.R;

public class UiActivity extends BaseActivity {

	protected AdView adView;
	protected CheckBox soundCheckBox;

	/**
	 * Subclasses call this variant with their own layout id, which is inflated into
	 * content_layout.
	 */
	public void onCreate(Bundle savedInstanceState, int contentLayoutId) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);

		getLayoutInflater().inflate(contentLayoutId, (ViewGroup) findViewById(R.id.content_layout));

		soundCheckBox = (CheckBox) findViewById(R.id.sound_check_box);
		soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setSoundEnabled(isChecked);
			}
		});
		
		adView = (AdView) findViewById(R.id.ad);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The typeface is applied to the whole shared layout on every start.
		Resources.applyTypeface(findViewById(R.id.layout), Resources.typeface);
	}
	
	@Override
	public void setSoundEnabled(boolean isEnabled) {
		super.setSoundEnabled(isEnabled);
		// Updating only when the values differ ends the loop: setChecked fires the listener, which
		// calls back here with the same value and then finds them equal.
		if (soundCheckBox.isChecked() != isEnabled) {
			soundCheckBox.setChecked(isEnabled);
		}
	}

}
