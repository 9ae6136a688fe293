package unnamed;

/**
 * action of a menu item or of a form item when it is fired
 */
public interface ActionHandler {
	void execute();
}
