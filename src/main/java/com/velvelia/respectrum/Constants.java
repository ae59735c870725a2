/*
 * Shared constants that other classes index into. World and mode numbers select entries in the
 * name arrays and in the level table. The table's row order matches WORLD_NAMES, and its column
 * count matches LEVELS_COUNT.
 */
package com.velvelia.respectrum;

import com.velvelia.respectrum.levels.LevelBlue1;
import com.velvelia.respectrum.levels.LevelBlue2;
import com.velvelia.respectrum.levels.LevelBlue3;
import com.velvelia.respectrum.levels.LevelGreen1;
import com.velvelia.respectrum.levels.LevelGreen2;
import com.velvelia.respectrum.levels.LevelGreen3;
import com.velvelia.respectrum.levels.LevelGreen4;
import com.velvelia.respectrum.levels.LevelOrange1;
import com.velvelia.respectrum.levels.LevelOrange2;
import com.velvelia.respectrum.levels.LevelOrange3;
import com.velvelia.respectrum.levels.LevelOrange4;
import com.velvelia.respectrum.levels.LevelRed1;
import com.velvelia.respectrum.levels.LevelRed2;
import com.velvelia.respectrum.levels.LevelRed3;
import com.velvelia.respectrum.levels.LevelViolet1;
import com.velvelia.respectrum.levels.LevelViolet2;
import com.velvelia.respectrum.levels.LevelViolet3;
import com.velvelia.respectrum.levels.LevelViolet4;
import com.velvelia.respectrum.levels.LevelYellow1;
import com.velvelia.respectrum.levels.LevelYellow2;
import com.velvelia.respectrum.levels.LevelYellow3;

public final class Constants
{
	/**
	 * Name of the SharedPreferences file that BaseActivity opens in private mode for the
	 * Preferences wrapper.
	 */
	public static final String PREFERENCES_FILE = "preferences";

	/**
	 * Equals the column count of LEVEL_CLASSES, not the number of real levels in every world.
	 */
	public static final int LEVELS_COUNT = 4;
	/**
	 * Equals the length of WORLD_NAMES and the row count of LEVEL_CLASSES.
	 */
	public static final int WORLDS_COUNT = 6;

	/**
	 * Mode codes double as indices into MODE_NAMES, so MODE_SURVIVAL (1) maps to "Survival".
	 */
	public static final int MODE_ADVENTURE = 0;
	public static final int MODE_SURVIVAL = 1;
	public static final int MODE_MEDITATION = 2;

	public static final String[] WORLD_NAMES =
	{ "Red", "Orange", "Yellow", "Green", "Blue", "Violet" };
	public static final String[] MODE_NAMES = { "Adventure", "Survival",
			"Meditation" };

	public static final String adKeywords = "casual game match-3 funny";

	/**
	 * Indexed [world][level], so [1][3] is LevelOrange4. The Red, Yellow and Blue rows hold null
	 * in the fourth slot, so a class read from the last column must be checked for null before
	 * use.
	 */
	public static final Class<?>[][] LEVEL_CLASSES =
	{
	{ LevelRed1.class, LevelRed2.class, LevelRed3.class, null },
	{ LevelOrange1.class, LevelOrange2.class, LevelOrange3.class,
			LevelOrange4.class },
	{ LevelYellow1.class, LevelYellow2.class, LevelYellow3.class, null },
	{ LevelGreen1.class, LevelGreen2.class, LevelGreen3.class,
			LevelGreen4.class },
	{ LevelBlue1.class, LevelBlue2.class, LevelBlue3.class, null },
	{ LevelViolet1.class, LevelViolet2.class, LevelViolet3.class,
			LevelViolet4.class } };

	// obfuscated admob publisher id bytes (placeholder)
	public static final int[] HASH =
	{ 0, 0, 0, 0, 0, 0, 0, 0 };

	// obfuscated admob interstitial publisher id bytes (placeholder)
	public static final int[] HASH_I =
	{ 0, 0, 0, 0, 0, 0, 0, 0 };
}
