/*
 * Completes when a burning pass produces a HexCombo, either of the set colour or of any colour
 * when color is null. Progress is all or nothing: 1 on the first matching combo in the list,
 * otherwise 0. Nothing is carried between passes.
 */
package com.velvelia.respectrum.tasks;

import android.graphics.Color;
import android.text.Html;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.combos.Combo;
import com.velvelia.respectrum.combos.HexCombo;

import java.util.ArrayList;

final public class HexComboTask implements Task {
	final private BallColor color;
	
	public HexComboTask(BallColor color) {
		this.color = color;
	}
	
	@Override
	public float getProgressAfterSwapping(Cell cell1, Cell cell2) {
		return Float.NaN;
	}

	@Override
	public float getProgressAfterBurning(ArrayList<Combo> combos) {
		for (int i = 0, n = combos.size(); i < n; i++) {
			Combo combo = combos.get(i);
			// The combo's colour is read from the ball in its first cell.
			if (combo instanceof HexCombo && (color == null || color == combo.cells[0].ball.color))
				return 1;
		}
		return 0;
	}

	@Override
	public boolean checkPrecondition() {
		return true;
	}
	
	@Override
	public CharSequence getTaskText() {
		String ballColorText = "";
		if (color != null){
			String ballName = color.toString().toLowerCase();
			int ballColor = BallColor.getRgb(color);
			ballColor = Color.argb(0, Color.red(ballColor), Color.green(ballColor), Color.blue(ballColor));
			ballColorText = String.format("<b><font color=\"#%x\">%s</font></b>", ballColor, ballName);
		}
		// Without a colour, the coloured word is left out of the text.
		return Html.fromHtml("Make " + ballColorText + " circle combo");
	}
	
}
