/*
 * Base activity that plays one looping background track from a raw resource and fades it in and
 * out with the lifecycle and the sound preference. A subclass sets the resource through
 * setMusicResourceId before onStart. onStart creates the inner player once and applies the stored
 * sound setting. onPause fades out to a pause, onResume fades back in when sound is on, and
 * onDestroy fades out and releases the player. The preference is read through the Preferences
 * object built in onCreate, so isSoundEnabled and setSoundEnabled need onCreate to have run first.
 */
package com.velvelia.respectrum;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;

import com.admob.android.ads.AdView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity
{
    protected Preferences preferences;
    public AdView dialogsSharedAdView;
    
    private MediaPlayer mediaPlayer;

    /**
     * -1 means no music; onStart then creates no player and every fade call is skipped.
     */
    private int musicResourceId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Makes the hardware volume keys change the media stream the music plays on while this
        // activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        preferences = new Preferences(getSharedPreferences(
                Constants.PREFERENCES_FILE, MODE_PRIVATE));
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The player is built only once per activity instance, so a later onStart reuses it; a
        // resource id set after the first onStart is ignored while a player exists.
        if (mediaPlayer == null && musicResourceId != -1)
        {
            mediaPlayer = new MediaPlayer(this, musicResourceId);
        }

        // Writes the stored value back and fades an existing player to match it, so turning sound
        // off elsewhere silences the music when the activity returns.
        setSoundEnabled(isSoundEnabled());
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (mediaPlayer != null)
        {
            // Passing false pauses instead of releasing, so onResume can fade the same player back
            // in.
            mediaPlayer.fadeOut(false);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (mediaPlayer != null)
        {
            if (isSoundEnabled())
            {
                mediaPlayer.fadeIn();
            }
        }
    }

    public boolean isSoundEnabled()
    {
        return preferences.isSoundEnabled();
    }

    /**
     * Persists the choice first; the fade only runs when a player exists.
     */
    public void setSoundEnabled(boolean enabled)
    {
        preferences.setSoundEnabled(enabled);

        if (mediaPlayer != null)
        {
            if (enabled)
                mediaPlayer.fadeIn();
            else
                mediaPlayer.fadeOut(false);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mediaPlayer != null)
        {
            // The stop and release happen later on the timer thread once volume reaches 0; the
            // field is cleared at once, so this activity makes no further calls on the player.
            mediaPlayer.fadeOut(true);
            mediaPlayer = null;
        }
    }
    
    public final void setMusicResourceId(int musicResourceId)
    {
        this.musicResourceId = musicResourceId;
    }

    /**
     * Looping player whose volume is ramped by TimerTasks on its own Timer thread. Both fades step
     * the shared volume field, so a fade that interrupts another continues from the current level
     * instead of jumping.
     */
    private final class MediaPlayer extends android.media.MediaPlayer
    {
        /**
         * With steps of 0.2 every 200 ms, a full ramp between 0 and 1 takes about five ticks,
         * roughly one second.
         */
        private static final float VOLUME_DELTA = 0.2f;
        private static final long TIMER_PERIOD = 200;
        private final Timer timer;

        private float volume = 0;
        private TimerTask timerTask;

        public MediaPlayer(Context context, int resourceId)
        {
            super();
            
            timer = new Timer();
            
            setLooping(true);

            AssetFileDescriptor afd = context.getResources()
                    .openRawResourceFd(resourceId);
            // If setDataSource or prepare throws, the exception is only printed and the player
            // stays unprepared.
            if (afd != null)
            {
                try
                {
                    setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                    prepare();
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        public void fadeIn()
        {
            // Cancelling the running fade keeps two tasks from stepping volume in opposite
            // directions at once.
            if (timerTask != null)
            {
                timerTask.cancel();
            }

            setVolume(volume, volume);

            // start() is skipped while already playing; on a paused player it resumes from the
            // paused position.
            if (!isPlaying())
            {
                start();
            }

            timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    volume += VOLUME_DELTA;
                    if (volume >= 1.0f)
                    {
                        volume = 1.0f;
                        setVolume(volume, volume);
                        // The task cancels only itself, so the Timer thread stays alive for later
                        // fades.
                        this.cancel();
                    } else
                    {
                        setVolume(volume, volume);
                    }
                }
            };
            timer.schedule(timerTask, 0, TIMER_PERIOD);
        }

        public void fadeOut(final boolean needStop)
        {
            if (timerTask != null)
            {
                timerTask.cancel();
            }

            setVolume(volume, volume);

            timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    volume -= VOLUME_DELTA;
                    if (volume <= 0.0f)
                    {
                        volume = 0.0f;
                        setVolume(volume, volume);
                        this.cancel();
                        // true ends the player for good by stopping, releasing and cancelling the
                        // Timer, after which no new fade can be scheduled; false only pauses, so
                        // fadeIn can start it again.
                        if (needStop)
                        {
                            if (isPlaying())
                            {
                                stop();
                            }

                            release();
                            timer.cancel();
                        } else
                        {
                            if (isPlaying())
                            {
                                pause();
                            }
                        }
                    } else
                    {
                        setVolume(volume, volume);
                    }
                }
            };
            timer.schedule(timerTask, 0, TIMER_PERIOD);
        }
    }
}
