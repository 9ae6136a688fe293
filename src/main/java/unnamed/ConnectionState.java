package unnamed;

/**
 * state of an XmppConnection
 */
public final class ConnectionState {
	/**
	 * true from the stream header until the connection is closed
	 */
	public boolean connected;
}
