/*
 * Replacement for android.util.FloatMath, which Android removed in API 23: the float sine and
 * cosine that ShakeModifier calls.
 */
package android.util;

public final class FloatMath {
	private FloatMath() {
	}

	public static float sin(float angle) {
		return (float) Math.sin(angle);
	}

	public static float cos(float angle) {
		return (float) Math.cos(angle);
	}
}
