package com.velvelia.respectrum;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * A thread that manages all drawing in the game.
 * 
 */
public class GameThread extends Thread implements SurfaceHolder.Callback {
	private final SurfaceHolder surfaceHolder;
	
	/**
	 * Shared between the UI thread, which adds events, and this thread, which drains them. Always
	 * access it while holding the monitor of this object.
	 */
	private final ArrayList<MotionEvent> eventQueue = new ArrayList<MotionEvent>(10);
	
	/**
	 * These flags are written from the UI thread and read in the loop; volatile lets the loop see
	 * each write.
	 */
	private volatile boolean isRunning = true;
	private volatile boolean isInactive;
	private volatile boolean hasSurface;

	private final IGameScene gameScene;
	
	public static final String TAG = "GameThread";
	
	/**
	 * An interface implemented by the object that manages a game scene
	 * drawn in the game thread.
	 * 
	 */
	public interface IGameScene {
		public void processTouchEvent(MotionEvent event);
		public void run();
		public void drawFrame(Canvas canvas);
	}
	
	/**
	 * The game thread is constructed with two parameters.
	 * 
	 * @param surfaceHolder surface of game window
	 * @param gameScene object to get callbacks from
	 */
	GameThread(SurfaceHolder surfaceHolder, IGameScene gameScene) {
		super("GameThread");
		this.gameScene = gameScene;
		this.surfaceHolder = surfaceHolder;
	}
	
	/**
	 * This method run is repeated until finished.
	 */
	@Override
	public void run() {
		Log.d(TAG, "run() started");
		
		while (isRunning) {
			// Sleep while the thread is set inactive.
			if (isInactive) {
				// Sleeps in 500 ms steps while inactive, so resuming can take up to half a second
				// to show.
				try {
					sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			
			if (hasSurface) {
				MotionEvent[] events = null;
				// The queue is copied and cleared while holding the lock, and the events are
				// handled outside it. This way touches are not blocked while the scene processes
				// them.
				synchronized (this) {
					if (!eventQueue.isEmpty()) {
						events = eventQueue.toArray(new MotionEvent[0]);
						eventQueue.clear();
					}
				}
				
				if (events != null) {
					for (MotionEvent event : events) {
						gameScene.processTouchEvent(event);
					}
				}
        		
    			// The scene is updated even when lockCanvas returns null, so game state moves on
    			// without a frame being drawn.
    			gameScene.run();
            	
	            Canvas canvas = null;
	            try {
	                canvas = surfaceHolder.lockCanvas();
	                if (canvas != null) {
	                	gameScene.drawFrame(canvas);
	                }
				} finally {
		            // Do not leave the canvas in an invalid state.
		            if (canvas != null) {
		                surfaceHolder.unlockCanvasAndPost(canvas);
		            }
				}
			}
		}
		
		Log.d(TAG, "run() finished");
	}
	
	/**
	 * Add an event to the queue.
	 * 
	 * @param event touch event
	 */
	public synchronized void onTouchEvent(MotionEvent event) {
		eventQueue.add(event);
	}
	
	/**
	 * Set the thread in sleeping mode.
	 * 
	 * @param isInactive if <code>true</code> then inactive mode is set
	 */
	public void setInactive(boolean isInactive) {
		Log.d(TAG, "setInactive");
		this.isInactive = isInactive;
	}
	
	/**
	 * Stop the thread.
	 */
	public void finish() {
		Log.d(TAG, "finish");
		isRunning = false;
		boolean retry = true;
	    // The join is retried after an interrupt, so the caller blocks until the run loop sees
	    // isRunning false and exits. That can take up to 500 ms if the thread is inactive.
	    while (retry) {
	        try {
	            join();
	            retry = false;
	        } catch (InterruptedException e) {
	        	e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Callback about surface state changing.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d(TAG, "surfaceChanged: format = " + format + ", width = " + w + ", height = " + h);
	}
	
	/**
	 * Callback about surface creation.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        hasSurface = true;
	}
	
	/**
	 * Callback about surface destruction.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        hasSurface = false;
	}
}
