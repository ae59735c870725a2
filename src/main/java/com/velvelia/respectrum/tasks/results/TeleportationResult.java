/*
 * Swaps the places of randomly drawn pairs of balls, animating each ball shrinking away, jumping
 * to its partner's cell centre and growing back. Each run call does one round of count draws and
 * advances currentMove. After movesCount rounds, run returns false. The precondition always
 * passes, and the result goes from the BURNING state to FALLING.
 */
package com.velvelia.respectrum.tasks.results;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.balls.Ball;
import com.velvelia.respectrum.sprites.modifiers.MoveModifier;
import com.velvelia.respectrum.sprites.modifiers.ScaleModifier;
import com.velvelia.respectrum.sprites.modifiers.SequenceModifier;

public class TeleportationResult implements Result {
    private final int movesCount;
    /**
     * Rounds already done. It only grows, so run returns true on its first movesCount calls, and
     * on none if movesCount is zero or less.
     */
    private int currentMove = 0;
    /**
     * Number of random pair draws per round, not the number of swaps, since a draw that hits one
     * cell twice or an already swapped cell is skipped.
     */
    private final int count;

    public TeleportationResult(int movesCount, int count) {
        this.movesCount = movesCount;
        this.count = count;
    }

    @Override
    public boolean checkPrecondition() {
        return true;
    }

    @Override
    public GameScene.GameState getConditionState() {
        return GameScene.GameState.BURNING;
    }

    @Override
    public GameScene.GameState getResultState() {
        return GameScene.GameState.FALLING;
    }

    @Override
    public String getText() {
        return "Teleportation!";
    }

    @Override
    public boolean run(float duration) {
        GameScene scene = GameScene.getInstance();

        if (currentMove < movesCount) {
            int arraySize = scene.getBallsCount();
            Cell[] cellArray = new Cell[arraySize];
            int cellCount = 0;

            for (int i = 0; i < GameScene.ROWS_COUNT; i++) {
                for (int j = 0; j < GameScene.COLUMNS_COUNT; j++) {
                    Cell cell = scene.cells[i][j];
                    if ((cell != null) && (cell.ball != null)) {
                        // Clearing the flag on every occupied cell lets each ball take part in at
                        // most one swap per round.
                        cell.isProcessed = false;
                        cellArray[cellCount] = cell;
                        cellCount++;
                    }
                }
            }

            for (int i = 0; i < count; i++) {
                Cell cell1 = cellArray[GameScene.random.nextInt(arraySize)];
                Cell cell2 = cellArray[GameScene.random.nextInt(arraySize)];
                // A draw counts only if the two cells differ and neither was swapped this round,
                // so with few balls many draws do nothing.
                if (cell1 != cell2 && !cell1.isProcessed && !cell2.isProcessed) {
                    int x1 = GameScene.getCellCenterX(cell1);
                    int y1 = GameScene.getCellCenterY(cell1);
                    int x2 = GameScene.getCellCenterX(cell2);
                    int y2 = GameScene.getCellCenterY(cell2);

                    // The sprite shrinks to nothing over 49% of duration, sits at the partner's
                    // centre for 2% through a move whose start and end match, then grows back over
                    // 49%; for duration 1.0 that is 0.49 + 0.02 + 0.49 = 1.0.
                    cell1.ball.sprite.setModifier(new SequenceModifier(
                        new ScaleModifier(duration * 0.49f, 1f, 0f),
                        new MoveModifier(duration * 0.02f, x2, y2, x2, y2),
                        new ScaleModifier(duration * 0.49f, 0f, 1f)
                    ));
                    cell2.ball.sprite.setModifier(new SequenceModifier(
                        new ScaleModifier(duration * 0.49f, 1f, 0f),
                        new MoveModifier(duration * 0.02f, x1, y1, x1, y1),
                        new ScaleModifier(duration * 0.49f, 0f, 1f)
                    ));

                    // Swapping the ball references makes each cell hold the ball whose sprite now
                    // sits over it.
                    Ball t = cell1.ball;
                    cell1.ball = cell2.ball;
                    cell2.ball = t;

                    cell1.isProcessed = true;
                    cell2.isProcessed = true;
                }
            }

            currentMove++;

            return true;
        }

        return false;
    }
}
