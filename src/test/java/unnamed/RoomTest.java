/*
 * Drives the client's room screens against the server while Peer connections play the other
 * occupants, checking both what a peer receives and what the phone shows. Whoever first brings a
 * room into being owns it, so each test uses a fresh room name. Later joins check the server's
 * refusal codes: 401 for password, 403 for ban and 503 for a full room.
 */
package unnamed;

import org.junit.Test;

/**
 * jobs 10 to 12: rooms, room talk and subject, room moderation
 */
public class RoomTest extends Harness {
	static final String MUC = "<x xmlns='http://jabber.org/protocol/muc#";

	/**
	 * the user creates and joins the room from the Rooms tab, and moderates it
	 */
	static ChatScreen joinOwnRoom(String room) throws Exception {
		ChatScreen screen = behindCheck("alice", "alice123");
		key(-4);
		menu("Create Room", room);
		menu("Search Rooms");
		fire(room + " (alice)");
		shows("[" + room + "]: alice is joining room");
		waitFor("moderator", () -> screen.currentTab.moderator);
		return screen;
	}

	static Peer join(String nick, String room, String password) throws Exception {
		Peer peer = new Peer(nick, nick + "123", "pc");
		peer.send("<presence to='" + room + "@conference.localhost/" + nick + "'>"
				+ (password == null ? "" : MUC.replace("#", "'><password>") + password
						+ "</password></x>") + "</presence>");
		return peer;
	}

	@Test
	public void createSearchJoinTalkAndSubject() throws Exception {
		joinOwnRoom("lounge");
		Peer bob = join("bob", "lounge", null);
		// Alice made the room, so the first occupant presence bob receives is hers, with the owner
		// affiliation.
		bob.expect("from='lounge@conference.localhost/alice'[^>]*>" + MUC + "user'><item affiliation='owner'");
		shows("[lounge]: bob is joining room");
		menu("Send", "hello room");
		bob.expect("type='groupchat'.*hello room");
		shows("[alice]: hello room");
		bob.send("<message to='lounge@conference.localhost' type='groupchat'><body>hi all</body></message>");
		shows("[bob]: hi all");
		menu("Subject", "Tonight");
		bob.expect("<subject>Tonight</subject>");
		shows("[alice]: Subject: Tonight");
	}

	/**
	 * list the banned users; the reply also shows that the server did what the phone sent before
	 */
	static void banned(ChatScreen screen, int count) throws Exception {
		menu("Banned");
		// Waiting on the item count, not only the title, makes the check see the list as it stands
		// after the earlier kick, ban or unban.
		waitFor(count + " banned", () -> screen.currentForm != null
				&& screen.currentForm.title.equals("Banned") && screen.currentForm.items.size == count);
	}

	@Test
	public void kickBanBannedListUnbanAndConfigure() throws Exception {
		ChatScreen screen = joinOwnRoom("club");
		Peer bob = join("bob", "club", null);
		shows("bob is joining room");
		menu("Kick", "bob", "spam");
		bob.expect("<actor>alice@localhost</actor><reason>spam</reason></item><status code='307'/>");
		shows("bob have been kicked from club room. By moderator [alice] Reason: spam");
		bob = join("bob", "club", null);
		shows("bob is joining room");
		menu("Ban", "bob", "again");
		shows("bob have been banned from club room. By moderator [alice] Reason: again");
		// A banned user's rejoin is refused with 403, and the Banned list then holds that one
		// entry.
		join("bob", "club", null).expect("code='403'");
		banned(screen, 1);
		fire("bob");
		back();
		banned(screen, 0);
		back();
		// After the entry was picked in the Banned list, the list is empty and bob can join again.
		join("bob", "club", null).expect(MUC + "user'>");
		menu("Configure", "5", "1", "pw");
		banned(screen, 0);
		join("carol", "club", null).expect("code='401'");
		join("dave", "club", "pw").expect(MUC + "user'>");
	}

	@Test
	public void refusedJoinsShowTheirAlerts() throws Exception {
		Peer bob = join("bob", "vault", null);
		// Bob creates vault just by joining it, so he is its owner and may set a password of pw
		// and at most two occupants.
		bob.send("<iq type='set' id='c' to='vault@conference.localhost'><query xmlns='http://jabber.org/protocol/muc#owner'>"
				+ "<x xmlns='jabber:x:data' type='submit'><field var='muc#roomconfig_passwordprotectedroom'><value>1</value></field>"
				+ "<field var='muc#roomconfig_roomsecret'><value>pw</value></field>"
				+ "<field var='muc#roomconfig_maxusers'><value>2</value></field></x></query></iq>");
		bob.expect("id='c'");
		ChatScreen screen = behindCheck("alice", "alice123");
		key(-4);
		menu("Search Rooms");
		fire("vault (bob) [password]");
		command("OK", "nope");
		alert("Room", "Wrong password for room vault");
		key(CommandBar.SOFT_LEFT);
		fire("vault (bob) [password]");
		command("OK", "pw");
		shows("[vault]: alice is joining room");
		bob.send("<iq type='set' id='k' to='vault@conference.localhost'><query xmlns='http://jabber.org/protocol/muc#admin'>"
				+ "<item nick='alice' role='none'><reason>bye</reason></item></query></iq>");
		alert("Room", "alice have been kicked from vault room. By moderator [bob] Reason: bye");
		waitFor("room tab closed", () -> screen.tabs.length == 3);
		key(CommandBar.SOFT_LEFT);
		// Carol joining makes two occupants with bob, so alice's next try hits the limit of two
		// and is refused as full.
		join("carol", "vault", "pw").expect("carol'[^>]*>" + MUC);
		fire("vault (bob) [password]");
		command("OK", "pw");
		alert("Room", "Tidak bisa gabung di room vault. Karena sudah penuh");
		key(CommandBar.SOFT_LEFT);
		bob.send("<iq type='set' id='b' to='vault@conference.localhost'><query xmlns='http://jabber.org/protocol/muc#admin'>"
				+ "<item jid='alice@localhost' affiliation='outcast'/></query></iq>");
		bob.expect("id='b'");
		fire("vault (bob) [password]");
		command("OK", "pw");
		alert("Room", "You have been banned from room vault");
	}
}
