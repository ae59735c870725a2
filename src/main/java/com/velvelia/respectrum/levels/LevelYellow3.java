/*
 * Sets up a level with six colors, bomb, colorless and surprise values and four combos, then fills
 * taskGroups with four anonymous TaskGroup subclasses built with the floats 100, 100, 70 and 80.
 * Each group's createTasks and createResults build a new array with new task and result objects on
 * every call. The tasks are a simple ball count, a BallsDestroingTask with the bomb destroyer,
 * two-color quotas and a score goal. The results are scrolls, a teleport, score, energy,
 * transformation and ball activation.
 */
package com.velvelia.respectrum.levels;

import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.balls.CrazyBall;
import com.velvelia.respectrum.tasks.BallsDestroingTask;
import com.velvelia.respectrum.tasks.BallsTask;
import com.velvelia.respectrum.tasks.ScoreTask;
import com.velvelia.respectrum.tasks.SimpleBallsTask;
import com.velvelia.respectrum.tasks.results.ActivateBallsResult;
import com.velvelia.respectrum.tasks.results.CombiningResult;
import com.velvelia.respectrum.tasks.results.EnergyIncreaseResult;
import com.velvelia.respectrum.tasks.results.ScoreIncreaseResult;
import com.velvelia.respectrum.tasks.results.ScrollResult;
import com.velvelia.respectrum.tasks.results.TeleportationResult;
import com.velvelia.respectrum.tasks.results.TransformationResult;

public class LevelYellow3 extends Level
{
	public LevelYellow3()
	{
		targetScore = 5000;
		
		maxBallsCount = 75;
		minBallsCount = 55;
		
		color = 100f;
		red = 10f;
		orange = 10f;
		yellow = 10f;
		green = 10f;
		blue = 10f;
		violet = 10f;
		bomb = 0.5f;
		colorless = 2f;
		surprise = 2f;
		crazyInSurprise = 3f;
		colorlessInSurprise = 10f;
		
		horizontalLineCombo = true;
		ascendingLineCombo = true;
		descendingLineCombo = true;
		hexCombo = true;
		
		recovery = 1.5f;
		
		taskBetweenMovesMin = 5;
		taskBetweenMovesMax = 10;
		
		taskGroups = new TaskGroup[]
		{
			new TaskGroup(100f)
			{

				@Override
				public TaskInfo[] createTasks()
				{
					return new TaskInfo[]
					{
						new TaskInfo(10f, TaskInfo.NO_DURATION, 3, new SimpleBallsTask(12, false))
					};
				}

				@Override
				public ResultInfo[] createResults()
				{
					return new ResultInfo[]
					{
						new ResultInfo(5f, new ScrollResult(5, ScrollResult.DIRECTION_LEFT)),
						new ResultInfo(5f, new ScrollResult(5, ScrollResult.DIRECTION_RIGHT)),
						new ResultInfo(10f, new TeleportationResult(10, 4))
					};
				}
			},
			new TaskGroup(100f)
			{

				@Override
				public TaskInfo[] createTasks()
				{
					// BallsDestroingTask takes 15 and the DESTROYER_BOMB constant; this is the
					// only task group here that uses it.
					return new TaskInfo[]
					{
						new TaskInfo(10f, 9f, 2, new BallsDestroingTask(15, BallsDestroingTask.DESTROYER_BOMB))
					};
				}

				@Override
				public ResultInfo[] createResults()
				{
					return new ResultInfo[]
					{
						new ResultInfo(10f, new ScoreIncreaseResult(300))
					};
				}
			},
			new TaskGroup(70f)
			{

				@Override
				public TaskInfo[] createTasks()
				{
					return new TaskInfo[]
					{
						new TaskInfo(10f, 10f, 2, new BallsTask(false).addTask(BallColor.RED, 5).addTask(BallColor.BLUE, 3)),
						new TaskInfo(10f, 10f, 2, new BallsTask(false).addTask(BallColor.GREEN, 5).addTask(BallColor.VIOLET, 3)),
						new TaskInfo(10f, 10f, 2, new BallsTask(false).addTask(BallColor.ORANGE, 5).addTask(BallColor.GREEN, 3))
					};
				}

				@Override
				public ResultInfo[] createResults()
				{
					return new ResultInfo[]
					{
						new ResultInfo(10f, new EnergyIncreaseResult(0.15f))
					};
				}
			},
			new TaskGroup(80f)
			{

				@Override
				public TaskInfo[] createTasks()
				{
					return new TaskInfo[]
					{
						new TaskInfo(10f, 16f, 6, new ScoreTask(200, false))
					};
				}

				@Override
				public ResultInfo[] createResults()
				{
					return new ResultInfo[]
					{
						new ResultInfo(10f, new CombiningResult(new TransformationResult(4, 5), new ScoreIncreaseResult(200))),
						new ResultInfo(10f, new CombiningResult(new ActivateBallsResult(CrazyBall.class), new ScoreIncreaseResult(200)))
					};
				}
				
			}
		};
	}
}
