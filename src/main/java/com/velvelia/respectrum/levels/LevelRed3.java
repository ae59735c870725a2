/*
 * Sets up a level in its constructor: board, color and combo values go into inherited Level
 * fields, then taskGroups gets four anonymous TaskGroup subclasses built with the floats 100, 80,
 * 50 and 40. Each group overrides createTasks and createResults, and both build a new array with
 * new task or result objects on every call, so no instance is shared between calls. A TaskInfo
 * pairs a task with two floats and an int, and a ResultInfo pairs a result with one float.
 */
package com.velvelia.respectrum.levels;

import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.tasks.BallsTask;
import com.velvelia.respectrum.tasks.LineComboTask;
import com.velvelia.respectrum.tasks.SimpleBallsTask;
import com.velvelia.respectrum.tasks.results.CombiningResult;
import com.velvelia.respectrum.tasks.results.EnergyIncreaseResult;
import com.velvelia.respectrum.tasks.results.ScoreIncreaseResult;
import com.velvelia.respectrum.tasks.results.ScrollResult;
import com.velvelia.respectrum.tasks.results.TeleportationResult;
import com.velvelia.respectrum.tasks.results.TransformationResult;

public class LevelRed3 extends Level
{
	public LevelRed3()
	{
		targetScore = 5000;
		
		maxBallsCount = 71;
		minBallsCount = 50;
		
		color = 100f;
		red = 10f;
		orange = 10f;
		yellow = 10f;
		green = 10f;
		blue = 10f;
		violet = 10f;
		crazyInSurprise = 10f;
		
		horizontalLineCombo = true;
		ascendingLineCombo = true;
		descendingLineCombo = true;
		hexCombo = true;
		energyIncreaseLimit = 0.31f;
		
		taskBetweenMovesMin = 5;
		taskBetweenMovesMax = 8;
		
		recovery = 1f;
		
		taskGroups = new TaskGroup[]
		{
			new TaskGroup(100f)
			{
				@Override
				public TaskInfo[] createTasks()
				{
					// The two SimpleBallsTask entries differ only in their numbers: first argument
					// 15 against 10, second TaskInfo float 10 against 8, and int 3 against 2.
					return new TaskInfo[]
					{
						new TaskInfo(10f, 10f, 3, new SimpleBallsTask(15, false)),
						new TaskInfo(10f, 8f, 2, new SimpleBallsTask(10, false))
					};
				}

				@Override
				public ResultInfo[] createResults()
				{
					return new ResultInfo[]
					{
						new ResultInfo(10f, new ScoreIncreaseResult(250)),
						new ResultInfo(5f, new ScrollResult(4, ScrollResult.DIRECTION_LEFT)),
						new ResultInfo(5f, new ScrollResult(4, ScrollResult.DIRECTION_RIGHT))
					};
				}
			},
			new TaskGroup(80f)
			{
				@Override
				public TaskInfo[] createTasks()
				{
					// NO_MOVES fills the int slot of each TaskInfo; every BallsTask asks for two
					// colors at 6 apiece, and the three pairs cover all six colors exactly once.
					return new TaskInfo[]
					{
						new TaskInfo(10f, 10f, TaskInfo.NO_MOVES, new BallsTask(false).addTask(BallColor.RED, 6).addTask(BallColor.VIOLET, 6)),
						new TaskInfo(10f, 10f, TaskInfo.NO_MOVES, new BallsTask(false).addTask(BallColor.ORANGE, 6).addTask(BallColor.GREEN, 6)),
						new TaskInfo(10f, 10f, TaskInfo.NO_MOVES, new BallsTask(false).addTask(BallColor.YELLOW, 6).addTask(BallColor.BLUE, 6))
					};
				}

				@Override
				public ResultInfo[] createResults()
				{
					// CombiningResult lets a single ResultInfo entry with float 10 hold both a
					// teleportation and a score increase of 200.
					return new ResultInfo[]
					{
						new ResultInfo(10f, new CombiningResult(new TeleportationResult(8, 4), new ScoreIncreaseResult(200))),
						new ResultInfo(7f, new EnergyIncreaseResult(0.1f))
					};
				}
			},
			new TaskGroup(50f)
			{
				@Override
				public TaskInfo[] createTasks()
				{
					// This is the only group here whose task is built with a true flag and a
					// NO_DURATION second argument.
					return new TaskInfo[]
					{
						new TaskInfo(10f, TaskInfo.NO_DURATION, 5, new SimpleBallsTask(12, true))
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
			new TaskGroup(40f)
			{
				@Override
				public TaskInfo[] createTasks()
				{
					return new TaskInfo[]
					{
						new TaskInfo(10f, 15f, 5, new LineComboTask(null, 5))
					};
				}
				
				@Override
				public ResultInfo[] createResults()
				{
					// The trailing comma after the second entry is legal in a Java array
					// initializer and adds no element, so this array still has two entries.
					return new ResultInfo[]
					{
						new ResultInfo(10f, new CombiningResult(new TransformationResult(2, 2), new EnergyIncreaseResult(0.1f))),
						new ResultInfo(10f, new TransformationResult(3, 3)),
					};
				}
			}
		};
	}
}
