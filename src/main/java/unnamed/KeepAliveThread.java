package unnamed;

/**
 * keeps an idle connection open by writing white space when nothing was sent for a while
 */
public final class KeepAliveThread extends Thread {
	/**
	 * idle time before a keep-alive, in milliseconds
	 */
	static long interval = 60000;

	private final ChatClient client;

	public KeepAliveThread(ChatClient client) {
		this.client = client;
	}

	public final void run() {
		long lastWrite = 0;
		while (client.running) {
			try {
				Thread.sleep(interval / 4);
			} catch (InterruptedException ex) {
			}
			long now = System.currentTimeMillis();
			if (client.running
					&& now - Math.max(ChatClient.getLastActivity(client), lastWrite) >= interval) {
				try {
					// a dead connection is left to its reader, which reconnects
					client.connection.write(" ");
				} catch (Exception ex) {
				}
				lastWrite = now;
			}
		}
	}
}
