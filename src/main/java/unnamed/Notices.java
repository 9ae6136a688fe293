package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * "please wait" screens
 */
public final class Notices {
	/**
	 * @return a screen with the text and no soft keys, shown while a request is out
	 */
	public static Displayable notice(String text) {
		InfoAlert notice = new InfoAlert("Please wait", false, true);
		notice.content.add(new TextItem(text, null, notice.content.getWidth() - 20,
				notice.content.getWidth() - 20, null, null, 0));
		return notice;
	}
}
