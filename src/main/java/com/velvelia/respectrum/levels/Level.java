/*
 * Describes one level as plain public fields that subclasses overwrite in their constructors. The
 * fields cover the score target, which combo shapes are on, float amounts for ball kinds, colours
 * and surprise contents, ball-count bounds and energy settings. Levels with tasks fill taskGroups
 * with TaskGroup subclasses whose createTasks and createResults build new TaskInfo and ResultInfo
 * arrays on each call, every entry tagged with a propability value. TaskInfo, ResultInfo and
 * TaskGroup are inner, non-static classes, so they need an enclosing Level instance, which is why
 * subclasses build them inside their constructors.
 */
package com.velvelia.respectrum.levels;

import com.velvelia.respectrum.tasks.Task;
import com.velvelia.respectrum.tasks.results.Result;

import java.util.Random;

public class Level
{
	/**
	 * Shared by every Level instance and subclass; task groups draw from it inside createTasks and
	 * createResults, so each call can make a different choice.
	 */
	protected static final Random random = new Random();

	public final class TaskInfo
	{
		/**
		 * Markers a TaskInfo holds in place of a real move count or duration; LevelGreen4 passes
		 * NO_DURATION together with a move count of 3.
		 */
		public static final int NO_MOVES = Integer.MIN_VALUE;
		public static final float NO_DURATION = Float.NEGATIVE_INFINITY;

		public final float propability;
		public final float duration;
		public final int movesCount;
		public final Task task;

		public TaskInfo(float propability, float duration, int movesCount, Task task)
		{
			this.propability = propability;
			this.duration = duration;
			this.movesCount = movesCount;
			this.task = task;
		}
	}

	public final class ResultInfo
	{
		public final float propability;
		public final Result result;

		public ResultInfo(float propability, Result result)
		{
			this.propability = propability;
			this.result = result;
		}
	}

	public abstract class TaskGroup
	{
		public final float propability;

		public TaskGroup(float propability)
		{
			this.propability = propability;
		}

		public abstract ResultInfo[] createResults();

		public abstract TaskInfo[] createTasks();
	}

	public String name;

	public int targetScore = 1000;

	public boolean horizontalLineCombo = false;
	public boolean ascendingLineCombo = false;
	public boolean descendingLineCombo = false;
	public boolean hexCombo = false;
	public boolean upPyramidCombo = false;
	public boolean downPyramidCombo = false;
	public int lineComboMinLength = 3;

	public float color = 0;
	public float colorless = 0;
	public float bomb = 0;
	public float bubble = 0;
	public float crazy = 0;
	public float lightning = 0;
	public float rotator = 0;
	public float painter = 0;
	public float surprise = 0;

	public float red = 0;
	public float orange = 0;
	public float yellow = 0;
	public float green = 0;
	public float blue = 0;
	public float violet = 0;

	public float nothingInSurprise = 0;
	public float colorlessInSurprise = 0;
	public float bombInSurprise = 0;
	public float bubbleInSurprise = 0;
	public float crazyInSurprise = 0;
	public float lightningInSurprise = 0;
	public float rotatorInSurprise = 0;
	public float painterInSurprise = 0;

	/**
	 * These have no default and stay 0 unless a subclass constructor sets them.
	 */
	public int maxBallsCount;
	public int minBallsCount;

	/**
	 * Empty rather than null by default, so levels without tasks need not set it.
	 */
	public TaskGroup[] taskGroups = new TaskGroup[0];
	public int taskBetweenMovesMin = 3;
	public int taskBetweenMovesMax = 3;

	public float energyIncreaseLimit = 0.33f;
	public float recovery = 2.0f;
}
