package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * box with a content form and soft keys
 */
public class InfoAlert extends Canvas implements DialogListener {
	public Form content;

	public CommandBar commands;

	/**
	 * @param fullScreen
	 *            true: the content fills the screen, with no title
	 * @param border
	 *            true: the content has a frame
	 */
	public InfoAlert(String title, boolean fullScreen, boolean border) {
		setFullScreenMode(true);
		int inset = fullScreen ? 0 : 8;
		content = new Form(fullScreen ? null : title, getWidth() - 2 * inset,
				border, AppConfig.formStyle);
		commands = new CommandBar(this);
	}

	protected void paint(Graphics g) {
		int inset = (getWidth() - content.getWidth()) / 2;
		g.setColor(0x808080);
		g.fillRect(0, 0, getWidth(), getHeight());
		content.paint(g, inset, inset, getHeight() - commands.getHeight() - 2
				* inset);
		commands.paint(g, getWidth(), getHeight());
	}

	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (!commands.keyPressed(keyCode, action) && content.keyPressed(action)) {
			repaint();
		}
	}
}
