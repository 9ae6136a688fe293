package unnamed;

/**
 * jabber id split into its parts: name@domain/resource
 */
public final class Jid {
	/**
	 * name@domain, or the domain alone
	 */
	public String bareJid;

	/**
	 * node before '@' (the room name for a room jid), or the whole bare jid without one
	 */
	public String name;

	/**
	 * part after '/', or null
	 */
	public String resource;

	/**
	 * true for a jid on the conference service
	 */
	public boolean room;

	public Jid(String jid) {
		int slash = jid.indexOf('/');
		bareJid = (slash < 0) ? jid : jid.substring(0, slash);
		resource = (slash < 0) ? null : jid.substring(slash + 1);
		int at = bareJid.indexOf('@');
		name = (at < 0) ? bareJid : bareJid.substring(0, at);
		room = (at >= 0) && bareJid.startsWith("conference.", at + 1);
	}
}
