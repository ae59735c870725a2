/*
 * Heads-up panel drawn over the game: it finds the task text views and progress bar once in the
 * given layout and updates them on request. The seconds and moves setters cache the last shown
 * value and skip view updates when it is unchanged; a negative value is shown as 0 in the disabled
 * color. The panel starts invisible, becomes visible on the first showTaskPanel, and is shown or
 * hidden with animations.
 */
package com.velvelia.respectrum;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvelia.respectrum.free.R;

public class Overlay {
	private final TextView taskSecondsTextView;
	private final TextView taskMovesTextView;
	private final TextView taskTextView;
	private final ProgressBar taskProgressBar;
	private final RelativeLayout taskPanel;
	private final RelativeLayout overlayLayout;

	/**
	 * Starting at MIN_VALUE makes the constructor's first call with -1 differ from the cache, so
	 * the views get their initial text and color.
	 */
	private int lastSecondsValue = Integer.MIN_VALUE;
	private int lastMovesValue = Integer.MIN_VALUE;

	public Overlay(Context context, RelativeLayout layout) {
		this.overlayLayout = layout;

		taskPanel = (RelativeLayout) layout.findViewById(R.id.task_layout);

		taskSecondsTextView = (TextView) layout
				.findViewById(R.id.task_seconds_text);

		taskMovesTextView = (TextView) layout
				.findViewById(R.id.task_moves_text);

		taskTextView = (TextView) layout.findViewById(R.id.task_text);

		taskProgressBar = (ProgressBar) layout.findViewById(R.id.task_progressbar);
		
		Resources.applyTypeface(layout, Resources.typeface);
		
		setTaskSecondsValue(-1);
		setTaskMovesValue(-1);

		taskPanel.setVisibility(View.INVISIBLE);
	}

	public void setTaskSecondsValue(int seconds) {
		if (lastSecondsValue != seconds) {
			lastSecondsValue = seconds;

			// For example -1 shows "0" in text_disabled, while 15 shows "15" in the normal text
			// color.
			int colorId = (seconds >= 0) ? R.color.text : R.color.text_disabled;
			int color = taskPanel.getResources().getColor(colorId);
			taskSecondsTextView.setTextColor(color);
			taskSecondsTextView.setText(Integer.toString(Math.max(0, seconds)));
		}
	}

	public void setTaskMovesValue(int moveCount) {
		if (lastMovesValue != moveCount) {
			lastMovesValue = moveCount;

			int colorId = (moveCount >= 0) ? R.color.text : R.color.text_disabled;
			int color = taskPanel.getResources().getColor(colorId);
			taskMovesTextView.setTextColor(color);
			taskMovesTextView.setText(Integer.toString(Math.max(0, moveCount)));
		}
	}
	
	public void setTaskProgress(int progress) {
		// The bar is set 4 above the given value, so 10 becomes 14.
		taskProgressBar.setProgress(progress + 4);
	}

	public void showTaskPanel(CharSequence text) {
		taskTextView.setText(text);
		if (taskPanel.getVisibility() != View.VISIBLE) {
			taskPanel.setVisibility(View.VISIBLE);
		}

		Animation anim = AnimationUtils.loadAnimation(taskPanel.getContext(),
				R.anim.task_panel_show);

		taskPanel.startAnimation(anim);
	}

	public void hideTaskPanel() {
		Animation anim = AnimationUtils.loadAnimation(taskPanel.getContext(),
				R.anim.task_panel_hide);

		// Only the animation runs; the visibility flag is left as it was.
		taskPanel.startAnimation(anim);
	}
	
	public void post(Runnable runnable) {
		// View.post queues the runnable on the UI thread's message queue.
		overlayLayout.post(runnable);
	}
	
	public void invalidate() {
		taskPanel.invalidate();
	}
}
