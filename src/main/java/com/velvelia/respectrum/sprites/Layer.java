package com.velvelia.respectrum.sprites;

import android.graphics.Canvas;

/**
 * Fixed pool of up to 300 sprites drawn in slot order, so later slots appear on top; empty slots
 * are null.
 */
public final class Layer {
	private static final int CAPACITY = 300;
	private final Sprite[] sprites = new Sprite[CAPACITY];
	private int count;

	// Добавить спрайт на слой.
	// Если на слое нет свободных мест, спрайт не добавляется.
	public void add(Sprite sprite) {
		// When all slots are full the sprite is dropped silently.
		for (int j = 0; j < CAPACITY; j++) {
			if (sprites[j] == null) {
				sprites[j] = sprite;
				count++;
				break;
			}
		}
	}
	
	public void draw(Canvas canvas) {
		Sprite[] sprites = this.sprites;
		// Stops once count sprites are seen, so trailing empty slots are not scanned.
		for (int i = 0, j = 0; i < count && j < CAPACITY; j++) {
			Sprite sprite = sprites[j];
			if (sprite != null) {
				sprite.draw(canvas);
				i++;
			}
		}
	}

	public void runModifiers(float timeDelta) {
		Sprite[] sprites = this.sprites;
		for (int i = 0, j = 0; i < count && j < CAPACITY; j++) {
			Sprite sprite = sprites[j];
			if (sprite != null) {
				sprite.runModifiers(timeDelta);
				if (sprite.isDeleted) {
					// Deleted sprites free their slot during the update pass, before the next
					// draw.
					sprites[j] = null;
					count--;
				} else {
					i++;
				}
			}
		}
	}
	
	// Переместить этот спрайт в самый конец массива спрайтов, 
	// чтобы этот спрайт рисовался последним, и был расположен ближе всех.
	public void bringToFront(Sprite sprite) {
		// Removes the sprite, shifts the rest down by one slot each, and puts it after the last
		// remaining sprite so it draws last.
		int i = 0;
		int j = 0;
		
		// Удаляем спрайт из массива спрайтов 
		for (j = 0; j < CAPACITY; j++) {
			if (sprites[j] == sprite) {
				sprites[j] = null;
				break;
			}
		}
		
		// Осуществляем сдвиг массива спрайтов
		for (j = 0, i = 0; j < CAPACITY; j++) {
			if (sprites[j] != null) {
				i++;
				if (j > 0 && sprites[j - 1] == null) {
					sprites[j - 1] = sprites[j];
					sprites[j] = null;
				}
			}
			// After count-1 live sprites the next slot is free unless the shift left one here.
			if (i == count - 1) { // Найдена свободная нишя для спрайта
				if (sprites[j] != null && j < CAPACITY - 1) { // Не найдено свободной ниши, добавляем
					j++;
				}
				sprites[j] = sprite;
				break;
			}
		}
	}
}
