/*
 * Stand-in for the AdMob ad library's AdView (an ad service is not rebuilt here): an empty layout
 * that screens and dialogs can hold. It shows and fetches no ads.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	private String keywords;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * An ad server would be asked for a new ad here; the stand-in has none to ask.
	 */
	public void requestFreshAd() {
	}
}
