package com.velvelia.respectrum;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.velvelia.respectrum.free.R;

/**
 * A game dialog shown by start, pause, game over and level complete events.
 * 
 */
public class GameDialog extends Dialog {
	
	/**
	 * Create game dialog and set some parameters.
	 * 
	 * @param activity host activity of this dialog
	 * @param contentLayoutId layout resource id of dialog content
	 */
	public GameDialog(final BaseActivity activity, int contentLayoutId) {
		super(activity, R.style.Theme_Dialog);
		
		setContentView(R.layout.dialog);
		// The content layout is inflated into the shared dialog frame. Later findViewById calls
		// find views from both the frame and the content.
		getLayoutInflater().inflate(contentLayoutId, (ViewGroup) findViewById(R.id.content_layout));
		
		CheckBox soundCheckBox = (CheckBox) findViewById(R.id.sound_check_box);
		soundCheckBox.setChecked(activity.isSoundEnabled());
		soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				activity.setSoundEnabled(isChecked);
			}
		});
		
		// An AdView can have only one parent, so it is taken out of the earlier dialog before
		// being added here. When the field is null the dialog has no ad.
		if (activity.dialogsSharedAdView != null) {
			AdView adView = activity.dialogsSharedAdView;
			ViewParent adsParent = adView.getParent();
			if (adsParent != null) {
				if (adsParent instanceof ViewGroup) {
					((ViewGroup) adsParent).removeView(adView);
				}
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
			adLayout.addView(adView, layoutParams);
			adLayout.invalidate();
		}
	}
	
	/**
	 * The caption goes into the frame's own text view and not the window title. The theme's title
	 * is never used.
	 */
	@Override
	public void setTitle(int id) {
		TextView captionText = (TextView) findViewById(R.id.caption_text);
		captionText.setText(id);
	}
	
	/**
	 * Get right dialog button.
	 * 
	 * @return button object
	 */
	public Button getRightButton() {
		return (Button) findViewById(R.id.right_button);
	}
	
	/**
	 * Get left dialog button.
	 * 
	 * @return button object
	 */
	public Button getLeftButton() {
		return (Button) findViewById(R.id.left_button);
	}
}
