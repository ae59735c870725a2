package com.velvelia.respectrum;

import android.content.SharedPreferences;

/**
 * Wraps <code>SharedPreferences</code> to store/retrieve level settings in specific format.
 */
public final class Preferences {
    /**
     * Level keys always contain ':' and this key does not, so it cannot clash with them.
     */
    private static final String SOUND_ENABLED_KEY = "sound_enabled";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public Preferences(SharedPreferences preferences) {
        this.preferences = preferences;
        // One editor is kept for all writes; each setter commits at once, so every change is
        // written synchronously.
        this.editor = preferences.edit();
    }

    private String getLevelKey(String world, int levelNumber) {
        // World "red", level 3 gives "red:3"; a world name holding ':' could match another world's
        // key.
        return String.format("%s:%d", world, levelNumber);
    }

    private String getLevelModeKey(String world, int levelNumber, int gameMode) {
        return String.format("%s:%d:%d", world, levelNumber, gameMode);
    }

    private String getLevelIsCompleteKey(String world, int levelNumber) {
        return String.format("%s:isComplete", getLevelKey(world, levelNumber));
    }

    /**
     * Returns whether the specified level was completed in any mode.
     */
    public boolean isLevelComplete(String world, int levelNumber) {
        // Levels never marked read as not complete.
        return preferences.getBoolean(getLevelIsCompleteKey(world, levelNumber), false);
    }

    /**
     * Marks the specified level as complete or un-marks it.
     */
    public void setLevelComplete(String world, int levelNumber, boolean isComplete) {
        editor.putBoolean(getLevelIsCompleteKey(world, levelNumber), isComplete).commit();
    }

    private String getLevelScoreKey(String world, int levelNumber, int gameMode) {
        return String.format("%s:score", getLevelModeKey(world, levelNumber, gameMode));
    }

    /**
     * Gets the previously saved score for the specified level on the specified gameMode
     */
    public int getLevelScore(String world, int levelNumber, int gameMode) {
        // A level with no saved score on that mode reads as 0.
        return preferences.getInt(getLevelScoreKey(world, levelNumber, gameMode), 0);
    }

    /**
     * Saves the score for the specified level on the specified mode.
     */
    public void setLevelScore(String world, int levelNumber, int gameMode, int score) {
        editor.putInt(getLevelScoreKey(world, levelNumber, gameMode), score).commit();
    }

    /**
     * Returns true if the sound is enabled in general.
     */
    public boolean isSoundEnabled() {
        // Sound is on until the player switches it off.
        return preferences.getBoolean(SOUND_ENABLED_KEY, true);
    }

    /**
     * Sets sound enabled value.
     */
    public void setSoundEnabled(boolean isSoundEnabled) {
        editor.putBoolean(SOUND_ENABLED_KEY, isSoundEnabled).commit();
    }
}
