package unnamed;

import com.dream.buzzme2.Buzzme;

/**
 * opens a new connection for the client, logs in and then reads the stream until it ends
 */
public final class ConnectThread extends Thread {
	private final ChatClient client;

	public ConnectThread(ChatClient client) {
		this.client = client;
	}

	public final void run() {
		// a previous connection (a failed login tried again) must not go on handing stanzas over
		if (client.connection != null) {
			client.connection.disconnect();
		}
		XmppConnection connection = new XmppConnection(client);
		client.connection = connection;
		try {
			connection.open();
		} catch (Exception ex) {
			Buzzme.show(new MessageDialog("Login Error", "Could not connect to "
					+ ChatClient.host + ". Please try again later.",
					new ReturnHandler()));
			return;
		}
		client.login();
		connection.read();
	}
}
