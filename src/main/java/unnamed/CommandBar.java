package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * soft keys at the bottom of a screen and the menu the left one opens when it has items. A press
 * goes to the item's ActionHandler, or as its label to the listener.
 */
public final class CommandBar {
	/**
	 * key codes of the left and right soft keys
	 */
	public static final int SOFT_LEFT = -6;

	public static final int SOFT_RIGHT = -7;

	private final DialogListener owner;

	private CommandListener listener;

	private String okLabel;

	private String cancelLabel;

	/**
	 * menu labels and their handlers (null: report the label)
	 */
	ContactList labels = new ContactList();

	private ContactList handlers = new ContactList();

	/**
	 * true while the menu is open
	 */
	boolean open;

	/**
	 * menu item under the cursor
	 */
	int selected;

	public CommandBar(DialogListener owner) {
		this.owner = owner;
	}

	public final void setListener(CommandListener listener) {
		this.listener = listener;
	}

	public final void setOkLabel(String label) {
		okLabel = label;
	}

	public final void setCancelLabel(String label) {
		cancelLabel = label;
	}

	/**
	 * drop both soft key labels and all menu items
	 */
	public final void clear() {
		okLabel = cancelLabel = null;
		labels = new ContactList();
		handlers = new ContactList();
		open = false;
		selected = 0;
	}

	public final void addItem(String label, ActionHandler handler) {
		labels.add(label);
		handlers.add(handler);
	}

	public final int getHeight() {
		return Font.getDefaultFont().getHeight() + 2;
	}

	/**
	 * paint the bar at the bottom of a width x height screen, and the open menu above it
	 */
	public final void paint(Graphics g, int width, int height) {
		Font font = Font.getDefaultFont();
		int bar = getHeight();
		g.setFont(font);
		g.setColor(0x202020);
		g.fillRect(0, height - bar, width, bar);
		g.setColor(0xffffff);
		String left = (labels.size > 0) ? (open ? "Select" : "Menu") : okLabel;
		if (left != null) {
			g.drawString(left, 2, height - bar + 1, Graphics.TOP | Graphics.LEFT);
		}
		String right = open ? "Close" : cancelLabel;
		if (right != null) {
			g.drawString(right, width - 2, height - bar + 1, Graphics.TOP
					| Graphics.RIGHT);
		}
		if (open) {
			int lineHeight = font.getHeight();
			int visible = Math.min(labels.size, (height - bar) / lineHeight);
			int first = Math.max(0, selected - visible + 1);
			int y = height - bar - visible * lineHeight;
			for (int i = first; i < first + visible; i++, y += lineHeight) {
				g.setColor((i == selected) ? 0x3a6ea5 : 0xf0f0f0);
				g.fillRect(0, y, width * 2 / 3, lineHeight);
				g.setColor((i == selected) ? 0xffffff : 0);
				g.drawString((String) labels.elementAt(i), 2, y, Graphics.TOP
						| Graphics.LEFT);
			}
		}
	}

	/**
	 * @return true when the bar used the key
	 */
	public final boolean keyPressed(int keyCode, int gameAction) {
		if (open) {
			if (gameAction == Canvas.UP && selected > 0) {
				selected--;
			} else if (gameAction == Canvas.DOWN && selected < labels.size - 1) {
				selected++;
			} else if (keyCode == SOFT_RIGHT) {
				open = false;
			} else if (keyCode == SOFT_LEFT || gameAction == Canvas.FIRE) {
				open = false;
				ActionHandler handler = (ActionHandler) handlers.elementAt(selected);
				if (handler != null) {
					handler.execute();
				} else {
					press((String) labels.elementAt(selected));
				}
			}
		} else if (keyCode == SOFT_LEFT && labels.size > 0) {
			open = true;
			selected = 0;
		} else if (keyCode == SOFT_LEFT && okLabel != null) {
			press(okLabel);
		} else if (keyCode == SOFT_RIGHT && cancelLabel != null) {
			press(cancelLabel);
		} else {
			return false;
		}
		owner.repaint();
		return true;
	}

	private void press(String label) {
		if (listener != null) {
			listener.onDialogResult(owner, label);
		}
	}
}
