package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * item of a Form that lays out and paints itself
 */
public abstract class FormItem {
	/**
	 * width the item lays itself out in
	 */
	public int width;

	/**
	 * run when the item is fired, or null
	 */
	public ActionHandler action;

	public abstract int getHeight();

	public abstract void paint(Graphics g, int x, int y);

	/**
	 * game key while the item has the focus
	 * 
	 * @return true when the item used it
	 */
	public boolean keyPressed(int gameAction) {
		return false;
	}
}
