/*
 * Tests of chatting, subscriptions, adding and removing contacts, status and invites, run against
 * the emulated phone through Harness. Each test logs in past the expiry check with behindCheck,
 * opens Peer sockets as the other users, picks chat screen menu entries with the keys, and then
 * waits either for the text the server relays to a peer or for what the chat screen shows. Users
 * stay known to the server from one test to the next, so friends only subscribes the two users
 * when they are not yet contacts.
 */
package unnamed;

import org.junit.Test;

/**
 * jobs 4 to 9: chat, subscription asked of the user, add and remove contact, status, invite
 */
public class ChatTest extends Harness {
	@Test
	public void messagesShowInTheSendersAndTheRecipientsTab() throws Exception {
		// Both users are made contacts before the login, so bob is already in alice's roster when
		// her chat screen opens.
		friends("alice", "bob");
		ChatScreen screen = behindCheck("alice", "alice123");
		Peer bob = new Peer("bob", "bob123", "pc");
		// Selecting bob's entry is what makes Chat open a tab for his bare jid.
		focus("bob");
		menu("Chat");
		waitFor("bob's tab", () -> screen.currentTab.chat != null
				&& screen.currentTab.chat.bareJid.equals("bob@localhost"));
		// The peer must see the ampersand escaped and the body wrapped in a span with a black
		// colour style, while the phone's own tab shows the raw text after the sender's nick.
		menu("Send", "hi & bye bob");
		bob.expect("from='alice@localhost/mobile'.*<span style='color:#000000'>hi &amp; bye bob</span>");
		shows("[alice]: hi & bye bob");
		// The incoming body is a span with an empty style, and only its text is expected in the
		// tab.
		bob.send("<message to='alice@localhost' type='chat'><body><span style=''>hi alice</span></body></message>");
		shows("[bob]: hi alice");
	}

	/**
	 * A subscribe request opens a Subscription alert: the left soft key accepts it and the right
	 * soft key denies it.
	 */
	@Test
	public void subscriptionAlertAcceptsAndDenies() throws Exception {
		ChatScreen screen = behindCheck("alice", "alice123");
		Peer carol = new Peer("carol", "carol123", "pc");
		Peer dave = new Peer("dave", "dave123", "pc");
		carol.send("<presence to='alice@localhost' type='subscribe'><status>hello</status></presence>");
		alert("Subscription", "Message: hello");
		key(CommandBar.SOFT_LEFT);
		// After accepting, the server's roster push to carol must already show subscription both,
		// and carol then turns online on the phone.
		carol.expect("jid='alice@localhost' subscription='both'");
		waitFor("carol online", () -> LoginTest.contact(screen, "carol") != null
				&& LoginTest.contact(screen, "carol").icon == screen.onlineIcon);
		dave.send("<presence to='alice@localhost' type='subscribe'/>");
		alert("Subscription", "dave menambahkan");
		key(CommandBar.SOFT_RIGHT);
		// Denying sends unsubscribed and returns to the chat screen.
		dave.expect("type='unsubscribed'");
		waitFor("chat screen", () -> display() == screen);
	}

	@Test
	public void addContactAsksTheUserAndListsThem() throws Exception {
		ChatScreen screen = behindCheck("alice", "alice123");
		Peer erin = new Peer("erin", "erin123", "pc");
		// The prompt takes the name and a message, and the message is expected as the status of
		// the subscribe request.
		menu("Add Contact", "erin", "be my friend");
		erin.expect("type='subscribe'.*<status>be my friend</status>");
		waitFor("erin listed", () -> LoginTest.contact(screen, "erin") != null);
	}

	@Test
	public void removeDropsTheContactOnBothSides() throws Exception {
		friends("alice", "dave");
		ChatScreen screen = behindCheck("alice", "alice123");
		Peer dave = new Peer("dave", "dave123", "pc");
		// Waits until dave is online, so his entry is listed before focus looks for it.
		waitFor("dave online", () -> LoginTest.contact(screen, "dave").icon == screen.onlineIcon);
		focus("dave");
		menu("Remove");
		dave.expect("jid='alice@localhost' subscription='remove'");
		waitFor("dave gone", () -> LoginTest.contact(screen, "dave") == null);
	}

	@Test
	public void statusShowsOnTheUsersEntry() throws Exception {
		ChatScreen screen = behindCheck("alice", "alice123");
		menu("Status", "out dancing");
		// The new status is expected on the user's own entry in the contact list.
		waitFor("status", () -> "out dancing".equals(LoginTest.contact(screen, "alice").status));
	}

	@Test
	public void inviteSendsOrOpensTheChatOfAMember() throws Exception {
		ChatScreen screen = behindCheck("alice", "alice123");
		// An address that is not a member gets an alert once the invitation is sent, while a
		// member's jid opens a chat tab with them.
		menu("Invite", "zoe@mail.example", "come chat");
		alert("Invite", "Invitation sent to zoe@mail.example");
		key(CommandBar.SOFT_LEFT);
		menu("Invite", "bob@localhost", "come chat");
		waitFor("bob's tab", () -> screen.currentTab.chat != null
				&& screen.currentTab.chat.bareJid.equals("bob@localhost"));
	}
}
