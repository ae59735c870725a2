/*
 * Exercises the sprite layer without the game. Modifiers are advanced by run(sprite, seconds),
 * which returns a negative value while the modifier still runs and the unused seconds once it
 * ends. The tests also check a Layer's draw order under bringToFront, deletion and re-adding, and
 * a LabelSprite's glyphs. Drawing goes to 10 by 10 ARGB bitmaps, and draw calls are captured by
 * overriding Sprite.draw or Canvas.drawBitmap.
 */
package com.velvelia.respectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import com.velvelia.respectrum.sprites.LabelSprite;
import com.velvelia.respectrum.sprites.Layer;
import com.velvelia.respectrum.sprites.Sprite;
import com.velvelia.respectrum.sprites.modifiers.AlphaModifier;
import com.velvelia.respectrum.sprites.modifiers.LoopModifier;
import com.velvelia.respectrum.sprites.modifiers.Modifier;
import com.velvelia.respectrum.sprites.modifiers.MoveModifier;
import com.velvelia.respectrum.sprites.modifiers.ParallelModifier;
import com.velvelia.respectrum.sprites.modifiers.RemoveModifier;
import com.velvelia.respectrum.sprites.modifiers.ScaleModifier;
import com.velvelia.respectrum.sprites.modifiers.SequenceModifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Modifiers over time, a layer's drawing order and a label's digits. */
@RunWith(RobolectricTestRunner.class)
public class SpritesTest {
	/**
	 * Each call makes a new bitmap, so glyph bitmaps stay distinct objects.
	 */
	private static Bitmap bitmap() {
		return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void sequenceRunsInTurnParallelTogetherLoopForever() {
		Sprite sprite = new Sprite(bitmap(), true);
		Modifier sequence = new SequenceModifier(new MoveModifier(1, 0, 0, 100, 0), new MoveModifier(1, 100, 0, 100, 50),
				RemoveModifier.getInstance());
		// 0.5 s into the first one-second move the sprite is halfway, at x = 50.
		assertTrue(sequence.run(sprite, 0.5f) < 0);
		assertEquals(50, sprite.getPositionX());
		// At 1.25 s the first move has ended and the second is a quarter through its y climb of
		// 50, so 12.5 reads back as 12.
		assertTrue(sequence.run(sprite, 0.75f) < 0);
		assertEquals(100, sprite.getPositionX());
		assertEquals(12, sprite.getPositionY());
		// At 2.25 s both moves are done and the remove takes no time, so 0.25 s is returned and
		// the sprite is marked deleted.
		assertEquals(0.25f, sequence.run(sprite, 1f), 1e-5f);
		assertEquals(50, sprite.getPositionY());
		assertTrue(sprite.isDeleted);

		Modifier parallel = new ParallelModifier(new ScaleModifier(1, 1, 2), new AlphaModifier(2, 0, 200));
		// A one-second scale and a two-second alpha run together. At 1.5 s the scale has reached
		// 2, and at 2.5 s the alpha ends with 0.5 s left over.
		assertTrue(parallel.run(sprite, 1.5f) < 0);
		assertEquals(2f, sprite.getScale(), 0f);
		assertEquals(0.5f, parallel.run(sprite, 1f), 1e-5f);

		final int[] created = { 0 };
		Modifier loop = new LoopModifier(new LoopModifier.IModifierCreator() {
			@Override
			public Modifier getNewModifier() {
				created[0]++;
				return new MoveModifier(1, 0, 0, 10, 0);
			}
		});
		// Across 2.5 s of one-second moves, two loops finish and a third is halfway at x = 5. The
		// creator has been called three times, and the loop still returns a negative value.
		assertTrue(loop.run(sprite, 2.5f) < 0);
		assertEquals(3, created[0]);
		assertEquals(5, sprite.getPositionX());
	}

	/**
	 * A sprite that draws nothing and only records its name, used to read a layer's draw order.
	 */
	private static final class Recorded extends Sprite {
		private final String name;
		private final List<String> drawn;

		Recorded(String name, List<String> drawn) {
			super(bitmap(), true);
			this.name = name;
			this.drawn = drawn;
		}

		@Override
		public void draw(Canvas canvas) {
			drawn.add(name);
		}
	}

	/**
	 * Draws the layer once and returns the recorded names joined in order.
	 */
	private static String order(Layer layer, List<String> drawn) {
		drawn.clear();
		layer.draw(new Canvas(bitmap()));
		return String.join("", drawn);
	}

	@Test
	public void bringToFrontDrawsTheSpriteLast() {
		List<String> drawn = new ArrayList<>();
		Layer layer = new Layer();
		Recorded a = new Recorded("A", drawn);
		Recorded b = new Recorded("B", drawn);
		Recorded c = new Recorded("C", drawn);
		Recorded d = new Recorded("D", drawn);
		layer.add(a);
		layer.add(b);
		layer.add(c);
		layer.add(d);
		layer.bringToFront(b);
		// bringToFront moves b to the end of the draw order, and doing it again changes nothing.
		assertEquals("ACDB", order(layer, drawn));
		layer.bringToFront(b);
		assertEquals("ACDB", order(layer, drawn));
		c.isDeleted = true;
		// A deleted sprite is gone from drawing after runModifiers, even with zero elapsed time.
		layer.runModifiers(0);
		assertEquals("ADB", order(layer, drawn));
		layer.bringToFront(a);
		assertEquals("DBA", order(layer, drawn));
		layer.add(c);
		// Re-added after removal, c is drawn first.
		assertEquals("CDBA", order(layer, drawn));
	}

	@Test
	public void labelDrawsItsValueWithPrefixAndSuffix() {
		final SparseArray<Bitmap> glyphs = new SparseArray<>();
		for (char glyph : Resources.FONT_CHARS) {
			glyphs.put(glyph, bitmap());
		}
		// Keyed by the x each glyph is drawn at, so the values come out left to right.
		final TreeMap<Float, Character> drawn = new TreeMap<>();
		Canvas canvas = new Canvas(bitmap()) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				// SparseArray.indexOfValue compares with ==, so each bitmap maps back to its own
				// character.
				drawn.put(left, (char) glyphs.keyAt(glyphs.indexOfValue(bitmap)));
			}
		};
		LabelSprite label = new LabelSprite(glyphs, '+', '%');
		label.setValue(1205);
		label.draw(canvas);
		StringBuilder text = new StringBuilder();
		for (char glyph : drawn.values()) {
			text.append(glyph);
		}
		assertEquals("+1205%", text.toString());

		drawn.clear();
		// A char 0 prefix and suffix add nothing, so the value 0 draws a single glyph.
		LabelSprite plain = new LabelSprite(glyphs, (char) 0, (char) 0);
		plain.setValue(0);
		plain.draw(canvas);
		assertEquals(1, drawn.size());
		assertEquals('0', (char) drawn.firstEntry().getValue());
		// A hidden label draws nothing.
		plain.isVisible = false;
		drawn.clear();
		plain.draw(canvas);
		assertFalse(drawn.size() > 0);
	}
}
