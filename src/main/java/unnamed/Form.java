package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * titled list of FormItems, painted by the screen that shows it; up and down move the focus
 */
public final class Form {
	public String title;

	public ContactList items = new ContactList();

	/**
	 * index of the focused item
	 */
	public int selected;

	/**
	 * pixels scrolled
	 */
	private int top;

	private final int width;

	private final boolean border;

	/**
	 * title bar, background and focus colours
	 */
	private final int[] colors;

	public Form(String title, int width, boolean border, int[] colors) {
		this.title = title;
		this.width = width;
		this.border = border;
		this.colors = colors;
	}

	public final void add(FormItem item) {
		items.add(item);
	}

	public final int getWidth() {
		return width;
	}

	/**
	 * @return the focused item, or null
	 */
	public final FormItem focused() {
		return (selected < items.size) ? (FormItem) items.elementAt(selected)
				: null;
	}

	/**
	 * paint in the given height at x, y; the items lie 10 pixels in
	 */
	public final void paint(Graphics g, int x, int y, int height) {
		Font font = Font.getDefaultFont();
		int titleHeight = (title == null) ? 0 : font.getHeight() + 2;
		g.setColor(colors[1]);
		g.fillRect(x, y, width, height);
		if (title != null) {
			g.setColor(colors[0]);
			g.fillRect(x, y, width, titleHeight);
			g.setColor(0xffffff);
			g.setFont(font);
			g.drawString(title, x + width / 2, y + 1, Graphics.TOP
					| Graphics.HCENTER);
		}
		if (border) {
			g.setColor(colors[0]);
			g.drawRect(x, y, width - 1, height - 1);
		}
		int view = height - titleHeight;
		// scroll so that the focused item shows, its top first
		int position = 0;
		for (int i = 0; i < items.size; i++) {
			int itemHeight = ((FormItem) items.elementAt(i)).getHeight() + 2;
			if (i == selected) {
				top = Math.max(Math.min(top, position), position + itemHeight - view);
				top = Math.min(top, position);
			}
			position += itemHeight;
		}
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g
				.getClipHeight();
		g.clipRect(x, y + titleHeight, width, view);
		position = y + titleHeight - top;
		for (int i = 0; i < items.size; i++) {
			FormItem item = (FormItem) items.elementAt(i);
			if (i == selected) {
				g.setColor(colors[2]);
				g.fillRect(x + 2, position, width - 4, item.getHeight() + 2);
			}
			item.paint(g, x + 10, position + 1);
			position += item.getHeight() + 2;
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * up and down move the focus; other keys go to the focused item
	 * 
	 * @return true when the key was used
	 */
	public final boolean keyPressed(int gameAction) {
		if (gameAction == Canvas.UP && selected > 0) {
			selected--;
		} else if (gameAction == Canvas.DOWN && selected < items.size - 1) {
			selected++;
		} else {
			return focused() != null && focused().keyPressed(gameAction);
		}
		return true;
	}
}
