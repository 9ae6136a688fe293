package unnamed;

/**
 * presence stanza
 */
public final class PresenceStanza extends XmlElement {
	public PresenceStanza() {
		super("presence", null, null);
	}

	/**
	 * @return text of the status child, or null when there is none
	 */
	public final String getStatus() {
		XmlElement status = getChild("status");
		return (status == null) ? null : status.getText();
	}
}
