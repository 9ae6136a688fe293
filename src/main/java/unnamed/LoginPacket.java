/*
 * Builds an iq set with the given id whose jabber:iq:auth query holds username, password and
 * resource children, in that order.
 */
package unnamed;

/**
 * jabber:iq:auth login request
 */
public final class LoginPacket extends XmlElement {
	public LoginPacket(String nick, String password, String resource, String id) {
		super("iq", null, null);
		setAttribute("id", id);
		setAttribute("type", "set");
		XmlElement query = new XmlElement("query", null, null);
		query.setAttribute("xmlns", "jabber:iq:auth");
		String[] names = { "username", "password", "resource" };
		String[] values = { nick, password, resource };
		// Names and values pair by index.
		for (int i = 0; i < names.length; i++) {
			XmlElement child = new XmlElement(names[i], null, null);
			child.setText(values[i]);
			query.addChild(child);
		}
		addChild(query);
	}
}
