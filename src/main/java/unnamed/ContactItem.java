/*
 * Form row for a user: icon beside the first line, the name in its colour on that line and a grey
 * status line below, both 14 pixels in.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * user entry: icon, name and status line
 */
public final class ContactItem extends FormItem {
	public String name;

	public String status;

	public Image icon;

	public int color;

	public ContactItem(String name, String status, Image icon, int color,
			ActionHandler action, int width) {
		this.name = name;
		this.status = status;
		this.icon = icon;
		this.color = color;
		this.action = action;
		this.width = width;
	}

	public final int getHeight() {
		Font font = Font.getDefaultFont();
		// A null or empty status gives one line, otherwise two; e.g. a 14-pixel font gives 14 or
		// 28.
		return font.getHeight() * ((status == null || status.length() == 0) ? 1 : 2);
	}

	public final void paint(Graphics g, int x, int y) {
		Font font = Font.getDefaultFont();
		if (icon != null) {
			// Centres the icon on the name line; a 16-pixel line and a 10-pixel icon put it 3
			// pixels down.
			g.drawImage(icon, x, y + (font.getHeight() - icon.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		}
		g.setFont(font);
		g.setColor(color);
		g.drawString(name, x + 14, y, Graphics.TOP | Graphics.LEFT);
		if (status != null) {
			g.setColor(0x808080);
			g.drawString(status, x + 14, y + font.getHeight(), Graphics.TOP
					| Graphics.LEFT);
		}
	}
}
