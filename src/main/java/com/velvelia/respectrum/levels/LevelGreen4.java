/*
 * Level with five colours, with green left at 0, diagonal line combos only, and four task groups
 * spaced by taskBetweenMovesMin 5 and taskBetweenMovesMax 9. Each group pairs one task list with
 * one result list, and most results bundle an effect with a score bonus through CombiningResult.
 * Randomness enters only inside the create methods, so a scroll direction or target colour is
 * picked anew on every call rather than once per level.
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

public class LevelGreen4 extends Level
{
	public LevelGreen4()
	{
		targetScore = 4000;
		maxBallsCount = 85;
		minBallsCount = 45;

		color = 50;

		red = 10;
		orange = 10;
		yellow = 10;
		blue = 10;
		violet = 10;

		ascendingLineCombo = true;
		descendingLineCombo = true;

		taskBetweenMovesMin = 5;
		taskBetweenMovesMax = 9;

		taskGroups = new TaskGroup[]
		{
				new TaskGroup(100)
				{
					@Override
					public TaskInfo[] createTasks()
					{
						return new TaskInfo[]
						{
								new TaskInfo(10.0f, TaskInfo.NO_DURATION, 3, new SimpleBallsTask(15,
										false))
						};
					}

					@Override
					public ResultInfo[] createResults()
					{
						// random.nextBoolean() runs on each createResults call, so the scroll of 3
						// goes left or right per call; true gives DIRECTION_LEFT.
						return new ResultInfo[]
						{
								new ResultInfo(10.0f, new CombiningResult(new ScrollResult(3, random
										.nextBoolean() ? ScrollResult.DIRECTION_LEFT : ScrollResult.DIRECTION_RIGHT), new ScoreIncreaseResult(150)))
						};
					}
				},

				new TaskGroup(50)
				{
					@Override
					public TaskInfo[] createTasks()
					{
						return new TaskInfo[]
						{
								new TaskInfo(10.0f, TaskInfo.NO_DURATION, 6, new ScoreTask(90, true))
						};
					}

					@Override
					public ResultInfo[] createResults()
					{
						return new ResultInfo[]
						{
								new ResultInfo(10.0f, new CombiningResult(new EnergyIncreaseResult(
										0.15f), new ScoreIncreaseResult(200)))
						};
					}
				},

				new TaskGroup(90)
				{
					@Override
					public TaskInfo[] createTasks()
					{
						// Both a duration of 15.0 and a move count of 6 are set here, unlike the
						// first two groups, which pass NO_DURATION. random.nextInt(5) returns 0 to
						// 4 to index the five-colour array, so index 3 picks BLUE. The array
						// leaves out green, the one colour this level keeps at 0.
						return new TaskInfo[]
						{
								new TaskInfo(10.0f, 15.0f, 6,
										new BallsTask(true)
												.addTask(
														new BallColor[]
														{
																BallColor.RED, BallColor.ORANGE,
																BallColor.YELLOW, BallColor.BLUE,
																BallColor.VIOLET,
														}[random.nextInt(5)], 6))
						};
					}

					@Override
					public ResultInfo[] createResults()
					{
						// Two entries with equal propability 10.0: teleportation plus 300 points,
						// or an energy increase alone.
						return new ResultInfo[]
						{
								new ResultInfo(10.0f, new CombiningResult(new TeleportationResult(
										8, 4), new ScoreIncreaseResult(300))),
								new ResultInfo(10.0f, new EnergyIncreaseResult(0.15f))
						};
					}
				},

				new TaskGroup(70)
				{
					@Override
					public TaskInfo[] createTasks()
					{
						// Same colour pick as the previous group, but with BallsTask(false), a
						// count of 10, no duration and 3 moves.
						return new TaskInfo[]
						{
								new TaskInfo(10.0f, TaskInfo.NO_DURATION, 3,
										new BallsTask(false)
												.addTask(
														new BallColor[]
														{
																BallColor.RED, BallColor.ORANGE,
																BallColor.YELLOW, BallColor.BLUE,
																BallColor.VIOLET,
														}[random.nextInt(5)], 10))
						};
					}

					@Override
					public ResultInfo[] createResults()
					{
						return new ResultInfo[]
						{
								new ResultInfo(10.0f, new CombiningResult(new BottomRowsDestroyResult(
										4), new ScoreIncreaseResult(250)))
						};
					}
				}
		};
	}
}
