/*
 * Ball kind that starts with a null color and keeps Ball's default RGB of -1.
 */
package com.velvelia.respectrum.balls;

public class ColorlessBall extends Ball {
}
