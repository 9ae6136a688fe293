package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * chat line: coloured prefix (the sender) and the message lines wrapped beside it
 */
public final class MessageItem extends FormItem {
	final String prefix;

	private final int prefixColor;

	final String[] lines;

	/**
	 * pixels between lines
	 */
	private final int spacing;

	/**
	 * pixels the text keeps from the prefix
	 */
	private final int indent;

	private final int color;

	public MessageItem(int width, String prefix, int prefixColor,
			String[] lines, int spacing, int indent, int color) {
		this.width = width;
		this.prefix = prefix;
		this.prefixColor = prefixColor;
		this.lines = lines;
		this.spacing = spacing;
		this.indent = indent;
		this.color = color;
	}

	/**
	 * all lines wrapped in the room the prefix leaves
	 */
	private ContactList wrapped() {
		Font font = Font.getDefaultFont();
		ContactList all = new ContactList();
		for (int i = 0; i < lines.length; i++) {
			ContactList part = TextItem.wrap(lines[i], font, width
					- textX(font));
			for (int k = 0; k < part.size; k++) {
				all.add(part.elementAt(k));
			}
		}
		return all;
	}

	private int textX(Font font) {
		return Math.min(font.stringWidth(prefix) + indent, width / 2);
	}

	public final int getHeight() {
		return Math.max(1, wrapped().size)
				* (Font.getDefaultFont().getHeight() + spacing);
	}

	public final void paint(Graphics g, int x, int y) {
		Font font = Font.getDefaultFont();
		g.setFont(font);
		g.setColor(prefixColor);
		g.drawString(prefix, x, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(color);
		TextItem.drawLines(g, wrapped(), font, x + textX(font), y, width, 0,
				spacing);
	}
}
