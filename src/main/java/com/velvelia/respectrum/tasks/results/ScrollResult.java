/*
 * Effect that rotates the balls of each row by one existing cell per run call, for movesCount
 * calls. Each call walks every row and moves each ball into the previously visited cell, with a
 * slide or a shrink-and-grow animation. The ball from the first visited cell wraps to the last
 * one. run returns true after each step and false on the call after the last.
 */
package com.velvelia.respectrum.tasks.results;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.GameScene.GameState;
import com.velvelia.respectrum.balls.Ball;
import com.velvelia.respectrum.sprites.modifiers.MoveModifier;
import com.velvelia.respectrum.sprites.modifiers.ScaleModifier;
import com.velvelia.respectrum.sprites.modifiers.SequenceModifier;

public class ScrollResult implements Result {
	final static public int DIRECTION_RIGHT = 0;
	final static public int DIRECTION_LEFT = 1;
	
	private final int movesCount;
	private int currentMove = 0;
	private final int direction;
	
	public ScrollResult(int movesCount, int direction) {
		this.movesCount = movesCount;
		this.direction = direction;
	}
	
	@Override
	public String getText() {
		return "Scrolling!";
	}

	@Override
	public boolean checkPrecondition() {
		return true;
	}

	@Override
	public boolean run(float duration) {
		GameScene scene = GameScene.getInstance();
		
		if (currentMove < movesCount) {
			for (int i = 0; i < GameScene.ROWS_COUNT; i++) {
				
				// Шайбу из первой существующей клетки ряда сохраняем заранее, чтобы не потерять её:
				// в конце она переносится в последнюю клетку
				Ball firstBall = null;
				Cell firstCell = null;
				
				// Последняя пройденная клетка, в неё передвигаем следующую шайбу
				Cell lastCell = null;
				
				// DIRECTION_RIGHT walks from column 0 upward, so balls move toward lower columns:
				// cells at 0, 1 and 2 holding A, B and C end up holding B, C and A. DIRECTION_LEFT
				// walks downward and moves balls the other way.
				for (int j = (direction == DIRECTION_RIGHT ? 0 : GameScene.COLUMNS_COUNT - 1); direction == DIRECTION_RIGHT && j < GameScene.COLUMNS_COUNT || direction == DIRECTION_LEFT && j >= 0; j += (direction == DIRECTION_RIGHT ? 1 : -1)) {
					Cell cell = scene.cells[i][j];
					// Missing cells are skipped, so a ball can cross a gap into the next existing
					// cell.
					if (cell == null) continue;
					
					if (lastCell == null) {
						firstCell = cell;
						firstBall = cell.ball;
					}
					
					if (lastCell != null) {
						// lastX and lastY are the centre of the cell being left; nextX and nextY
						// are the centre of its destination.
						int lastX = GameScene.getCellCenterX(cell);
						int lastY = GameScene.getCellCenterY(cell);
						int nextX = GameScene.getCellCenterX(lastCell);
						int nextY = GameScene.getCellCenterY(lastCell);
						
						if (cell.ball != null) {
							// Scale is reset to 1 so either animation starts from full size; the
							// jump sequence spends 0.45, 0.02 and 0.45 of duration, 0.92 in total.
							cell.ball.sprite.setScale(1);
							
							// Если шайба может перемещаться просто на 1 клетку, то делаем ему просто сдвиг
							if (Math.abs(cell.column - lastCell.column) == 1)
								cell.ball.sprite.setModifier(new MoveModifier(duration, lastX, lastY, nextX, nextY));
							else {
								// Если мы перепрыгиваем шарик шайба исчезает и снова рождается в совершенно другом месте
								cell.ball.sprite.setModifier(new SequenceModifier(
										new ScaleModifier(duration * 0.45f, 1, 0),
										new MoveModifier(duration * 0.02f, nextX, nextY, nextX, nextY),
										new ScaleModifier(duration * 0.45f, 0, 1))
								);
							}
						}
						
						// The reference moves even when it is null, so empty slots shift along
						// with the balls.
						lastCell.ball = cell.ball;
						cell.ball = null;
					}
					
					lastCell = cell;
				}

				// Skipped when the first cell held no ball, which leaves the far end empty. Also
				// skipped when the row has only one existing cell, which would wrap onto itself.
				if (firstBall != null && firstCell != lastCell) {
					int nextX = GameScene.getCellCenterX(lastCell);
					int nextY = GameScene.getCellCenterY(lastCell);
					firstBall.sprite.setScale(1);
					firstBall.sprite.setModifier(new SequenceModifier(new ScaleModifier(duration * 0.45f, 1, 0), new MoveModifier(duration * 0.02f, nextX, nextY, nextX, nextY), new ScaleModifier(duration * 0.45f, 0, 1)));
					lastCell.ball = firstBall;
				}
			}
			
			currentMove++;
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public GameState getConditionState() {
		return GameState.BURNING;
	}

	@Override
	public GameState getResultState() {
		return GameState.FALLING;
	}

}
