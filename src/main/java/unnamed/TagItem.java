/*
 * Form item stacking several texts: each is wrapped to the full width, moved down by its spacing
 * and drawn in its own colour and alignment; the arrays are read by the same index, so each must
 * be at least as long as texts.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * texts one below the other, each with its colour, alignment and space above it
 */
public final class TagItem extends FormItem {
	final String[] texts;

	private final int[] colors;

	private final int[] align;

	private final int[] spacing;

	public TagItem(int width, String[] texts, int[] colors, int[] align,
			int[] spacing) {
		this.width = width;
		this.texts = texts;
		this.colors = colors;
		this.align = align;
		this.spacing = spacing;
	}

	public final int getHeight() {
		Font font = Font.getDefaultFont();
		int height = 0;
		for (int i = 0; i < texts.length; i++) {
			height += spacing[i] + TextItem.wrap(texts[i], font, width).size
					* font.getHeight();
		}
		return height;
	}

	public final void paint(Graphics g, int x, int y) {
		Font font = Font.getDefaultFont();
		for (int i = 0; i < texts.length; i++) {
			g.setColor(colors[i]);
			// The y that drawLines returns is where the next text starts.
			y = TextItem.drawLines(g, TextItem.wrap(texts[i], font, width),
					font, x, y + spacing[i], width, align[i], 0);
		}
	}
}
