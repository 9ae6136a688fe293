package unnamed;

import com.dream.buzzme2.Buzzme;

/**
 * puts one message into its tab of the ChatScreen: a chat from someone into the sender's tab,
 * the user's own message into the recipient's, groupchat and subject into the room's
 */
public final class StanzaSender extends Thread {
	private final MessageStanza message;

	public StanzaSender(MessageStanza message) {
		this.message = message;
	}

	public final void run() {
		XmlElement subject = message.getChild("subject");
		XmlElement body = message.getChild("body");
		String text;
		if (subject != null) {
			text = "Subject: " + subject.getText();
		} else if (body != null) {
			XmlElement span = body.getChild("span");
			text = (span == null) ? body.getText() : span.getText();
		} else {
			return;
		}
		Jid from = new Jid(message.getAttribute("from"));
		boolean own = !from.room && from.name.equals(AppConfig.nickname);
		String[] lines = { text };
		ChatScreen.current().appendMessage(
				own ? new Jid(message.getAttribute("to")) : from,
				new MessageItem(Buzzme.displayInfo.width - 20, "["
						+ (from.room ? from.resource : from.name) + "]: ",
						own ? 0x3a6ea5 : 0xd40000, lines, 2, 0, 0));
	}
}
