/*
 * One animation step on a sprite; returns the time past its end, negative while unfinished.
 */
package com.velvelia.respectrum.sprites.modifiers;

import com.velvelia.respectrum.sprites.Sprite;

public interface Modifier {
	public float run(Sprite sprite, float timeDelta);
}
