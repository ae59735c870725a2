/*
 * Sets up a level with six colors, surprise values and four combos, then fills taskGroups with
 * five anonymous TaskGroup subclasses built with the floats 100, 70, 70, 80 and 60. Each group's
 * createTasks and createResults build new TaskInfo and ResultInfo arrays on every call. The tasks
 * are a simple ball count, a line combo, two-color quotas, a single-color quota and a score goal.
 * The results are scrolls, a teleport, ball spawning, transformation, energy, score, and a
 * bottom-row destroy combined with score.
 */
package com.velvelia.respectrum.levels;

import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.balls.LightningBall;
import com.velvelia.respectrum.tasks.BallsTask;
import com.velvelia.respectrum.tasks.LineComboTask;
import com.velvelia.respectrum.tasks.ScoreTask;
import com.velvelia.respectrum.tasks.SimpleBallsTask;
import com.velvelia.respectrum.tasks.results.BallSpawnResult;
import com.velvelia.respectrum.tasks.results.BottomRowsDestroyResult;
import com.velvelia.respectrum.tasks.results.CombiningResult;
import com.velvelia.respectrum.tasks.results.EnergyIncreaseResult;
import com.velvelia.respectrum.tasks.results.ScoreIncreaseResult;
import com.velvelia.respectrum.tasks.results.ScrollResult;
import com.velvelia.respectrum.tasks.results.TeleportationResult;
import com.velvelia.respectrum.tasks.results.TransformationResult;

public class LevelViolet4 extends Level
{
	public LevelViolet4()
	{
		targetScore = 5000;
		
		maxBallsCount = 82;
		minBallsCount = 62;
		
		color = 100f;
		red = 10f;
		orange = 10f;
		yellow = 10f;
		green = 10f;
		blue = 10f;
		violet = 10f;
		surprise = 10f;
		crazyInSurprise = 1f;
		nothingInSurprise = 9f;
		
		horizontalLineCombo = true;
		ascendingLineCombo = true;
		descendingLineCombo = true;
		hexCombo = true;
		
		recovery = 1f;
		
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
						new TaskInfo(10f, TaskInfo.NO_DURATION, 4, new SimpleBallsTask(15, false))
					};
				}

				@Override
				public ResultInfo[] createResults()
				{
					return new ResultInfo[]
					{
						new ResultInfo(5f, new ScrollResult(2, ScrollResult.DIRECTION_LEFT)),
						new ResultInfo(5f, new ScrollResult(2, ScrollResult.DIRECTION_RIGHT)),
						new ResultInfo(10f, new TeleportationResult(10, 4))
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
						new TaskInfo(10f, 15f, 2, new LineComboTask(null, 5))
					};
				}

				@Override
				public ResultInfo[] createResults()
				{
					return new ResultInfo[]
					{
						new ResultInfo(10f, new BallSpawnResult(LightningBall.class, 2)),
						new ResultInfo(5f, new TransformationResult(3, 5))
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
						new TaskInfo(10f, 10f, 2, new BallsTask(false).addTask(BallColor.VIOLET, 6).addTask(BallColor.BLUE, 3)),
						new TaskInfo(10f, 10f, 2, new BallsTask(false).addTask(BallColor.BLUE, 6).addTask(BallColor.GREEN, 3)),
						new TaskInfo(10f, 10f, 2, new BallsTask(false).addTask(BallColor.GREEN, 6).addTask(BallColor.VIOLET, 3))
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
						new TaskInfo(10f, TaskInfo.NO_DURATION, 3, new BallsTask(false).addTask(BallColor.values()[random.nextInt(6)], 9))
					};
				}

				@Override
				public ResultInfo[] createResults()
				{
					return new ResultInfo[]
					{
						new ResultInfo(10f, new ScoreIncreaseResult(200))
					};
				}
			},
			new TaskGroup(60f)
			{

				@Override
				public TaskInfo[] createTasks()
				{
					return new TaskInfo[]
					{
						new TaskInfo(10f, 11f, TaskInfo.NO_MOVES, new ScoreTask(300, false))
					};
				}

				@Override
				public ResultInfo[] createResults()
				{
					return new ResultInfo[]
					{
						new ResultInfo(10f, new CombiningResult(new BottomRowsDestroyResult(6), new ScoreIncreaseResult(400)))
					};
				}
				
			}
		};
	}
}
