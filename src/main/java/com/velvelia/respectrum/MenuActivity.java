/*
 * Main menu screen: it passes the menu layout and the main theme music id to its UiActivity base
 * and opens the level select, how-to-play and about screens from its button handlers. Back calls
 * showDialog, the framework then calls onCreateDialog, which builds the quit dialog and applies
 * the shared typeface to it; choosing yes dismisses the dialog and finishes the activity.
 */
package com.velvelia.respectrum;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velvelia.respectrum.free.R;

public class MenuActivity extends UiActivity {
    public final static String TAG = "MenuActivity";

    /**
     * Id passed to showDialog and matched in onCreateDialog; the framework caches the dialog per
     * id, so it is built only once.
     */
    private final static int DIALOG_QUIT = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.menu);
        setMusicResourceId(R.raw.main_theme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;
        // Back is consumed here, so it reaches the activity's finish only through the dialog's yes
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(DIALOG_QUIT);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        
    	return result;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	
        switch(id) {
        case DIALOG_QUIT:
        	dialog = createDialogQuit();
        	break;
        default:
        	dialog = null;
        }
        
        // Unknown ids give null, which the framework accepts; otherwise the typeface goes to every
        // text view under R.id.layout.
        if (dialog != null) {
        	ViewGroup layout = (ViewGroup) dialog.findViewById(R.id.layout);
        	Resources.applyTypeface(layout, Resources.typeface);
        }
        
        return dialog;
    }
    
    private Dialog createDialogQuit() {
    	final GameDialog dialog = new GameDialog(this, R.layout.dialog_quit);
		dialog.setTitle(R.string.dialog_quit_caption);

		Button button = dialog.getRightButton();
		button.setText(R.string.dialog_quit_yes);
        button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	        	dialog.dismiss();
				finish();
			}
		});
		
		button = dialog.getLeftButton();
		button.setText(R.string.dialog_quit_no);
        button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	        	dialog.dismiss();
			}
		});
		
		return dialog;
    }

    /**
     * Public with a single View parameter, the form an android:onClick layout attribute needs.
     */
    public void onPlayButtonClick(View v) {
        Intent i = new Intent(this, SelectLevelActivity.class);
        startActivity(i);
    }

    public void onHowToPlayButtonClick(View v) {
        Intent i = new Intent(this, HowToPlayActivity.class);
        startActivity(i);
    }

    public void onAboutButtonClick(View v) {
        Intent i = new Intent(this, AboutActivity.class);
        startActivity(i);
    }
}
