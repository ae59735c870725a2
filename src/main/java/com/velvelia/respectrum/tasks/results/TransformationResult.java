/*
 * Turns one randomly picked color ball per run call into a surprise ball of the same color, with a
 * fading flash sprite drawn over its cell. It may run only while the board holds at most
 * preconditionCount surprise balls and at least count color balls. Each run call lowers count and
 * returns true; once count reaches zero, run returns false. Both the condition state and the
 * result state are BURNING.
 */
package com.velvelia.respectrum.tasks.results;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.GameScene;
import com.velvelia.respectrum.Resources;
import com.velvelia.respectrum.balls.Ball;
import com.velvelia.respectrum.balls.ColorBall;
import com.velvelia.respectrum.balls.SurpriseBall;
import com.velvelia.respectrum.sprites.Sprite;
import com.velvelia.respectrum.sprites.modifiers.AlphaModifier;
import com.velvelia.respectrum.sprites.modifiers.ParallelModifier;
import com.velvelia.respectrum.sprites.modifiers.RemoveModifier;
import com.velvelia.respectrum.sprites.modifiers.ScaleModifier;
import com.velvelia.respectrum.sprites.modifiers.SequenceModifier;

public class TransformationResult implements Result {
    private final int preconditionCount;
    /**
     * Remaining transformations. Because run lowers it, later precondition checks compare the
     * color-ball total against the remaining count, not the starting one.
     */
    private int count;

    public TransformationResult(int count, int preconditionCount) {
        this.count = count;
        this.preconditionCount = preconditionCount;
    }

    @Override
    public boolean checkPrecondition() {
        GameScene scene = GameScene.getInstance();
        int surpriseBallsCount = 0;
        int colorBallsCount = 0;

        for (int i = 0; i < GameScene.ROWS_COUNT; i++) {
            for (int j = 0; j < GameScene.COLUMNS_COUNT; j++) {
                Cell cell = scene.cells[i][j];
                if ((cell != null) && (cell.ball != null)) {
                    // Because of the else-if, a ball that is a SurpriseBall is counted only as a
                    // surprise ball, never also as a color ball.
                    if (cell.ball instanceof SurpriseBall) {
                        surpriseBallsCount++;
                    } else if (cell.ball instanceof ColorBall) {
                        colorBallsCount++;
                    }
                }
            }
        }

        return (surpriseBallsCount <= preconditionCount) && (colorBallsCount >= count);
    }

    @Override
    public GameScene.GameState getConditionState() {
        return GameScene.GameState.BURNING;
    }

    @Override
    public GameScene.GameState getResultState() {
        return GameScene.GameState.BURNING;
    }

    @Override
    public String getText() {
        return "Transformation!";
    }

    @Override
    public boolean run(float duration) {
        if (count > 0) {
            GameScene scene = GameScene.getInstance();
            // r runs from 1 to twice the level's maxBallsCount, so the walk below may pass over
            // the board's color balls several times.
            int r = 1 + GameScene.random.nextInt(scene.level.maxBallsCount * 2);

            // If the board holds no color ball, r never decreases and this loop never ends;
            // checkPrecondition guarding colorBallsCount >= count keeps at least one there when
            // count is positive.
            Cell transformedCell = null;
            // step over r color balls, wrapping around the board as often as needed
            while (r > 0) {
                // The scan goes in row-major order, and the r-th color ball met, counting across
                // passes, is chosen. For example, with three color balls and r = 5, the first pass
                // drops r to 2 and the second pass stops at the second color ball.
                for (int i = 0; i < GameScene.ROWS_COUNT; i++) {
                    for (int j = 0; j < GameScene.COLUMNS_COUNT; j++) {
                        Cell cell = scene.cells[i][j];
                        if ((cell != null) && (cell.ball != null) && (cell.ball instanceof ColorBall)) {
                            transformedCell = cell;
                            r--;
                            if (r <= 0) break;
                        }
                    }
                    if (r <= 0) break;
                }
            }

            if (transformedCell != null) {
                Ball ball = transformedCell.ball;
                // The old ball's sprites are removed before a SurpriseBall is generated into the
                // same cell, keeping the old ball's color.
                scene.removeBallSprites(ball);
                scene.generateBall(SurpriseBall.class, transformedCell, ball.color);

                Sprite sprite = new Sprite(Resources.flash1Bitmap, true);
                sprite.setPosition(GameScene.getCellCenterX(transformedCell), GameScene.getCellCenterY(transformedCell));
                scene.addSprite(GameScene.EFFECTS_LAYER, sprite);
                // The flash fades to zero alpha while growing from half scale to 1.1 over a
                // duration of 0.5, then RemoveModifier follows in the sequence.
                sprite.setModifier(new SequenceModifier(
                    new ParallelModifier(
                        new AlphaModifier(0.5f, 300, 0),
                        new ScaleModifier(0.5f, 0.5f, 1.1f)
                    ),
                    RemoveModifier.getInstance()
                ));
            }

            count--;

            return true;
        }

        return false;
    }
}
