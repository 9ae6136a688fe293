/*
 * Form item holding a code shown as label < value >; while focused, right raises it by one, left
 * lowers it but not below 0, and other keys are handed back unused.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * profile code picked with left and right: the sex field; its subclasses name the other fields
 */
public class SelectorItem extends FormItem {
	private final String label;

	private int value;

	public SelectorItem(int width) {
		this("Sex:", width);
	}

	protected SelectorItem(String label, int width) {
		this.label = label;
		this.width = width;
	}

	public final void setValue(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	public final int getHeight() {
		return Font.getDefaultFont().getHeight();
	}

	public final void paint(Graphics g, int x, int y) {
		g.setFont(Font.getDefaultFont());
		g.setColor(0);
		g.drawString(label + " < " + value + " >", x, y, Graphics.TOP
				| Graphics.LEFT);
	}

	public final boolean keyPressed(int gameAction) {
		if (gameAction == Canvas.RIGHT) {
			value++;
		} else if (gameAction == Canvas.LEFT && value > 0) {
			value--;
		} else {
			// False tells the screen the key changed nothing, so it does not repaint.
			return false;
		}
		return true;
	}
}
