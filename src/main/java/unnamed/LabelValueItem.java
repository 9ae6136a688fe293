/*
 * Form row with the label at the left and the value wrapped into the width the label column
 * leaves; its height is the number of wrapped lines, at least one, times the font height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * label with its value wrapped beside it
 */
public final class LabelValueItem extends FormItem {
	final String label;

	final String value;

	private final int labelColor;

	private final int valueColor;

	public LabelValueItem(String label, String value, int width,
			int labelColor, int valueColor) {
		this.label = label;
		this.value = value;
		this.width = width;
		this.labelColor = labelColor;
		this.valueColor = valueColor;
	}

	/**
	 * width of the label column
	 */
	private int labelWidth() {
		// 4 pixels keep the value off the label; e.g. a 40-pixel label leaves width minus 44 for
		// the value.
		return Font.getDefaultFont().stringWidth(label) + 4;
	}

	public final int getHeight() {
		Font font = Font.getDefaultFont();
		return Math.max(1, TextItem.wrap(value, font, width - labelWidth()).size)
				* font.getHeight();
	}

	public final void paint(Graphics g, int x, int y) {
		Font font = Font.getDefaultFont();
		g.setFont(font);
		g.setColor(labelColor);
		g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(valueColor);
		TextItem.drawLines(g, TextItem.wrap(value, font, width - labelWidth()),
				font, x + labelWidth(), y, width, 0, 0);
	}
}
