/*
 * Labelled box of a set number of rows: getHeight counts the label line, those rows and 2 pixels,
 * and paint wraps the text into the box and draws only the rows that fit.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * labelled text box; firing it opens a prompt with its text (ChatScreen)
 */
public class InputField extends FormItem {
	public final String label;

	public final boolean editable;

	public final int maxLength;

	/**
	 * lines of the box
	 */
	protected int lines = 1;

	private String text = "";

	public InputField(String label, int width, boolean editable, int maxLength) {
		this.label = label;
		this.width = width;
		this.editable = editable;
		this.maxLength = maxLength;
	}

	public void setText(String text) {
		// null is kept as the empty string, so wrapping and painting get a text.
		this.text = (text == null) ? "" : text;
	}

	public final String getText() {
		return text;
	}

	public final int getHeight() {
		return (lines + 1) * Font.getDefaultFont().getHeight() + 2;
	}

	public final void paint(Graphics g, int x, int y) {
		Font font = Font.getDefaultFont();
		g.setFont(font);
		g.setColor(0);
		g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
		y += font.getHeight();
		g.setColor(0xffffff);
		g.fillRect(x, y, width, lines * font.getHeight() + 1);
		g.setColor(0x808080);
		g.drawRect(x, y, width, lines * font.getHeight() + 1);
		ContactList wrapped = TextItem.wrap(text, font, width - 4);
		// Wrapped lines past the box are dropped, so a long text shows only its first rows.
		while (wrapped.size > lines) {
			wrapped.removeAt(lines);
		}
		g.setColor(0);
		TextItem.drawLines(g, wrapped, font, x + 2, y + 1, width, 0, 0);
	}
}
