package unnamed;

/**
 * receives the label of the soft key or menu item that was pressed on a dialog
 */
public interface CommandListener {
	void onDialogResult(DialogListener dialog, String command);
}
