/*
 * Level with all six colours and every combo kind that also runs five task groups, spaced by
 * taskBetweenMovesMin 6 and taskBetweenMovesMax 9. Unlike LevelGreen4, nothing here calls random:
 * each scroll direction and task colour is written out as its own array entry, and the propability
 * values choose among them.
 */
package com.velvelia.respectrum.levels;

import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.tasks.BallsTask;
import com.velvelia.respectrum.tasks.ScoreTask;
import com.velvelia.respectrum.tasks.SimpleBallsTask;
import com.velvelia.respectrum.tasks.results.BottomRowsDestroyResult;
import com.velvelia.respectrum.tasks.results.CombiningResult;
import com.velvelia.respectrum.tasks.results.EnergyIncreaseResult;
import com.velvelia.respectrum.tasks.results.ScoreIncreaseResult;
import com.velvelia.respectrum.tasks.results.ScrollResult;
import com.velvelia.respectrum.tasks.results.TeleportationResult;

public class LevelOrange3 extends Level
{
	public LevelOrange3()
	{
		targetScore = 5500;
		maxBallsCount = 80;
		minBallsCount = 50;

		color = 50;

		red = 10;
		orange = 10;
		yellow = 10;
		green = 10;
		blue = 10;
		violet = 10;

		horizontalLineCombo = true;
		ascendingLineCombo = true;
		descendingLineCombo = true;
		hexCombo = true;

		recovery = 1.0f;
		// Lowered from the Level default of 0.33.
		energyIncreaseLimit = 0.31f;

		taskBetweenMovesMin = 6;
		taskBetweenMovesMax = 9;

		taskGroups = new TaskGroup[]
		{
				new TaskGroup(90)
				{
					@Override
					public TaskInfo[] createTasks()
					{
						return new TaskInfo[]
						{
								new TaskInfo(10.0f, TaskInfo.NO_DURATION, 3, new SimpleBallsTask(12,
										false))
						};
					}

					@Override
					public ResultInfo[] createResults()
					{
						// Left and right scroll carry 5.0 each, together matching the 10.0 of the
						// teleportation entry.
						return new ResultInfo[]
						{
								new ResultInfo(5.0f, new ScrollResult(5, ScrollResult.DIRECTION_LEFT)),
								new ResultInfo(5.0f, new ScrollResult(5, ScrollResult.DIRECTION_RIGHT)),
								new ResultInfo(10.0f, new TeleportationResult(10, 4)),
						};
					}
				},

				new TaskGroup(100)
				{
					@Override
					public TaskInfo[] createTasks()
					{
						// The three entries differ only in colour (orange, yellow, red); each asks
						// for 6 with a duration of 11.0 and 5 moves.
						return new TaskInfo[]
						{
								new TaskInfo(10.0f, 11.0f, 5, new BallsTask(true).addTask(
										BallColor.ORANGE, 6)),
								new TaskInfo(10.0f, 11.0f, 5, new BallsTask(true).addTask(
										BallColor.YELLOW, 6)),
								new TaskInfo(10.0f, 11.0f, 5, new BallsTask(true).addTask(
										BallColor.RED, 6)),
						};
					}

					@Override
					public ResultInfo[] createResults()
					{
						return new ResultInfo[]
						{
								new ResultInfo(10.0f, new ScoreIncreaseResult(300)),
						};
					}
				},

				new TaskGroup(70)
				{
					@Override
					public TaskInfo[] createTasks()
					{
						// Each entry chains two addTask calls, 5 of one colour and then 3 of
						// another, rotating through violet, blue and green.
						return new TaskInfo[]
						{
								new TaskInfo(10.0f, 10.0f, 2, new BallsTask(false).addTask(
										BallColor.VIOLET, 5).addTask(BallColor.BLUE, 3)),
								new TaskInfo(10.0f, 10.0f, 2, new BallsTask(false).addTask(
										BallColor.BLUE, 5).addTask(BallColor.GREEN, 3)),
								new TaskInfo(10.0f, 10.0f, 2, new BallsTask(false).addTask(
										BallColor.GREEN, 5).addTask(BallColor.VIOLET, 3)),
						};
					}

					@Override
					public ResultInfo[] createResults()
					{
						return new ResultInfo[]
						{
								new ResultInfo(10.0f, new EnergyIncreaseResult(0.10f)),
						};
					}
				},

				new TaskGroup(70)
				{
					@Override
					public TaskInfo[] createTasks()
					{
						// This task has the longest duration here, 20.0, and the most moves, 8,
						// and it pairs with the largest bonus: BottomRowsDestroyResult(5) plus
						// ScoreIncreaseResult(500).
						return new TaskInfo[]
						{
								new TaskInfo(10.0f, 20.0f, 8, new ScoreTask(250, false)),
						};
					}

					@Override
					public ResultInfo[] createResults()
					{
						return new ResultInfo[]
						{
								new ResultInfo(10.0f, new CombiningResult(new BottomRowsDestroyResult(5),
										new ScoreIncreaseResult(500))),
						};
					}
				},

				new TaskGroup(50)
				{
					@Override
					public TaskInfo[] createTasks()
					{
						// Same ScoreTask(90, true) as LevelGreen4's second group, but with 5 moves
						// instead of 6, and its result gives 250 points instead of 200.
						return new TaskInfo[]
						{
								new TaskInfo(10.0f, TaskInfo.NO_DURATION, 5, new ScoreTask(90, true)),
						};
					}

					@Override
					public ResultInfo[] createResults()
					{
						return new ResultInfo[]
						{
								new ResultInfo(10.0f, new CombiningResult(new EnergyIncreaseResult(
										0.15f), new ScoreIncreaseResult(250))),
						};
					}
				},
		};
	}
}
