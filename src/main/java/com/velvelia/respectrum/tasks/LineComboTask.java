/*
 * Completes when a burning pass produces a LineCombo of at least minLength cells, either of the
 * set colour or of any colour when color is null. Progress is 1 on the first such combo and 0
 * otherwise, with no state kept between passes.
 */
package com.velvelia.respectrum.tasks;

import android.graphics.Color;
import android.text.Html;

import com.velvelia.respectrum.Cell;
import com.velvelia.respectrum.balls.BallColor;
import com.velvelia.respectrum.combos.Combo;
import com.velvelia.respectrum.combos.LineCombo;

import java.util.ArrayList;

final public class LineComboTask implements Task {
	final private int minLength;
	final private BallColor color;
	
	public LineComboTask(BallColor color, int minLength) {
		this.color = color;
		this.minLength = minLength;
	}
	
	@Override
	public float getProgressAfterSwapping(Cell cell1, Cell cell2) {
		return Float.NaN;
	}

	@Override
	public float getProgressAfterBurning(ArrayList<Combo> combos) {
		for (int i = 0, n = combos.size(); i < n; i++) {
			Combo combo = combos.get(i);
			
			// Length is the number of cells: with minLength 5, a line of 4 returns 0 unless
			// another combo in the list qualifies.
			if (combo instanceof LineCombo && combo.cells.length >= minLength && (color == null || color == combo.cells[0].ball.color))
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
			ballColorText = String.format("<b><font color=\"#%x\">%d %s</font></b>", ballColor, minLength, ballName);
		}
		else
			ballColorText = String.format("%d", minLength);
		// Without a colour, only the plain length appears in the text.
		return Html.fromHtml("Make a line combo of " + ballColorText + " balls");
	}
	
}
