package unnamed;

/**
 * alert with a text and OK, which goes to the given listener
 */
public final class MessageDialog extends InfoAlert {
	public MessageDialog(String title, String text, CommandListener listener) {
		super(title, false, true);
		content.add(new TextItem(text, null, content.getWidth() - 20, content
				.getWidth() - 20, null, null, 0));
		commands.setOkLabel("OK");
		commands.setListener(listener);
	}
}
