/*
 * Message element built with no attributes or children.
 */
package unnamed;

/**
 * message stanza
 */
public final class MessageStanza extends XmlElement {
	public MessageStanza() {
		super("message", null, null);
	}
}
