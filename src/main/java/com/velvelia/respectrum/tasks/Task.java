/*
 * Contract for a level goal: two progress hooks that return the completed fraction, a precondition
 * check, and display text.
 */
package com.velvelia.respectrum.tasks;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.combos.Combo;

import java.util.ArrayList;

public interface Task {
	float getProgressAfterSwapping(Cell cell1, Cell cell2);
	float getProgressAfterBurning(ArrayList<Combo> combos);
	boolean checkPrecondition();
	CharSequence getTaskText();
}
