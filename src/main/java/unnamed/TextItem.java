package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * image (optional) above wrapped text
 */
public final class TextItem extends FormItem {
	public String text;

	public int color;

	/**
	 * background colour, or -1 for none
	 */
	public int background = -1;

	private final Image image;

	private final int lineWidth;

	private final Font font;

	/**
	 * 0: left, otherwise centred
	 */
	private final int align;

	public TextItem(String text, Image image, int width, int lineWidth,
			Font font, ActionHandler action, int align) {
		this.text = (text == null) ? "" : text;
		this.image = image;
		this.width = width;
		this.lineWidth = lineWidth;
		this.font = (font == null) ? Font.getDefaultFont() : font;
		this.action = action;
		this.align = align;
	}

	public final int getHeight() {
		return ((image == null) ? 0 : image.getHeight() + 2)
				+ wrap(text, font, lineWidth).size * font.getHeight();
	}

	public final void paint(Graphics g, int x, int y) {
		if (background >= 0) {
			g.setColor(background);
			g.fillRect(x, y, width, getHeight());
		}
		if (image != null) {
			g.drawImage(image, (align == 0) ? x : x + (width - image.getWidth()) / 2,
					y, Graphics.TOP | Graphics.LEFT);
			y += image.getHeight() + 2;
		}
		g.setColor(color);
		drawLines(g, wrap(text, font, lineWidth), font, x, y, width, align, 0);
	}

	/**
	 * split text into lines no wider than width, at line breaks and, where it can, at spaces
	 */
	static ContactList wrap(String text, Font font, int width) {
		ContactList lines = new ContactList();
		int start = 0;
		int n = (text == null) ? 0 : text.length();
		while (start < n) {
			int end = start;
			int space = -1;
			while (end < n && text.charAt(end) != '\n'
					&& font.substringWidth(text, start, end - start + 1) <= width) {
				if (text.charAt(end) == ' ') {
					space = end;
				}
				end++;
			}
			if (end < n && text.charAt(end) != '\n' && text.charAt(end) != ' ') {
				// break at the last space, or inside a word too long for a line
				end = (space > start) ? space : Math.max(end, start + 1);
			}
			lines.add(text.substring(start, end));
			start = (end < n && (text.charAt(end) == '\n' || text.charAt(end) == ' ')) ? end + 1
					: end;
		}
		return lines;
	}

	/**
	 * draw lines from y down, each spacing pixels below the one before
	 * 
	 * @return y below the last line
	 */
	static int drawLines(Graphics g, ContactList lines, Font font, int x,
			int y, int width, int align, int spacing) {
		g.setFont(font);
		for (int i = 0; i < lines.size; i++) {
			String line = (String) lines.elementAt(i);
			g.drawString(line, (align == 0) ? x : x
					+ (width - font.stringWidth(line)) / 2, y, Graphics.TOP
					| Graphics.LEFT);
			y += font.getHeight() + spacing;
		}
		return y;
	}
}
