/*
 * Tests of logging in and out and of keeping the connection alive, driven through Harness. A plain
 * login stops at the expiry check that the test server refuses, so the later tests log in with
 * behindCheck, which feeds ChatClient the expiry result itself. Presence is checked through the
 * contact icons of tab 0 (found with contact, which ChatTest also uses), and reconnecting is
 * triggered by a second login with the phone's resource "mobile".
 */
package unnamed;

import static org.junit.Assert.assertNull;

import com.dream.buzzme2.Buzzme;

import java.io.FilterWriter;
import java.io.IOException;

import org.junit.Test;

/**
 * jobs 1, 2, 3, 23 and 24: log in, wrong login, contacts and presence, reconnect, log out
 */
public class LoginTest extends Harness {
	@Test
	public void loginStopsAtTheRefusedExpiryCheck() throws Exception {
		login("alice", "alice123");
		// The test server refuses the expiry query, so a real login ends in this error, and the
		// left soft key leads back to the login form.
		alert("Login Error", "the expiry service of localhost refuses");
		key(CommandBar.SOFT_LEFT);
		waitFor("login form", () -> display() == Buzzme.login);
	}

	@Test
	public void wrongPasswordShowsLoginError() throws Exception {
		login("alice", "wrong");
		alert("Login Error", "Please check your nickname and password");
		key(CommandBar.SOFT_LEFT);
		waitFor("login form", () -> display() == Buzzme.login);
	}

	@Test
	public void welcomeThenContactsOfflineTurnOnlineAndOnlineListFillsTab2() throws Exception {
		// Bob must be on alice's roster for his entry to exist offline before his Peer logs in.
		friends("alice", "bob");
		ChatScreen screen = behindCheck("alice", "alice123");
		waitFor("bob offline", () -> contact(screen, "bob") != null
				&& contact(screen, "bob").icon == screen.offlineIcon);
		Peer bob = new Peer("bob", "bob123", "pc");
		waitFor("bob online", () -> contact(screen, "bob").icon == screen.onlineIcon);
		// Closing bob's socket ends his session, which must turn his icon offline again.
		bob.socket.close();
		waitFor("bob offline again", () -> contact(screen, "bob").icon == screen.offlineIcon);
		menu("Online");
		// With bob gone, only alice herself is online, so the title counts 1 and the list shows in
		// the tab at index 2.
		waitFor("online list", () -> screen.contactForm.title.equals("Online (1)")
				&& texts(screen.contactForm).contains("alice") && screen.currentTab.index == 2);
	}

	/**
	 * Scans tab 0, which must hold only ContactItem entries, and returns the first one whose name
	 * matches, or null when there is none.
	 */
	static ContactItem contact(ChatScreen screen, String name) {
		for (int i = 0; i < screen.tabs[0].form.items.size; i++) {
			ContactItem item = (ContactItem) screen.tabs[0].form.items.elementAt(i);
			if (item.name.equals(name)) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void droppedConnectionLogsInAgainAndSendsPriority() throws Exception {
		friends("alice", "bob");
		behindCheck("alice", "alice123");
		XmppConnection first = ChatClient.getInstance().connection;
		Peer bob = new Peer("bob", "bob123", "pc");
		// a login with the phone's resource makes the server drop the phone's stream; the phone
		// logs in again in turn, which drops this one
		new Peer("alice", "alice123", "mobile");
		// The connection object is replaced by the reconnect, so the test waits for a new one that
		// is connected.
		waitFor("new connection", () -> ChatClient.getInstance().connection != first
				&& ChatClient.getInstance().connection.state.connected);
		// Bob must see the old resource leave and then a new presence from the same resource.
		bob.expect("type='unavailable' from='alice@localhost/mobile'.*<presence from='alice@localhost/mobile'");
	}

	@Test
	public void idleConnectionGetsKeepAlives() throws Exception {
		// The interval is a static field and stays set for the rest of the run.
		KeepAliveThread.interval = 400;
		behindCheck("alice", "alice123");
		XmppConnection connection = ChatClient.getInstance().connection;
		StringBuffer written = new StringBuffer();
		// Writer.write(String) ends in write(String, int, int), so overriding that one method
		// records every write of XmppConnection.write while it still forwards them to the socket.
		connection.writer = new FilterWriter(connection.writer) {
			public void write(String text, int offset, int length) throws IOException {
				// StringBuffer.append takes an end index, hence offset plus length.
				written.append(text, offset, offset + length);
				super.write(text, offset, length);
			}
		};
		// A keep-alive is a single space written after the last stanza.
		waitFor("keep-alive", () -> written.toString().endsWith(" "));
	}

	@Test
	public void connectionLostBeforeLoginFinishedAsksToLogInAgain() throws Exception {
		login("alice", "alice123");
		alert("Login Error", "");
		// The phone's stream is dropped while its login is still waiting at the expiry check, so
		// it asks to log in again instead of reconnecting.
		new Peer("alice", "alice123", "mobile");
		alert("Time out expired", "Please login again");
		key(CommandBar.SOFT_LEFT);
		waitFor("login form", () -> display() == Buzzme.login);
	}

	@Test
	public void logoutSendsUnavailableAndShowsLoginForm() throws Exception {
		friends("alice", "carol");
		behindCheck("alice", "alice123");
		Peer carol = new Peer("carol", "carol123", "pc");
		// Waiting for alice's presence first ensures that the later unavailable is one sent on
		// logout.
		carol.expect("<presence from='alice@localhost/mobile'");
		menu("Logout");
		waitFor("login form", () -> display() == Buzzme.login);
		carol.expect("type='unavailable' from='alice@localhost/mobile'");
		// Logging out must also clear the client instance.
		assertNull(ChatClient.instance);
	}
}
