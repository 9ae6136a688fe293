package unnamed;

/**
 * screen that owns a CommandBar: the bar repaints it and names it to the CommandListener
 */
public interface DialogListener {
	void repaint();
}
