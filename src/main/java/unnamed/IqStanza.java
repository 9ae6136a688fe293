package unnamed;

/**
 * iq stanza holding one query child with the given namespace
 */
public final class IqStanza extends XmlElement {
	/**
	 * the query child; handleStanza points it at the query of a received iq
	 */
	public XmlElement query;

	/**
	 * create iq stanza; a null xmlns gives an iq with no query (one read from the stream)
	 */
	public IqStanza(String id, String type, String xmlns) {
		super("iq", null, null);
		setAttribute("id", id);
		setAttribute("type", type);
		if (xmlns != null) {
			query = new XmlElement("query", null, null);
			query.setAttribute("xmlns", xmlns);
			addChild(query);
		}
	}

	/**
	 * @return sender of this stanza
	 */
	public final Jid getOwner() {
		return new Jid(getAttribute("from"));
	}
}
