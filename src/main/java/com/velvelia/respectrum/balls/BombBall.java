/*
 * Ball kind with no state of its own; getRgb returns Ball's default -1.
 */
package com.velvelia.respectrum.balls;

public class BombBall extends Ball {
}
