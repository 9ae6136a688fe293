package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dream.buzzme2.Buzzme;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the stand-in server (java stubs/ChatServer.java) and the MIDlet in a headless
 * MicroEmulator, and drives the phone: keys, menu entries, prompts. Peer is a second user on a
 * plain socket.
 */
public abstract class Harness {
	static Process server;

	static int port;

	static DisplayAccess display;

	static List<Peer> peers = new ArrayList<Peer>();

	@BeforeClass
	public static void start() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/ChatServer.java", "" + port, "localhost").redirectErrorStream(true)
				.redirectOutput(new File("target/server.log")).start();
		waitFor("server", () -> {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception ex) {
				return false;
			}
		});
		File jad = new File("target/test.jad");
		Files.write(jad.toPath(), new String(Files.readAllBytes(new File("Buzzme.jad")
				.toPath()), "UTF-8").replace("port: 5222", "port: " + port).getBytes("UTF-8"));
		Headless.main(new String[] { "--rms", "memory", "--impl",
				"org.microemu.cldc.file.FileSystem", "--appclassloader", "system",
				"com.dream.buzzme2.Buzzme", "--propertiesjad", jad.getPath() });
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	@After
	public void logout() throws Exception {
		for (Peer peer : peers) {
			peer.socket.close();
		}
		peers.clear();
		if (ChatClient.instance != null) {
			ChatClient.instance.logout();
		}
		Buzzme.show(Buzzme.login);
		Thread.sleep(200);
	}

	static void waitFor(String what, BooleanSupplier check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!check.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; showing " + display());
			}
			Thread.sleep(50);
		}
	}

	/**
	 * let the events already queued run first, so a screen about to show is the one a key reaches
	 */
	static void settle() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		display.getDisplay().callSerially(done::countDown);
		done.await(15, TimeUnit.SECONDS);
	}

	static Displayable display() {
		return (display == null) ? null : display.getCurrent();
	}

	/**
	 * wait until the screen is an InfoAlert with that title, whose text holds the given text
	 */
	static InfoAlert alert(String title, String text) throws Exception {
		waitFor(title + " alert", () -> display() instanceof InfoAlert
				&& title.equals(((InfoAlert) display()).content.title)
				&& texts(((InfoAlert) display()).content).contains(text));
		return (InfoAlert) display();
	}

	/**
	 * all texts of a form's items, a line an item
	 */
	static String texts(unnamed.Form form) {
		StringBuilder all = new StringBuilder(form.title + "\n");
		for (int i = 0; i < form.items.size; i++) {
			all.append(text(form.items.elementAt(i))).append('\n');
		}
		return all.toString();
	}

	static String text(Object item) {
		if (item instanceof MessageItem) {
			return ((MessageItem) item).prefix + String.join(" ", ((MessageItem) item).lines);
		} else if (item instanceof LabelValueItem) {
			return ((LabelValueItem) item).label + " " + ((LabelValueItem) item).value;
		} else if (item instanceof TagItem) {
			return String.join(" ", ((TagItem) item).texts);
		}
		return item instanceof TextItem ? ((TextItem) item).text.replace('\n', ' ')
				: item instanceof ContactItem ? ((ContactItem) item).name + " "
						+ ((ContactItem) item).status : item instanceof InputField
						? ((InputField) item).label + " " + ((InputField) item).getText()
						: String.valueOf(item);
	}

	/**
	 * wait until the form shown on the chat screen holds the text, and return that form
	 */
	static unnamed.Form shows(String text) throws Exception {
		ChatScreen screen = ChatScreen.current();
		waitFor("'" + text + "' on the chat screen", () -> display() == screen
				&& texts(shown()).contains(text));
		return shown();
	}

	static unnamed.Form shown() {
		ChatScreen screen = ChatScreen.current();
		return (screen.currentForm != null) ? screen.currentForm : screen.currentTab.form;
	}

	static void key(int keyCode) {
		display.keyPressed(keyCode);
	}

	/**
	 * Back, once the chat screen shows
	 */
	static void back() throws Exception {
		settle();
		waitFor("chat screen", () -> display() == ChatScreen.current());
		key(CommandBar.SOFT_RIGHT);
	}

	/**
	 * fill the fields of the lcdui form shown (login form or prompt) and press its command
	 */
	static void command(String label, String... texts) throws Exception {
		waitFor("form for " + label, () -> display() instanceof Form
				&& ((Form) display()).size() >= texts.length);
		Form form = (Form) display();
		for (int i = 0; i < texts.length; i++) {
			((TextField) form.get(i)).setString(texts[i]);
		}
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(form)) {
			if (((Command) command).getLabel().equals(label)) {
				display.commandAction((Command) command, form);
				return;
			}
		}
		fail("no command " + label);
	}

	/**
	 * pick the menu entry of the chat screen with the keys, then answer its prompt if it has one
	 */
	static void menu(String label, String... texts) throws Exception {
		ChatScreen screen = ChatScreen.current();
		settle();
		waitFor("chat screen", () -> display() == screen);
		key(CommandBar.SOFT_LEFT);
		waitFor("menu with " + label, () -> screen.commands.open
				&& screen.commands.labels.indexOf(label) >= 0);
		for (int i = screen.commands.labels.indexOf(label); i > 0; i--) {
			key(-2);
		}
		key(-5);
		if (texts.length > 0) {
			command("OK", texts);
		}
	}

	/**
	 * focus the item of the form shown that holds the text
	 */
	static void focus(String text) throws Exception {
		unnamed.Form form = shows(text);
		for (int i = 0; i < form.items.size; i++) {
			if (text(form.items.elementAt(i)).contains(text)) {
				form.selected = i;
				return;
			}
		}
	}

	/**
	 * focus the item that holds the text, and press fire
	 */
	static void fire(String text) throws Exception {
		focus(text);
		key(-5);
	}

	static void login(String nick, String password) throws Exception {
		waitFor("login form", () -> display() == Buzzme.login);
		command("Login", nick, password);
	}

	/**
	 * log in and, once the stand-in has refused the expiry check, hand ChatClient the result
	 * that a real server would send: the test starts behind the check
	 */
	static ChatScreen behindCheck(String nick, String password) throws Exception {
		login(nick, password);
		alert("Login Error", "");
		IqStanza result = new IqStanza("2", "result", "tykom:iq:expiry:info");
		XmlElement message = new XmlElement("message", null, null);
		message.setText("Welcome " + nick);
		result.query.addChild(message);
		XmlElement info = new XmlElement("info", null, null);
		info.setAttribute("color", "0000ff");
		info.setText("Tonight: karaoke");
		result.query.addChild(info);
		ChatClient.getInstance().handleStanza(result);
		alert("Login Sukses", "\"Welcome " + nick + "\"\nTonight: karaoke");
		key(CommandBar.SOFT_LEFT);
		waitFor("chat screen", () -> display() == ChatScreen.current());
		return ChatScreen.current();
	}

	/**
	 * make the two users contacts of each other (subscription both), unless they are already
	 */
	static void friends(String a, String b) throws Exception {
		Peer first = new Peer(a, a + "123", "pc");
		Peer second = new Peer(b, b + "123", "pc");
		first.send("<iq type='get' id='r1'><query xmlns='jabber:iq:roster'/></iq>");
		if (!first.expect("id='r1'.*?</iq>").contains(b + "@localhost' subscription='both'")) {
			second.send("<presence to='" + a + "@localhost' type='subscribe'/>");
			first.expect("type='subscribe'");
			first.send("<presence to='" + b + "@localhost' type='subscribed'/>");
			first.expect("jid='" + b + "@localhost' subscription='both'");
		}
		first.socket.close();
		second.socket.close();
	}

	/**
	 * second user on its own socket
	 */
	static final class Peer {
		final Socket socket;

		final Writer out;

		final StringBuffer in = new StringBuffer();

		Peer(String nick, String password, String resource) throws Exception {
			socket = new Socket("127.0.0.1", port);
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			peers.add(this);
			InputStream stream = socket.getInputStream();
			new Thread(() -> {
				byte[] buffer = new byte[65536];
				try {
					for (int n; (n = stream.read(buffer)) > 0;) {
						in.append(new String(buffer, 0, n, "UTF-8"));
					}
				} catch (Exception ex) {
				}
			}).start();
			send("<stream:stream to='localhost' xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams'>"
					+ "<iq type='set' id='auth'><query xmlns='jabber:iq:auth'><username>" + nick
					+ "</username><password>" + password + "</password><resource>" + resource
					+ "</resource></query></iq><presence/>");
			expect("id=.auth.");
		}

		void send(String xml) throws Exception {
			out.write(xml);
			out.flush();
		}

		/**
		 * wait until what the peer was sent matches the pattern
		 */
		String expect(String regex) throws Exception {
			Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher("");
			waitFor(regex + " in " + in, () -> matcher.reset(in.toString()).find());
			return matcher.group();
		}
	}

	static void assertHas(String text, String all) {
		assertTrue("'" + text + "' not in:\n" + all, all.contains(text));
	}
}
