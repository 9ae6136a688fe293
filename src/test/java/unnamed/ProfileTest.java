/*
 * Drives the client's profile, user list, points and event screens against a running server
 * through the Harness helpers. Each test logs in as alice and waits for forms or alerts by their
 * titles. A few steps call ChatClient directly, or hand it a built stanza, to reach replies the
 * menus alone don't trigger.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * jobs 13, 14 and 19 to 22: own profile, view profile, dating profile, user lists, points, events
 */
public class ProfileTest extends Harness {
	/**
	 * Polls until this screen is on display with a form whose title matches exactly, then returns
	 * that form. List titles carry their page, so callers pass for example "Top User 1/3".
	 */
	static unnamed.Form form(ChatScreen screen, String title) throws Exception {
		waitFor(title, () -> display() == screen && screen.currentForm != null
				&& screen.currentForm.title.equals(title));
		return screen.currentForm;
	}

	@Test
	public void ownProfileIsStoredAndShownAgain() throws Exception {
		ChatScreen screen = behindCheck("alice", "alice123");
		menu("My Profile");
		form(screen, "My Profile");
		fire("Realname:");
		command("OK", "Alice Liddell");
		fire("Tanggal Lahir:");
		command("OK", "1990-05-17");
		// Selects the hair field by its place in the form's items so the key press that follows
		// acts on it. The check after reopening expects its value to be 1.
		screen.currentForm.selected = screen.currentForm.items.indexOf(screen.hairField);
		key(-4);
		key(CommandBar.SOFT_LEFT);
		waitFor("back on the tab", () -> screen.currentForm == null);
		menu("My Profile");
		assertHas("Realname: Alice Liddell\nHeight: 0\nTanggal Lahir: 1990-05-17", texts(form(screen, "My Profile")));
		assertEquals(1, screen.hairField.getValue());
		// a password handed to the upload reaches the server; the profile request after it
		// answers once the update is stored
		ChatClient client = ChatClient.getInstance();
		client.uploadProfile("", "Alice", "", "0", 0, 0, 0, 0, 0, 0, 0, 2, 0, "secret");
		client.requestProfile("alice");
		form(screen, "alice's Profile");
		Peer again = new Peer("alice", "secret", "pc");
		again.expect("type='result' id='auth'");
		// Logging in as a second peer with "secret" proves the password was stored. Setting it
		// back to alice123 keeps behindCheck working in the other tests, since the server keeps
		// the change.
		again.send("<iq type='set' id='p' to='profile.localhost'><query xmlns='tykom:iq:profile:update'>"
				+ "<password>alice123</password></query></iq>");
		again.expect("id='p'");
	}

	@Test
	public void viewedProfileOpensChatContactBlogAndPhotos() throws Exception {
		ChatScreen screen = behindCheck("alice", "alice123");
		Peer bob = new Peer("bob", "bob123", "pc");
		bob.send("<iq type='set' id='u' to='profile.localhost'><query xmlns='tykom:iq:profile:update'>"
				+ "<name>Bob Builder</name><hobby>bricks</hobby></query></iq>");
		bob.expect("id='u'");
		menu("Online");
		// Each pass reopens bob's profile from the Online list. "Add to Contact" opens no new
		// screen, so it is not waited on; its effect is checked after the loop by the subscribe
		// presence bob receives.
		for (String entry : new String[] { "Add to Contact", "Blog", "Photo", "Chat" }) {
			fire("bob");
			assertHas("Realname: Bob Builder", texts(form(screen, "bob's Profile")));
			menu(entry);
			if (!entry.equals("Add to Contact")) {
				waitFor(entry, () -> screen.currentForm == null ? screen.currentTab.chat != null
						: screen.currentForm.title.startsWith("bob's " + entry));
				back();
			}
		}
		bob.expect("type='subscribe'");
		ChatClient.getInstance().requestProfile("nobody");
		alert("Error", "User nobody not found");
	}

	@Test
	public void datingProfileRoundTripsAndSearchFindsMatches() throws Exception {
		ChatScreen screen = behindCheck("alice", "alice123");
		menu("Dating Profile");
		form(screen, "Dating Profile");
		fire("Age:");
		command("OK", "0");
		screen.currentForm.selected = 1;
		key(-4);
		key(CommandBar.SOFT_LEFT);
		waitFor("back on the tab", () -> screen.currentForm == null);
		menu("Dating Profile");
		form(screen, "Dating Profile");
		assertEquals(1, screen.sexField.getValue());
		back();
		menu("Dating Search");
		// The search matches users on every nonzero field of alice's stored dating profile. Age
		// was set to 0, so it is not compared, and the expected bob and dave follow from the
		// seeded users.
		String found = texts(form(screen, "Dating Search 1/1"));
		assertEquals("Dating Search 1/1\nbob \ndave \n", found);
	}

	@Test
	public void userListsArePagedAndOrdered() throws Exception {
		ChatScreen screen = behindCheck("alice", "alice123");
		// With two results per page, the five users shown in the New Members list make three
		// pages, ceil(5 / 2) = 3, hence "1/3".
		AppConfig.resultsPerPage = 2;
		menu("Top Users");
		form(screen, "Top User 1/3");
		menu("Next");
		form(screen, "Top User 2/3");
		menu("Previous");
		form(screen, "Top User 1/3");
		back();
		menu("New Members");
		assertHas("New Member 1/1\nerin \ndave \ncarol \nbob \nalice \n",
				texts(form(screen, "New Member 1/1")));
		back();
		menu("Popular");
		form(screen, "Popular User 1/1");
	}

	@Test
	public void pointsAndEvents() throws Exception {
		ChatScreen screen = behindCheck("alice", "alice123");
		menu("Events");
		TextItem event = (TextItem) form(screen, "Events").items.elementAt(0);
		assertEquals("Karaoke Friday\nSing along in the club lounge from 8 pm; first song is on the house.", event.text);
		assertEquals(0xa0005a, event.color);
		assertEquals(0xffe4f2, event.background);
		back();
		menu("Points");
		IqStanza points = new IqStanza("2001", "result", "tykom:iq:point:info");
		XmlElement message = new XmlElement("message", null, null);
		points.query.addChild(message);
		for (String name : new String[] { "exp", "poin" }) {
			XmlElement child = new XmlElement(name, null, null);
			child.setText(name + " 12");
			message.addChild(child);
		}
		ChatClient.getInstance().handleStanza(points);
		alert("Message", "exp 12 poin 12");
	}
}
