/*
 * Runs one chat session over an XMPP connection: it logs in, sends request stanzas for the roster,
 * rooms, profiles, photos, blogs and dating services, and takes every incoming stanza in
 * handleStanza. Each outgoing IQ carries a numeric id, and replies are routed only by that id, so
 * each request builder is paired with the reply branch of the same number (requestOwnProfile sends
 * 201, and the 201 branch draws the form). Login is a chain of replies: id 1 answers the login
 * packet and sends id 2, id 2 marks the session logged in and sends the roster query 3, and 3
 * requests the online list 5. Outgoing stanzas go through sendStanza, which stamps lastActivity
 * and calls reconnect when a send throws; results are pushed into ChatScreen.current() and shown
 * with Buzzme.show. One client is shared through the static instance field until logout clears it.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The static host string is the base for the service addresses built here, using the dating.,
 * xtra., profile., expiry. and conference. prefixes. contacts is created on first use and set to
 * null by logout, so each reader of it checks for null first.
 */
public final class ChatClient implements CommandListener {
	// ////////////////// member

	/**
	 * instance
	 */
	static ChatClient instance;

	/**
	 * current contact list
	 */
	private ContactList contacts;

	/**
	 * our xmpp connection
	 */
	public XmppConnection connection;

	/**
	 * port to connect
	 */
	public static int port = 5222;

	/**
	 * host name to connect
	 */
	public static String host = "chat.example";

	/**
	 * last time we send something
	 */
	private long lastActivity;

	/**
	 * true when we already get login confirmation from server
	 */
	private boolean loggedIn;

	/**
	 * false after logout
	 */
	boolean running;

	// ///////////////// static initializer

	/**
	 * create new ChatClient instance
	 * 
	 * @return newly created ChatClient or previous instance
	 */
	public static ChatClient getInstance() {
		// Lazy singleton: the first call builds the client, whose constructor also stores itself
		// in instance. Later calls return that same object until logout sets instance back to
		// null, after which the next call builds a fresh session.
		if (instance == null) {
			return instance = new ChatClient();
		}
		return instance;
	}

	// ////////////consrtuctor

	/**
	 * create new ChatClient and register it as the instance
	 */
	private ChatClient() {
		instance = this;
		// A new session starts logged out. Until the id 2 reply arrives, login therefore uses id
		// 1, and a send failure shows a dialog instead of reconnecting. running stays true until
		// logout.
		this.loggedIn = false;
		this.running = true;
	}

	// ///////method

	/**
	 * start connecting to server
	 */
	public final void connect() {
		// Connecting runs on its own ConnectThread. reconnect also ends here, so every reconnect
		// starts a new thread.
		new ConnectThread(this).start();
	}

	/**
	 * async login procedure we will get response from server later on
	 */
	public final void login() {
		try {
			// Id 1 is used for a first login and id 9999 for a login while the session is still
			// flagged as logged in, which is the case after reconnect. handleStanza answers 1 with
			// the expiry query and the rest of the login chain. It answers 9999 only by resending
			// the priority presence, so the roster query, the welcome alert and the keep-alive
			// thread are not repeated.
			String id = (loggedIn ? "9999" : "1");
			LoginPacket loginPacket = new LoginPacket(AppConfig.nickname,
					AppConfig.password, "mobile", id);
			// This call writes to the connection directly instead of going through sendStanza. A
			// failure here therefore shows the login error dialog below rather than triggering
			// reconnect, and lastActivity is left unchanged.
			connection.send(loginPacket);
		} catch (Exception ex) {
			Buzzme.show(new MessageDialog("Login Error", "Could not login. "
					+ "Please check your nickname and password. "
					+ "Or someone has login using this nickname. "
					+ "Or try in several minutes later.", new ReturnHandler()));
		}
	}

	/**
	 * handle stanza received from server
	 * 
	 * @param eventStanza
	 *            stanza received from server
	 */
	public final void handleStanza(XmlElement eventStanza) {
		// IQ stanzas are routed by their numeric id attribute. Presence goes to handlePresence,
		// and each message is handed to a StanzaSender thread.
		if (eventStanza instanceof IqStanza) {
			IqStanza iqStanza = (IqStanza) eventStanza;

			// read query and id and type
			Vector children; // children of query
			// query namespace
			String queryNamespace = null;
			// iqStanza.query is set to the first child named query, and its xmlns is read. If the
			// children hold no query element, query becomes null and the namespace stays null. If
			// the stanza has no children at all, the query field is left as it was.
			if ((children = iqStanza.children) != null) {
				Enumeration e = children.elements();
				while (true) {
					if (!e.hasMoreElements()) {
						// there is no query
						iqStanza.query = null;
						break;
					}

					// read the element
					iqStanza.query = (XmlElement) e.nextElement();

					// break when we got correct query
					if (iqStanza.query.getName().equals("query")) {
						queryNamespace = iqStanza.query.getAttribute("xmlns");
						break;
					}
				}
			}

			// read message type
			// we do not consider this stanza invalid even there is no type
			// attribute
			String type = iqStanza.getAttribute("type");

			// read message id
			int id = 0;
			// A missing or non-numeric id leaves id at 0, which matches none of the id branches
			// below. Such a stanza can only take effect through the roster block. For example, the
			// reply to approveContact's id "3a" fails to parse and lands here with id 0.
			try {
				id = Integer.parseInt(iqStanza.getAttribute("id"));
			} catch (Exception ex) {
			}

			// handle contact list if exist
			if ("jabber:iq:roster".equals(queryNamespace)
					&& (iqStanza.query != null)
					&& ((children = iqStanza.query.children) != null)) {
				// Roster handling runs for the reply to the roster query (id 3) and for any other
				// IQ in the roster namespace. Items with subscription both are added to contacts
				// without duplicates. Items with remove are dropped from contacts and skipped. Any
				// other subscription value stays out of contacts but still reaches the id 3
				// seeding step below.
				ChatScreen chatScreen = ChatScreen.current();
				XmlElement item;
				String subscription;
				Jid jid; // reused jid holder
				// Collects item elements for batched requests to the dating service. Each batch is
				// sent with id 6, so the replies reach the id 6 branch, which applies the returned
				// sex value to each contact.
				Vector sexList; // list of contact to send

				sexList = new Vector();

				Enumeration cl = children.elements();
				while (cl.hasMoreElements()) {
					item = (XmlElement) cl.nextElement();
					subscription = item.getAttribute("subscription");
					jid = new Jid(item.getAttribute("jid"));

					if ("both".equals(subscription)) {
						// this is our contact
						// add it to the list if it does not already exist
						if (this.contacts == null) {
							this.contacts = new ContactList();
						}
						if (!this.contacts.contains(jid.bareJid)) {
							this.contacts.add(jid.bareJid);
						}
					} else if ("remove".equals(subscription)) {
						// contact is not ours anymore!
						if (contacts != null) {
							contacts.remove(jid.bareJid);
						}
						continue;
					}

					// Only the initial roster reply (id 3) seeds the screen. Each contact is first
					// shown with no status and online flag 0, then queued for the sex lookup.
					if (id == 3) {
						// we are synchronize our dating list contact
						// output new contact entry to roster to make them
						// initially offline
						chatScreen.updateContact(jid, null, 0, -1);

						// initial sex information
						XmlElement sexItem = new XmlElement("item", null, null);
						sexList.addElement(sexItem);
						sexItem.setAttribute("jid", jid.bareJid);

						// send 50 entry everytime
						if (sexList.size() == 50) {
							IqStanza sex = new IqStanza("6", "set",
									"tykom:iq:sex");
							sex.setAttribute("to", "dating." + host);
							sex.query.children = sexList;
							sendStanza(sex);
							sexList.removeAllElements();
						}
					}
				}

				// send the rest of the contact
				if (sexList.size() > 0) {
					IqStanza sex = new IqStanza("6", "set", "tykom:iq:sex");
					sex.setAttribute("to", "dating." + host);
					sex.query.children = sexList;
					sendStanza(sex);
				}
			}

			// process by id
			if (id == 1) {
				if ("result".equals(type)) {
					String hp = "Nokia N73 ui";
					iqStanza = new IqStanza("2", "get", "tykom:iq:expiry:info");
					iqStanza.setAttribute("to", "expiry." + host);
					XmlElement hp_details = new XmlElement("app", null, null);
					hp_details.setAttribute("app", "1");
					hp_details.setAttribute("appg", "1");
					hp_details.setAttribute("hp", hp);
					hp_details.setAttribute("ver", "2.0");
					iqStanza.query.addChild(hp_details);
					sendStanza(iqStanza);

				} else {
					Buzzme.show(new MessageDialog(
							"Login Error",
							"Could not login. "
									+ "Please check your nickname and password. "
									+ "Or try in several minutes later.",
							new ReturnHandler()));
				}
			} else if (id == 9999) {
				if ("result".equals(type)) {
					// A successful re-login only restores presence with priority 8. The contacts,
					// screens and keep-alive thread from the first login are still in place.
					sendPriority(null, null, null, null, "8", null);
				}
			} else if (id == 2) {
				// The server message is read before the type is checked because both outcomes show
				// it: the welcome alert on success and the error dialog on failure. It stays empty
				// when there is no message child.
				String message = "";
				try {
					message = iqStanza.query.getChild("message") == null ? ""
							: iqStanza.query.getChild("message").getText();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// is this result?
				if ("result".equals(type)) {
					ChatScreen.current();
					// Setting loggedIn here is what later makes reconnect reopen the connection
					// instead of asking for a new login, and what makes login send id 9999.
					loggedIn = true;

					// parse infos
					int color;

					XmlElement element;
					Vector vct_info = iqStanza.query.children;

					InfoAlert alert = new InfoAlert("Login Sukses", false, true);
					Font font = Font.getFont(Font.FACE_MONOSPACE,
							Font.STYLE_BOLD, Font.SIZE_MEDIUM);
					// create welcome info
					TextItem ti;
					ti = new TextItem("\"" + message + "\"", null,
							alert.content.getWidth() - 20,
							alert.content.getWidth() - 20, font, null, 0);
					ti.color = 0xd40000;
					alert.content.add(ti);

					if (vct_info != null) {
						Enumeration ei = vct_info.elements();
						while (ei.hasMoreElements()) {
							element = (XmlElement) ei.nextElement();
							// Each info child becomes a coloured line of the welcome alert. The
							// color attribute is parsed as hex, so "d40000" gives 0xd40000. A
							// missing or invalid value falls back to 0, which is black.
							if (element.getName().equals("info")) {
								// this is info!
								color = 0;
								try {
									color = Integer.parseInt(element
											.getAttribute("color"), 16);
								} catch (NumberFormatException ex) {
								}

								ti = new TextItem(element.getText(), null,
										alert.content.getWidth() - 20,
										alert.content.getWidth() - 20, null,
										null, 0);
								ti.color = color;
								alert.content.add(ti);
							} else if (element.getName().equals("maxphoto")) {
								// maxphoto and maxphotoblog set limits held in AppConfig. Their
								// text is parsed with no fallback, so a non-numeric value throws
								// out of handleStanza.
								AppConfig.maxPhoto = Integer.parseInt(element
										.getText());
							} else if (element.getName().equals("maxphotoblog")) {
								AppConfig.maxPhotoBlog = Integer.parseInt(element
										.getText());
							}
						}
					}
					// The alert reports its OK command to this client. onDialogResult then removes
					// the last pending request and shows the next one, which is why the alert is
					// also pushed onto pendingRequests below.
					alert.commands.setListener(this);
					alert.commands.setOkLabel("OK");

					ChatScreen ch = ChatScreen.current();

					// onDialogResult sets pendingRequests back to null once it is emptied, so it
					// is created again here when needed.
					if (ch.pendingRequests == null)
						ch.pendingRequests = new ContactList();
					ch.pendingRequests.add(alert);

					Buzzme.show(alert);

					// The roster query is sent only after login succeeds. Its reply (id 3) fills
					// contacts and then asks for the online list. The keep-alive thread is started
					// on each successful id 2 reply.
					IqStanza rosterQuery;

					// create roster query for contact list
					rosterQuery = new IqStanza("3", "get", "jabber:iq:roster");

					// send the query
					sendStanza(rosterQuery);
					new KeepAliveThread(ChatClient.this).start();
				} else {
					Buzzme.show(new MessageDialog("Login Error", message,
							new ReturnHandler()));
				}
			} else if (id == 3) {
				// By this point the roster block above has already run for this reply. The branch
				// then announces presence with priority 8 and asks the dating service for the
				// online list (id 5).
				sendPriority(null, null, null, null, "8", null);
				requestOnlineList();
			} else if (id == 4) {
			} else if (id == 5) {
				if ("result".equals(type)) {
					Vector entry;
					// Each entry's sex attribute picks the icon: "0" counts as online, and
					// anything else, including a missing attribute, counts as offline. The entry
					// text is a JID whose name is mapped to its bare JID in nameMap and listed on
					// contactForm. The screen is redrawn only while tab index 2 is showing. A
					// reply with no entries sets the total to "1".
					if ((entry = iqStanza.query.children) != null) {
						// parse total
						String total = iqStanza.query.getAttribute("total");
						ChatScreen.current().setTotalUsers(total);

						// parse entries
						String sex;// gender
						Jid jid;// JID
						String status;// status
						boolean online; // true when sex is "0"

						XmlElement onlineItem;
						Enumeration e2 = entry.elements();
						while (e2.hasMoreElements()) {
							onlineItem = (XmlElement) e2.nextElement();
							sex = onlineItem.getAttribute("sex");

							online = "0".equals(sex);
							jid = new Jid(onlineItem.getText());
							status = onlineItem.getAttribute("status");

							{
								ChatScreen chatScreen = ChatScreen.current();

								Image icon = online ? chatScreen.onlineIcon
										: chatScreen.offlineIcon;
								chatScreen.nameMap.put(jid.name, jid.bareJid);
								chatScreen.contactForm.items.add(new ContactItem(
										jid.name, status, icon,
										chatScreen.textColor, null,
										chatScreen.width - 20));
								if (chatScreen.currentTab.index == 2)
									chatScreen.refresh();
							}
						}
					} else {
						ChatScreen.current().setTotalUsers("1");
					}
				}
			} else if (id == 6) {
				Vector items;
				if ((items = iqStanza.query.children) != null) {
					ChatScreen currentChatScreen = ChatScreen.current();
					Enumeration re = items.elements();
					while (re.hasMoreElements()) {
						XmlElement item = (XmlElement) re.nextElement();
						// Each item's sex attribute is parsed as an int and passed as the last
						// argument of updateContact for that JID, with online argument -1. A
						// non-numeric sex throws out of handleStanza.
						currentChatScreen.updateContact(new Jid(item
								.getAttribute("jid")), null, -1, Integer
								.parseInt(item.getAttribute("sex")));
					}
				}
			} else if (id == 101) {
				// get room list
				XmlElement query;
				Vector room; // jid list
				XmlElement item; // for foreach
				RoomInfo info; // room info
				ContactList roomInfoList; // temporary list to be shown

				// extract rooms
				query = iqStanza.query;
				room = query.children;

				// initialize room list
				roomInfoList = new ContactList();

				// iterate through room
				if (room != null) {
					// One RoomInfo is built per item. pp and member become true only for the exact
					// text "true", and a topic that is empty after trimming is stored as null. The
					// list is shown and the screen refreshed even when no rooms came back.
					Enumeration e = room.elements();
					while (e.hasMoreElements()) {
						info = new RoomInfo();
						item = (XmlElement) e.nextElement();
						// read room info
						info.name = item.getAttribute("name");
						info.owner = item.getAttribute("owner");
						info.passwordProtected = item.getAttribute("pp")
								.equals("true");
						info.member = item.getAttribute("member")
								.equals("true");
						info.topic = item.getAttribute("topic").trim();
						if (info.topic.equals(""))
							info.topic = null;

						// add to temporary info list
						roomInfoList.add(info);
					}
				}

				// now show room list
				ChatScreen currentChatScreen = ChatScreen.current();
				currentChatScreen.showRoomList(roomInfoList);
				currentChatScreen.refreshRoomList();
				// revert to chat screen
				Buzzme.show(currentChatScreen);
			} else if (id == 102) {

			} else if (id == 103) {
				// get children
				XmlElement query;
				Vector result;

				// extract result
				query = iqStanza.query;
				result = query.children;

				// extract names
				ContactList nameList;
				// nameList stays null when the reply has no children, so showBannedList receives
				// null rather than an empty list. Otherwise it holds the name part of each outcast
				// JID, in reply order.
				nameList = (result == null) ? null : new ContactList();

				if (result != null) {
					XmlElement child;
					Jid jid;
					Enumeration e = result.elements();
					while (e.hasMoreElements()) {
						child = (XmlElement) e.nextElement();
						jid = new Jid(child.getAttribute("jid"));
						nameList.add(jid.name);
					}
				}

				// show its list
				ChatScreen currentChatScreen = ChatScreen.current();
				currentChatScreen.showBannedList(nameList);
			} else if (id == 104) {

			} else if (id == 201) {
				// get own profile
				{
					// get vector
					Vector vector = iqStanza.query.children;

					// return if vector is null or no result
					if (vector == null) {
						ChatScreen currentChatScreen = ChatScreen.current();
						Buzzme.show(currentChatScreen);
						return;
					}

					// extract the whole data
					// prepare variables
					String nama = "";
					String hobby = "";
					String comment = "";
					long bday = 0;
					// Numeric profile fields default to 0 and stay 0 when the element is absent or
					// its text does not parse. bday is read as a millisecond time for the
					// DateField, so a missing bday leaves time 0.
					int sex = 0, town = 0, marriage = 0, skin = 0, purpose = 0, hair = 0, build = 0, job = 0, height = 0;
					Image image = null;
					{
						XmlElement item;
						Enumeration e = vector.elements();
						while (e.hasMoreElements()) {
							item = (XmlElement) e.nextElement();
							if (item.getName().equals("name")) {
								// real name
								nama = item.getText();
							} else if (item.getName().equals("hobby")) {
								// hobby
								hobby = item.getText();
							} else if (item.getName().equals("comment")) {
								// about me
								comment = item.getText();
							} else if (item.getName().equals("bday")) {
								// birth date
								try {
									bday = Long.parseLong(item.getText());
								} catch (Exception ex) {
								}
							} else if (item.getName().equals("sex")) {
								// sex
								try {
									sex = Integer.parseInt(item.getText());
								} catch (Exception ex) {
								}
							} else if (item.getName().equals("location")) {
								// location
								try {
									town = Integer.parseInt(item.getText());
								} catch (Exception ex) {
								}
							} else if (item.getName().equals("marriage")) {
								// mariage status
								try {
									marriage = Integer.parseInt(item.getText());
								} catch (Exception ex) {
								}
							} else if (item.getName().equals("skin")) {
								// skin type
								try {
									skin = Integer.parseInt(item.getText());
								} catch (Exception ex) {
								}
							} else if (item.getName().equals("height")) {
								// height
								try {
									height = Integer.parseInt(item.getText());
								} catch (Exception ex) {
								}
							} else if (item.getName().equals("job")) {
								// job
								try {
									job = Integer.parseInt(item.getText());
								} catch (Exception ex) {
								}
							} else if (item.getName().equals("purpose")) {
								// purpose
								try {
									purpose = Integer.parseInt(item.getText());
								} catch (Exception ex) {
								}
							} else if (item.getName().equals("hair")) {
								// hair
								try {
									hair = Integer.parseInt(item.getText());
								} catch (Exception ex) {
								}
							} else if (item.getName().equals("build")) {
								// build
								try {
									build = Integer.parseInt(item.getText());
								} catch (Exception ex) {
								}
							} else if (item.getName().equals("image")) {
								// user image
								image = ImageUtils.decode(item.getText());
							}
						}
					}

					// Each input widget is stored in a ChatScreen field as well as added to the
					// form. The entered values therefore stay reachable through the chat screen
					// after this reply has been handled.
					ChatScreen currentChatScreen = ChatScreen.current();
					// create the profile form
					Form form = currentChatScreen.createForm("My Profile",
							false, false, AppConfig.formStyle);
					// image photo
					ImageItem imageItem = new ImageItem();
					imageItem.setImage(image);
					form.items.add(imageItem);
					// real name
					currentChatScreen.realnameField = new InputField(
							"Realname:", currentChatScreen.width - 20, true, 50);
					currentChatScreen.realnameField.setText(nama);
					form.items.add(currentChatScreen.realnameField);
					// height
					currentChatScreen.heightField = new InputField("Height:",
							currentChatScreen.width - 20, true, 50);
					currentChatScreen.heightField.setText("" + height);
					form.items.add(currentChatScreen.heightField);
					// birth date
					currentChatScreen.birthdateField = new DateField(
							"Tanggal Lahir:", currentChatScreen.width - 20, 0);
					Date date = new Date();
					date.setTime(bday);
					currentChatScreen.birthdateField.setDate(date);
					form.items.add(currentChatScreen.birthdateField);
					// sex selector
					currentChatScreen.sexField = new SelectorItem(
							currentChatScreen.width - 20);
					currentChatScreen.sexField.setValue(sex);
					form.items.add(currentChatScreen.sexField);
					// location
					currentChatScreen.locationField = new ChoiceItem(
							currentChatScreen.width - 20);
					currentChatScreen.locationField.setValue(town);
					form.items.add(currentChatScreen.locationField);
					// marriage
					currentChatScreen.marriageField = new RatingItem(
							currentChatScreen.width - 20);
					currentChatScreen.marriageField.setValue(marriage);
					form.items.add(currentChatScreen.marriageField);
					// hair
					currentChatScreen.hairField = new SpinnerItem(
							currentChatScreen.width - 20);
					currentChatScreen.hairField.setValue(hair);
					form.items.add(currentChatScreen.hairField);
					// skin
					currentChatScreen.skinField = new ProgressItem(
							currentChatScreen.width - 20);
					currentChatScreen.skinField.setValue(skin);
					form.items.add(currentChatScreen.skinField);
					// purpose
					currentChatScreen.purposeField = new LevelItem(
							currentChatScreen.width - 20);
					currentChatScreen.purposeField.setValue(purpose);
					form.items.add(currentChatScreen.purposeField);
					// build
					currentChatScreen.buildField = new NumberItem(
							currentChatScreen.width - 20);
					currentChatScreen.buildField.setValue(build);
					form.items.add(currentChatScreen.buildField);
					// job
					currentChatScreen.jobField = new StepItem(
							currentChatScreen.width - 20);
					currentChatScreen.jobField.setValue(job);
					form.items.add(currentChatScreen.jobField);
					// hobby
					currentChatScreen.hobbyField = new MultilineField("Hobby:",
							currentChatScreen.width - 20, 3, 500);
					currentChatScreen.hobbyField.setText(hobby);
					form.items.add(currentChatScreen.hobbyField);
					// about me
					currentChatScreen.aboutField = new MultilineField(
							"About Me:", currentChatScreen.width - 20, 3, 500);
					currentChatScreen.aboutField.setText(comment);
					form.items.add(currentChatScreen.aboutField);

					// show it
					currentChatScreen.currentForm = form;

					// set menu
					currentChatScreen.commands.clear();
					// The command bar is cleared and given Back and OK for the editable form,
					// replacing the menu of the previous view.
					currentChatScreen.commands.setCancelLabel("Back");
					currentChatScreen.commands.setOkLabel("OK");

					// show it
					currentChatScreen.refresh();
					Buzzme.show(ChatScreen.current());
				}

			} else if (id == 202) {
				// view profile
				if ("result".equals(type)) {
					// success

					// get vector
					Vector vector = iqStanza.query.children;

					// return if vector is null or no result
					if (vector == null) {
						ChatScreen currentChatScreen = ChatScreen.current();
						Buzzme.show(currentChatScreen);
						return;
					}

					// extract the whole data
					// prepare variables
					Image image = null;
					String photoTotal = "";
					String nick, nama, hobby, comment, bday, sex, location, marriage, skin, height, purpose, hair;
					// When viewing another user, every value is kept as the raw text the server
					// sent, with empty strings for absent elements, because these fields are only
					// displayed. bday is shown as-is under the Age label.
					nick = nama = hobby = comment = bday = sex = location = marriage = skin = height = purpose = hair = "";
					String job = "";
					String build = "";
					{
						XmlElement item;
						Enumeration e = vector.elements();
						while (e.hasMoreElements()) {
							item = (XmlElement) e.nextElement();
							if (item.getName().equals("username")) {
								// nickname
								nick = item.getText();
							} else if (item.getName().equals("name")) {
								// real name
								nama = item.getText();
							} else if (item.getName().equals("hobby")) {
								// hobby
								hobby = item.getText();
							} else if (item.getName().equals("comment")) {
								// about me
								comment = item.getText();
							} else if (item.getName().equals("bday")) {
								// age
								bday = item.getText();
							} else if (item.getName().equals("sex")) {
								// sex
								sex = item.getText();
							} else if (item.getName().equals("location")) {
								// location
								location = item.getText();
							} else if (item.getName().equals("marriage")) {
								// mariage status
								marriage = item.getText();
							} else if (item.getName().equals("skin")) {
								// skin type
								skin = item.getText();
							} else if (item.getName().equals("height")) {
								// height
								height = item.getText();
							} else if (item.getName().equals("job")) {
								// job
								job = item.getText();
							} else if (item.getName().equals("purpose")) {
								// purpose
								purpose = item.getText();
							} else if (item.getName().equals("hair")) {
								// hair
								hair = item.getText();
							} else if (item.getName().equals("build")) {
								// build
								build = item.getText();
							} else if (item.getName().equals("image")) {
								// user image
								image = ImageUtils.decode(item.getText());
								// photoTotal is filled only when an image element is present. A
								// profile without an image therefore gets an empty caption and a
								// null image in the first item.
								photoTotal = "total photo = ["
										+ item.getAttribute("total") + "]";
							}
						}
					}

					{
						ChatScreen chatScreen = ChatScreen.current();

						// The view is kept in profileForm and uses a fixed three-colour style
						// instead of AppConfig.formStyle. Label and value colours are shared by
						// all rows below.
						chatScreen.profileForm = chatScreen.createForm(nick
								+ "'s Profile", false, true, new int[] {
								0xdd5bb5, 0xffa9e0, 0xffc0e9 });
						int shortLabelColor = 0x080b74;
						int shortValueColor = 0xff7f00;

						// create profile
						// append full image
						chatScreen.profileForm.items
								.add(new TextItem(photoTotal, image,
										chatScreen.width - 20,
										chatScreen.width - 20, null, null, 2));

						// append short info (below image)
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Nickname:", nick, chatScreen.width - 20,
								shortLabelColor, shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Realname:", nama, chatScreen.width - 20,
								shortLabelColor, shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Height:", height, chatScreen.width - 20,
								shortLabelColor, shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Sex:", sex, chatScreen.width - 20,
								shortLabelColor, shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Age:", bday, chatScreen.width - 20,
								shortLabelColor, shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Body:", build, chatScreen.width - 20,
								shortLabelColor, shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Job:", job, chatScreen.width - 20,
								shortLabelColor, shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Location:", location,
								chatScreen.width - 20, shortLabelColor,
								shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Status:", marriage, chatScreen.width - 20,
								shortLabelColor, shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Hair:", hair, chatScreen.width - 20,
								shortLabelColor, shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Skin:", skin, chatScreen.width - 20,
								shortLabelColor, shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Purpose:", purpose,
								chatScreen.width - 20, shortLabelColor,
								shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"Hobby:", hobby, chatScreen.width - 20,
								shortLabelColor, shortValueColor));
						chatScreen.profileForm.items.add(new LabelValueItem(
								"About:", comment, chatScreen.width - 20,
								shortLabelColor, shortValueColor));

						// update form
						chatScreen.show(chatScreen.profileForm);

						// set menu
						CommandBar menu = chatScreen.menu();
						// The menu is cleared before the four items are added, so commands from
						// the previous view do not remain beside Chat, Add to Contact, Blog and
						// Photo.
						menu.clear();
						menu.setCancelLabel("Back");
						menu.addItem("Chat", null);
						menu.addItem("Add to Contact", null);
						menu.addItem("Blog", null);
						menu.addItem("Photo", null);
						chatScreen.refresh();
					}

					ChatScreen currentChatScreen = ChatScreen.current();
					Buzzme.show(currentChatScreen);
				}// end of success
				else {
					// error
					{

						// The error text is the query's own text, followed directly, with no
						// separator, by the text of an error child when one exists.
						String message = iqStanza.query.getText();
						XmlElement xmlError = iqStanza.query.getChild("error");
						if (xmlError != null) {
							message += xmlError.getText();
						}
						ChatScreen.current().showAlert("Error", message);
					}
				}// end of error
			} else if (id == 203) {
				// update profile
				ChatScreen currentChatScreen = ChatScreen.current();
				// The reply to a profile update (id 203) only brings the chat screen back to the
				// front.
				Buzzme.show(currentChatScreen);
			} else if (id == 204) {
			} else if (id == 301) {
				// photo list
				XmlElement root = iqStanza.query.getChild("photo");
				// All photo data sits under a photo child. Its div value is passed unchanged to
				// showPhotos. Each item adds a title, an id, a rate and an image to four separate
				// lists that share the same index, so they must grow together.
				int div = Integer.parseInt(root.getAttribute("div"));
				String total;
				String page;

				// parse the result
				{
					// result variables
					Vector vector = root.children;
					ContactList imageList = new ContactList();
					ContactList titleList = new ContactList();
					IntList imageListId = new IntList(10, 50);
					IntList imageListRate = new IntList(10, 50);
					if (vector != null) {
						// loop result
						XmlElement item;
						XmlElement child;
						Image image;
						Enumeration e = vector.elements();
						while (e.hasMoreElements()) {
							item = (XmlElement) e.nextElement();
							titleList.add(item.getChild("title").getText());
							child = item.getChild("image");
							imageListId.add(Integer.parseInt(child
									.getAttribute("id")));
							imageListRate.add(Integer.parseInt(child
									.getAttribute("rate")));
							image = ImageUtils.decode(child.getText());
							// An image that fails to decode is replaced by a 50 by 50 image with a
							// white box and an X in its top-left corner. This keeps imageList the
							// same length as the title, id and rate lists.
							if (image == null) {
								// placeholder for images that cannot be
								// decoded
								image = Image.createImage(50, 50);
								Graphics g = image.getGraphics();
								g.setColor(0xffffff);
								g.fillRect(0, 0, 25, 25);
								g.setColor(0);
								g.drawRect(0, 0, 25, 25);
								g.drawLine(0, 0, 25, 25);
								g.drawLine(25, 0, 0, 25);
							}
							imageList.add(image);
						}
					}

					// extract total & page
					total = root.getAttribute("total");
					page = root.getAttribute("page");

					// create photo list
					{
						ChatScreen chatScreen = ChatScreen.current();
						// The owner name shown with the photos is the name part of the reply's
						// from attribute.
						Jid sender = new Jid(iqStanza.getAttribute("from"));
						chatScreen.showPhotos(sender.name, imageList,
								titleList, imageListId, imageListRate, div,
								total, page);
					}
					Buzzme.show(ChatScreen.current());
				}
			} else if (id == 302) {
				// preview photo
				if ("result".equals(type)) {
					// success
					XmlElement imageResult = iqStanza.query.getChild("photo");

					// parse result
					{
						String title = null;
						String description = null;
						int textRate = 0;
						int textDiv = 0;
						int photoId = 0;
						Image photo = null;
						// Children other than title and desc are treated as the image element. Its
						// rate, div and id attributes are parsed as ints, and its text is decoded.
						// If several such children appear, the last one wins.
						Enumeration e = imageResult.children.elements();
						while (e.hasMoreElements()) {
							XmlElement field = (XmlElement) e.nextElement();
							if ("title".equals(field.getName())) {
								title = field.getText();
							} else if ("desc".equals(field.getName())) {
								description = field.getText();
							} else {
								textRate = Integer.parseInt(field
										.getAttribute("rate"));
								textDiv = Integer.parseInt(field
										.getAttribute("div"));
								photoId = Integer.parseInt(field
										.getAttribute("id"));
								photo = ImageUtils.decode(field.getText());
							}
						}
						{
							// The owner comes from getOwner on the reply. The form, owner and
							// photo id are stored on the current tab, and the id 306 branch later
							// reads that owner back to reload the right user's list after a
							// rating.
							ChatScreen chatScreen = ChatScreen.current();
							String owner = iqStanza.getOwner().name;
							Form photoForm = chatScreen.createForm(owner
									+ "'s Photo", false, true,
									AppConfig.formStyle);
							// image
							TextItem textItem = new TextItem(title, photo,
									chatScreen.width - 20,
									chatScreen.width - 20, null, null, 2);
							textItem.color = 0xd40000;
							photoForm.items.add(textItem);
							// desc
							photoForm.items.add(new TextItem(description,
									null, chatScreen.width - 20,
									chatScreen.width - 20, null, null, 0));
							// rate
							photoForm.items.add(new RatingBar(textRate,
									textDiv));
							// show it
							chatScreen.show(photoForm);
							// set photo form
							chatScreen.tabs[chatScreen.currentTab.index].photoForm = photoForm;
							// set owner
							chatScreen.tabs[chatScreen.currentTab.index].jid = owner;
							// set photo id
							chatScreen.tabs[chatScreen.currentTab.index].photoId = photoId;
							// show it
							chatScreen.refresh();
							chatScreen.updateMenu();
							Buzzme.show(ChatScreen.current());
						}
					}
				}// end of getting photo (using preview)
				else {
					String message = iqStanza.query.getText();
					XmlElement xmlError = iqStanza.query.getChild("error");
					if (xmlError != null) {
						message += xmlError.getText();
					}
					ChatScreen.current().showAlert("Error", message);
				}// end of error
			} else if (id == 303) {
				// upload photo
				requestPhotoList(AppConfig.nickname, 1);
			} else if (id == 304) {
				// delete photo
				requestPhotoList(AppConfig.nickname, 1);
			} else if (id == 305) {
				// The replies to upload (303), delete (304), 305 and edit (307) all reload page 1
				// of the user's own photo list. A rating (306) instead reloads the list of the
				// owner stored on the current tab.
				requestPhotoList(AppConfig.nickname, 1);
			} else if (id == 306) {
				// rate photo
				requestPhotoList(ChatScreen.current().tabs[ChatScreen.current().currentTab.index].jid,
						1);
			} else if (id == 307) {
				// edit photo
				requestPhotoList(AppConfig.nickname, 1);
			} else if (id == 308) {
				// set default
				ChatScreen.current().showAlert("Photo",
						"Your Photo has been set as preview in profile");
			} else if (id == 401) {
				// blog list
				XmlElement root = iqStanza.query.getChild("blog");
				Vector blogList = root.children;
				String username = root.getAttribute("username");
				// total and page are parsed with no fallback, so a missing or non-numeric
				// attribute throws NumberFormatException out of handleStanza.
				int total = Integer.parseInt(root.getAttribute("total"));
				int page = Integer.parseInt(root.getAttribute("page"));

				// calculate total page
				int totalPage;
				try {
					// There are ten entries per page. Examples: total 25 gives 3 pages, total 20
					// gives 2, and total 0 gives 1.
					totalPage = (total - 1) / 10 + 1;
				} catch (Exception ex) {
					totalPage = 1;
				}

				// prepare values
				ContactList title = new ContactList();
				ContactList desc = new ContactList();
				IntList blogId = new IntList(10, 50); // possible blog count
				IntList havePhoto = new IntList(10, 50);
				{
					// show blog list
					if (blogList != null) {
						XmlElement item;
						Enumeration e = blogList.elements();
						while (e.hasMoreElements()) {
							item = (XmlElement) e.nextElement();
							// An entry with a missing or invalid id is recorded as 0, so blogId
							// stays the same length as title, desc and havePhoto. havePhoto holds
							// 1 only when the photo attribute is exactly "true".
							try {
								blogId.add(Integer.parseInt(item
										.getAttribute("id")));
							} catch (Exception ex) {
								blogId.add(0);
							}
							desc.add(item.getAttribute("tanggal"));
							title.add(item.getChild("title").getText());
							havePhoto.add("true".equals(item
									.getAttribute("photo")) ? 1 : 0);
						}
					}
					// The username is lowercased and compared with the nickname as stored. Only
					// for the user's own list is totalPhotos updated from total_photo.
					if (username.toLowerCase().equals(AppConfig.nickname)) {
						ChatScreen.current().totalPhotos = Integer
								.parseInt(root.getAttribute("total_photo"));
					}
					ChatScreen.current().showBlogList(username, title, desc,
							blogId, total, page, totalPage, havePhoto);
				}
				Buzzme.show(ChatScreen.current());
			} else if (id == 402) {
				// blog detail
				XmlElement el = iqStanza.query.getChild("blog");
				XmlElement image;

				// The title and desc children are read unconditionally. The image child is
				// optional and is decoded only when present.
				String blogTitle = el.getChild("title").getText();
				String blogDesc = el.getChild("desc").getText();
				String blogDate = el.getAttribute("tanggal");
				String blogId;
				Image blogImage = null;

				// decode image
				if ((image = el.getChild("image")) != null) {
					blogImage = ImageUtils.decode(image.getText());
				}

				// update blog form
				{
					// The blog id is stored in the current tab's photoId slot. The id 407 branch
					// reads it back to reload this blog after its photo is deleted.
					ChatScreen chatScreen = ChatScreen.current();
					String owner = el.getAttribute("username");
					blogId = el.getAttribute("id");
					Form currentForm = chatScreen.createForm(owner
							+ "'s Blog", false, true, AppConfig.blogStyle);
					int width = chatScreen.width - 20;
					// hasImage records on the current tab whether the blog shown there has a
					// picture. It is reset to false when the blog has none.
					if (blogImage != null) // image exists?
					{
						TextItem item = new TextItem("", blogImage, width, width,
								null, null, 1);
						currentForm.items.add(item);
						chatScreen.tabs[chatScreen.currentTab.index].hasImage = true;
					} else {
						chatScreen.tabs[chatScreen.currentTab.index].hasImage = false;
					}
					// add tag item
					int tagColor = 0x4900c9;
					int bodyColor = 0xff6c00;
					// The TagItem takes four arrays that line up by index: title, date and body in
					// that order, with the title given align value 1 and the date spacing 8.
					String[] texts = { blogTitle, blogDate, blogDesc };
					int[] color = { tagColor, bodyColor, tagColor };
					int[] align = { 1, 0, 0 };
					int[] spacing = { 0, 8, 0 };
					TagItem tagItem = new TagItem(width, texts, color, align,
							spacing);
					currentForm.items.add(tagItem);
					// show it
					chatScreen.show(currentForm);
					// store blog form
					chatScreen.tabs[chatScreen.currentTab.index].blogForm = currentForm;
					// set blog id
					chatScreen.tabs[chatScreen.currentTab.index].photoId = Integer
							.parseInt(blogId);
					// display it
					chatScreen.showBlogPage();
					chatScreen.refresh();
				}
			} else if (id == 403) {
				// blog update
				requestBlogList(AppConfig.nickname, 1);
			} else if (id == 404) {
				// blog comment
				XmlElement root = iqStanza.query.getChild("blog");
				// After a comment is posted, the blog id from the reply is used to fetch page 1 of
				// that blog's comments again.
				requestBlogComments(Integer.parseInt(root.getAttribute("id")), 1);
			} else if (id == 405) {
				// blog delete
				requestBlogList(AppConfig.nickname, 1);
			} else if (id == 406) {
				// get comment
				XmlElement root = iqStanza.query.getChild("comment");
				// Only children named item are read. Each adds a sender, a date and its desc text
				// to three lists that share an index. count and page must be numeric.
				Vector comments = root.children;
				ContactList from = new ContactList();
				ContactList date = new ContactList();
				ContactList msg = new ContactList();
				if (comments != null) {
					XmlElement el;
					Enumeration e = comments.elements();
					while (e.hasMoreElements()) {
						el = (XmlElement) e.nextElement();
						if ("item".equals(el.getName())) {
							from.add(el.getAttribute("from"));
							date.add(el.getAttribute("tanggal"));
							msg.add(el.getChild("desc").getText());
						}
					}
				}
				ChatScreen.current().showComments(
						Integer.parseInt(root.getAttribute("count")), from,
						date, msg, Integer.parseInt(root.getAttribute("page")));
				Buzzme.show(ChatScreen.current());
			} else if (id == 407) {
				// reload blog detail
				requestBlogDetail(AppConfig.nickname,
						ChatScreen.current().tabs[ChatScreen.current().currentTab.index].photoId);
			} else if (id == 501) {
				// dating profile
				// check query
				if (iqStanza.query.children == null) {
					int sex = 0, age = 0, town = 0, mariage = 0, skin = 0, purpose = 0, build = 0, job = 0, hair = 0;

					ChatScreen.current().showProfileData(sex, age, town,
							mariage, skin, purpose, hair, build, job);

					Buzzme.show(ChatScreen.current());
				}

				else {
					// Each known child name sets its field. Unknown names are ignored, and
					// unparsable text keeps 0. The arguments to showProfileData go in the order
					// sex, age, town, marriage, skin, purpose, hair, build, job.
					int sex = 0, age = 0, town = 0, mariage = 0, skin = 0, purpose = 0, build = 0, job = 0, hair = 0;
					Vector vector = iqStanza.query.children;
					XmlElement xmlElement;
					String nodeName;
					Enumeration e = vector.elements();
					while (e.hasMoreElements()) {
						xmlElement = (XmlElement) e.nextElement();
						nodeName = xmlElement.getName();
						// locating node
						if ("sex".equals(nodeName)) {
							try {
								sex = Integer.parseInt(xmlElement.getText());
							} catch (NumberFormatException ex) {
							}
						} else if ("age".equals(nodeName)) {
							try {
								age = Integer.parseInt(xmlElement.getText());
							} catch (NumberFormatException ex) {
							}
						}

						else if ("hair".equals(nodeName)) {
							try {
								hair = Integer.parseInt(xmlElement.getText());
							} catch (NumberFormatException ex) {
							}
						} else if ("purpose".equals(nodeName)) {
							try {
								purpose = Integer
										.parseInt(xmlElement.getText());
							} catch (NumberFormatException ex) {
							}
						} else if ("location".equals(nodeName)) {
							try {
								town = Integer.parseInt(xmlElement.getText());
							} catch (NumberFormatException ex) {
							}
						} else if ("marriage".equals(nodeName)) {
							try {
								mariage = Integer.parseInt(xmlElement.getText());
							} catch (NumberFormatException ex) {
							}
						} else if ("skin".equals(nodeName)) {
							try {
								skin = Integer.parseInt(xmlElement.getText());
							} catch (NumberFormatException ex) {
							}
						} else if ("build".equals(nodeName)) {
							try {
								build = Integer.parseInt(xmlElement.getText());
							} catch (NumberFormatException ex) {
							}
						} else if ("job".equals(nodeName)) {
							try {
								job = Integer.parseInt(xmlElement.getText());
							} catch (NumberFormatException ex) {
							}
						}
					}
					ChatScreen.current().showProfileData(sex, age, town,
							mariage, skin, purpose, hair, build, job);
					Buzzme.show(ChatScreen.current());
				}
			} else if (id == 502) {// search result
				// Each child's text is a JID, and its sex attribute is parsed with no fallback.
				// The three lists stay index-aligned. Search and top-user results page by
				// resultsPerPage, while the new-member and popular lists below use maxResults.
				XmlElement query = iqStanza.query;
				Vector vList = query.children;
				ContactList jidList = new ContactList();
				IntList sexList = new IntList(5, 50);
				ContactList statList = new ContactList();
				if (vList != null) {
					XmlElement xmlElement;
					Enumeration e = vList.elements();
					while (e.hasMoreElements()) {
						xmlElement = (XmlElement) e.nextElement();
						jidList.add(new Jid(xmlElement.getText()));
						sexList.add(Integer.parseInt(xmlElement
								.getAttribute("sex")));
						statList.add(xmlElement.getAttribute("status"));
					}
				}

				// show it
				ChatScreen chatScreen = ChatScreen.current();
				chatScreen.showUserList("Dating Search", jidList, sexList,
						statList, AppConfig.resultsPerPage,
						AppConfig.pageCount);
				chatScreen.refreshUserList();
				Buzzme.show(chatScreen);
			} else if (id == 503) {// user list

				XmlElement query = iqStanza.query;

				// get JIDs
				Vector vList = query.children;
				ContactList jidList = new ContactList();
				IntList sexList = new IntList(5, 50);
				ContactList statList = new ContactList();
				if (vList != null) {
					XmlElement xmlElement;
					Enumeration e = vList.elements();
					while (e.hasMoreElements()) {
						xmlElement = (XmlElement) e.nextElement();
						jidList.add(new Jid(xmlElement.getText()));
						sexList.add(Integer.parseInt(xmlElement
								.getAttribute("sex")));
						statList.add(xmlElement.getAttribute("status"));
					}
				}

				// show it
				ChatScreen chatScreen = ChatScreen.current();
				chatScreen.showUserList("Top User", jidList, sexList, statList,
						AppConfig.resultsPerPage, AppConfig.pageCount);
				chatScreen.refreshUserList();
				Buzzme.show(chatScreen);
			} else if (id == 2001) {
				// load points
				// is this result?
				if ("result".equals(type)) {
					// Shows the exp and poin texts from the message child on two lines. Only a
					// result reply shows anything.
					ChatScreen.current().showAlert(
							"Message",
							iqStanza.query.getChild("message").getChild("exp")
									.getText()
									+ '\n'
									+ iqStanza.query.getChild("message")
											.getChild("poin").getText());
				}
			} else if (id == 2002) {
				// contact added
				addToDatingList(iqStanza.getOwner());
			} else if (id == 2003) {
				// show status info
				XmlElement xmlElement = iqStanza.query.getChild("status");
				// The stored status of the sender's bare JID is replaced by the reply's status
				// text. A reply without a status child changes nothing.
				if (xmlElement != null) {
					Jid jid = iqStanza.getOwner();

					ChatScreen chatScreen = ChatScreen.current();
					chatScreen.updateStatus(jid.bareJid, xmlElement.getText());
				}
			} else if (id == 2004) {
				// event list
				{
					// extract get children
					XmlElement query;
					Vector result;

					// extract result
					query = iqStanza.query;
					result = query.children;

					// extract themes
					ContactList themes;
					themes = new ContactList();

					if (result != null) {
						XmlElement child;
						Enumeration e = result.elements();
						while (e.hasMoreElements()) {
							ThemeEntry theme = new ThemeEntry();
							child = (XmlElement) e.nextElement();
							theme.title = child.getChild("title").getText();
							theme.description = child.getChild("desc").getText();
							// Colours are hex, for example "ffffff" gives 0xffffff. If dcolor
							// fails to parse, tcolor is not attempted, and the failed fields keep
							// whatever values a new ThemeEntry holds.
							try {
								theme.backgroundColor = Integer.parseInt(child
										.getAttribute("dcolor"), 16);
								theme.textColor = Integer.parseInt(child
										.getAttribute("tcolor"), 16);
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
							}
							themes.add(theme);
						}
					}

					ChatScreen.current().applyThemes(themes);
					Buzzme.show(ChatScreen.current());
				}
			} else if (id == 2005) {
				// get member list
				XmlElement query = iqStanza.query;

				// get JIDs
				Vector vList = query.children;
				XmlElement xmlElement;
				ContactList jidList = new ContactList();
				ContactList statusList = new ContactList();
				IntList sexList = new IntList(10, 50);

				if (vList != null) {
					Enumeration e = vList.elements();
					while (e.hasMoreElements()) {
						xmlElement = (XmlElement) e.nextElement();
						// Unlike the search lists, these entries carry the JID in a jid attribute
						// instead of as text, and sex is again parsed with no fallback.
						jidList
								.add(new Jid(xmlElement.getAttribute("jid")));
						statusList.add(xmlElement.getAttribute("status"));
						sexList.add(Integer.parseInt(xmlElement
								.getAttribute("sex")));
					}
				}

				// show it
				ChatScreen.current().showUserList("New Member", jidList,
						sexList, statusList, AppConfig.maxResults,
						AppConfig.pageCount);
				ChatScreen.current().refreshUserList();

				Buzzme.show(ChatScreen.current());
			} else if (id == 2006) {
				// popular user
				XmlElement query = iqStanza.query;

				// get element
				Vector vList = query.children;
				XmlElement xmlElement;
				ContactList jidList = new ContactList();
				ContactList statusList = new ContactList();
				IntList sexList = new IntList(10, 50);

				if (vList != null) {
					Enumeration e = vList.elements();
					while (e.hasMoreElements()) {
						xmlElement = (XmlElement) e.nextElement();
						jidList
								.add(new Jid(xmlElement.getAttribute("jid")));
						statusList.add(xmlElement.getAttribute("status"));
						sexList.add(Integer.parseInt(xmlElement
								.getAttribute("sex")));
					}
				}

				// show it
				ChatScreen.current().showUserList("Popular User", jidList,
						sexList, statusList, AppConfig.maxResults,
						AppConfig.pageCount);
				ChatScreen.current().refreshUserList();
				Buzzme.show(ChatScreen.current());
			} else if (id == 2007) {

			} else if (id == 2008) {
				// invite user
				if ("result".equals(type))
					ChatScreen.current().showAlert("Invite",
							iqStanza.query.getChild("message").getText());
				else
					ChatScreen.current().showDialog(iqStanza.getOwner(), false);
			}
		} // end of eventStanza instanceof IqStanza
		else if (eventStanza instanceof PresenceStanza) {
			// Presence is handled on the calling thread, while each message stanza gets its own
			// StanzaSender thread.
			handlePresence((PresenceStanza) eventStanza);
		} else if (eventStanza instanceof MessageStanza) {
			// execute code block in separate thread
			new StanzaSender((MessageStanza) eventStanza).start();
		}
	}

	/**
	 * process incoming presence stanza
	 * 
	 * @param presence
	 *            incoming presence stanza
	 */
	private void handlePresence(PresenceStanza presence) {
		// from and type attribute
		Jid from = new Jid(presence.getAttribute("from"));
		// Presence from a room JID is handled as errors, departures or joins. For other JIDs, the
		// type decides between subscription handling and a contact status update.
		String type = presence.getAttribute("type");

		// handle MUC event
		if (from.room) // room or not
		// handle MUC specific event
		{
			// handle error
			if ("error".equals(type)) {
				XmlElement error = presence.getChild("error");
				if (error != null) {
					String code = error.getAttribute("code");
					// Join errors become alerts by error code: 401 wrong password, 403 banned, 503
					// room full, and any other code a generic failure. An error presence without
					// an error child shows nothing.
					if ("401".equals(code)) {
						ChatScreen.current().showAlert("Room",
								"Wrong password for room " + from.name);
					} else if ("403".equals(code)) {
						// banned!
						ChatScreen.current().showAlert("Room",
								"You have been banned from room " + from.name);
					} else if ("503".equals(code)) {
						// room is full
						ChatScreen.current().showAlert(
								"Room",
								"Tidak bisa gabung di room " + from.name
										+ ". Karena sudah penuh");
					} else {
						ChatScreen.current().showAlert("Room",
								"Tidak bisa gabung di room " + from.name + ".");
					}
				}
			} else if ("unavailable".equals(type)) {
				// an occupant left the room
				XmlElement statusXml;
				Vector children;
				if ((children = presence.children) != null) {
					Enumeration e = children.elements();
					while (e.hasMoreElements()) {
						XmlElement child = (XmlElement) e.nextElement();

						// Only children in the muc#user namespace are read. A departure with no
						// status child is a plain leave and only removes that occupant through
						// roster.update.
						if (!"http://jabber.org/protocol/muc#user".equals(child
								.getAttribute("xmlns"))) {
							continue;
						}

						if ((statusXml = child.getChild("status")) == null) {
							// remove user from said room
							ChatScreen.current().roster.update(from.bareJid,
									from.resource);
							continue;
						}

						// kicked or banned user
						StringBuffer newStr = new StringBuffer(from.resource + " have been ");
						String code = statusXml.getAttribute("code");
						XmlElement itemXml = child.getChild("item");
						boolean showRoomAlert = false;
						// Status 301 builds a ban notice and 307 a kick notice. Any other code
						// builds no message and shows nothing.
						if ("301".equals(code)) {
							newStr.append("banned");
							showRoomAlert = true;
						} else if ("307".equals(code)) {
							showRoomAlert = true;
							newStr.append("kicked");
						}

						if (showRoomAlert) {
							newStr.append(" from ");
							newStr.append(from.name);
							newStr.append(" room.");

							// parse baned/kicked by
							XmlElement actorXml;
							// The actor and the reason are appended only when present and
							// non-empty. The actor is shortened to the name part of its JID.
							if ((actorXml = itemXml.getChild("actor")) != null && !"".equals(actorXml.getText())) {
								newStr.append(" By moderator [");
								newStr.append(new Jid(actorXml.getText()).name);
								newStr.append(']');
							}

							// append reason
							XmlElement reasonXml;
							if ((reasonXml = itemXml.getChild("reason")) != null && !"".equals(reasonXml.getText())) {
								newStr.append(" Reason: ");
								newStr.append(reasonXml.getText());
							}

							String str = newStr.toString();
							// When the removed occupant is this user, the room is dropped from the
							// contacts and an alert is shown. Otherwise the notice is posted into
							// the room conversation and the occupant is removed from the roster.
							if (AppConfig.nickname.equals(from.resource)) {
								ChatScreen.current().removeContact(from.bareJid);

								// show roon alert
								ChatScreen.current().showAlert("Room", str);
							} else {
								// display moderation
								String[] itemContent = { str };
								ChatScreen chatScreen = ChatScreen.current();
								chatScreen.appendMessage(from,
										new MessageItem(
												Buzzme.displayInfo.width - 20,
												"[" + from.name + "]: ", 0xff,
												itemContent, 2, 0,
												0));
								chatScreen.roster.update(from.bareJid, from.resource);
							}
						}
					}// end of status loop
				}
			} else {
				// an occupant joined the room
				Vector children;
				{
					children = presence.children;
				}
				if (children == null) {
					return;
				}

				// iterate children
				Enumeration e = children.elements();
				while (e.hasMoreElements()) {
					// extract quey
					XmlElement query = (XmlElement) e.nextElement();

					// validate query
					if (!"http://jabber.org/protocol/muc#user".equals(query
							.getAttribute("xmlns"))) // validate
														// namespace
					{
						continue;
					}

					// affiliation of the occupant
					boolean moderator = "owner".equals(query.getChild("item")
							.getAttribute("affiliation"));

					// remove admin moderator flag
					if (from.resource.equals("admin")) {
						// Owner affiliation marks a moderator, except for the occupant whose
						// nickname is admin, who is never flagged.
						moderator = false;
					}

					// create occupant information if not exist
					RosterManager roster = ChatScreen.current().roster;
					// The room's occupant record is created on the first join seen and updated in
					// place afterwards, so it holds every occupant reported so far along with
					// their moderator flag.
					if (!roster.occupants.containsKey(from.bareJid)) {
						OccupantInfo info = new OccupantInfo(roster);
						info.update(from.resource, moderator);
						roster.occupants.put(from.bareJid, info);
					} else {
						// reuse occupant information
						((OccupantInfo) roster.occupants.get(from.bareJid))
								.update(from.resource, moderator);
					}

					// update moderator status
					moderator = moderator & AppConfig.nickname.equals(from.resource);

					// The moderator flag has just been narrowed to this user's own entry. The
					// current tab is therefore marked as moderator only when the joining owner is
					// us, while other owners are still recorded in the occupant info. A join
					// notice is posted in the room each time.
					ChatScreen chatScreen = ChatScreen.current();
					String[] itemContent = { from.resource + " is joining room", };
					chatScreen.appendMessage(from,
							new MessageItem(Buzzme.displayInfo.getWidth() - 20,
											"[" + from.name + "]: ", 0xff,
											itemContent, 2, 0,
											0xff0000));
					if (moderator) {
						// mark as moderator
						chatScreen.currentTab.setModerator(from, true);
					}
					// The chat screen is shown once for each muc#user child processed.
					Buzzme.show(chatScreen);
				}
			}
		} else if ("subscribe".equals(type)) {
			// ignore if contact already in contact list
			boolean createAlert = contacts == null
					|| !contacts.contains(from.bareJid);

			// A subscribe request raises an Accept/Deny alert only when the sender is not already
			// a contact. While contacts is still null, every request raises one. The alert's
			// commands go to the chat screen, not to this client.
			if (createAlert) {
				// create ask alert
				{
					ChatScreen currentChatScreen = ChatScreen.current();

					// read nickname and status message
					String nickname = from.name;
					String statusMessage = presence.getStatus();

					InfoAlert infoAlert = new InfoAlert("Subscription", false,
							true);
					infoAlert.content
							.add(
									new TextItem(
											nickname
													+ " menambahkan kamu ke contact listnya.",
											null, infoAlert.content
													.getWidth() - 20, infoAlert
													.content.getWidth() - 20,
											null, null, 0));

					// display status
					if (statusMessage != null
							&& !"".equals(statusMessage.trim())) {
						// The optional status text is added only when it is non-empty after
						// trimming.
						infoAlert.content.add(
								new TextItem("Message: " + statusMessage, null,
										infoAlert.content.getWidth() - 20,
										infoAlert.content.getWidth() - 20,
										null, null, 0));
					}
					infoAlert.commands.setOkLabel("Accept");
					infoAlert.commands.setCancelLabel("Deny");
					infoAlert.commands.setListener(currentChatScreen);

					// add new approve reject request to screen list
					if (currentChatScreen.pendingRequests == null) {
						currentChatScreen.pendingRequests = new ContactList();
					}
					// The alert is pushed onto the same pendingRequests stack as the welcome
					// alert, and showAlerts presents the queued alerts in turn.
					currentChatScreen.pendingRequests.add(infoAlert);

					// show created form
					currentChatScreen.showAlerts();
				}
			}
		} else if ("subscribed".equals(type)) {
			// subscribe back when the user is not in our contact list yet
			if (contacts != null && !contacts.contains(from.bareJid)) {
				// create subscription request!
				PresenceStanza subscribe = new PresenceStanza();
				// A subscribe is sent back only when the contact list exists and lacks this JID.
				// While contacts is null, nothing is sent.
				subscribe.setAttribute("to", from.bareJid);
				subscribe.setAttribute("type", "subscribe");
				sendStanza(subscribe);
			}
		} else if ("unsubscribe".equals(type)) {
		} else if ("unsubscribed".equals(type)) {
		} else if ("type".equals("unavailable")) {
		} else {
			// Any remaining presence updates the contact. Type unavailable sets online to 0; any
			// other value, including a missing type, sets 1. The status text comes from the
			// presence.
			int online = "unavailable".equals(type) ? 0 : 1;
			ChatScreen.current().updateContact(from, presence.getStatus(),
					online, -1);
		}
	}

	/**
	 * approve contact with specified jid
	 * 
	 * @param jid
	 *            jabber ID to be add ed as contact
	 */
	public final void approveContact(String jid) {
		// send accept friend ship
		PresenceStanza subscribed = new PresenceStanza();

		// jid is a bare nickname, and the host is appended to form the address. Three stanzas go
		// out in order: subscribed to grant the request, a roster set to add the item, and
		// subscribe to ask for the contact's presence in return. The id "3a" does not parse as a
		// number, so its reply reaches only the roster block.
		subscribed.setAttribute("to", jid + "@" + host);
		subscribed.setAttribute("type", "subscribed");
		sendStanza(subscribed);

		// send add contact
		IqStanza add = new IqStanza("3a", "set", "jabber:iq:roster");
		XmlElement item = new XmlElement("item", null, null);
		item.setAttribute("jid", jid + "@" + host);
		add.query.addChild(item);
		sendStanza(add);

		// subscibe back
		PresenceStanza subscribe = new PresenceStanza();
		subscribe.setAttribute("to", jid + "@" + host);
		subscribe.setAttribute("type", "subscribe");
		sendStanza(subscribe);
	}

	/**
	 * reject contact friendship with given jid
	 * 
	 * @param jid
	 *            jabber id to be rejected
	 */
	public final void rejectContact(String jid) {
		// Only an unsubscribed presence is sent, and the local contact list is not changed.
		PresenceStanza unsubscribed = new PresenceStanza();
		unsubscribed.setAttribute("to", jid + "@" + host);
		unsubscribed.setAttribute("type", "unsubscribed");
		sendStanza(unsubscribed);
	}

	/**
	 * add child element
	 * 
	 * @param name
	 *            child tag name
	 * @param text
	 *            child body text
	 * @param parent
	 *            parent of the child created
	 */
	private static void addChildElement(String name, String text,
			XmlElement parent) {
		// Builds one text-only child under parent. The profile and dating updates use it to send
		// each field as a name and text pair.
		XmlElement child = new XmlElement(name, null, null);
		child.setText(text);
		parent.addChild(child);
	}

	/**
	 * send specified stanza to server
	 * 
	 * @param stanza
	 */
	public final void sendStanza(XmlElement stanza) {
		try {
			// lastActivity is stamped only after a send succeeds. Any exception is printed and
			// hands control to reconnect, which reopens the connection only after a login. The
			// stanza itself is not resent.
			connection.send(stanza);
			this.lastActivity = System.currentTimeMillis();
		} catch (Exception ex) {
			ex.printStackTrace();
			reconnect();
		}
	}

	/**
	 * send chat message
	 * 
	 * @param to
	 * @param type
	 * @param text
	 *            message text
	 * @param style
	 *            style attribute of the message span
	 */
	public final void sendMessage(String to, String type, String text,
			String style) {
		MessageStanza message = new MessageStanza();

		message.setAttribute("to", to);
		message.setAttribute("type", type);
		// The from attribute is set to nickname@host, and the text travels inside a span within
		// body, carrying the given style.
		message.setAttribute("from", AppConfig.nickname + '@' + host);

		{
			XmlElement msg = new XmlElement("body", null, null);
			XmlElement spanElement = new XmlElement("span", null, null);
			spanElement.setAttribute("style", style);
			spanElement.setText(text);
			msg.addChild(spanElement);
			message.addChild(msg);
		}

		// The message is sent first and then handed to a StanzaSender thread, the same route
		// incoming messages take in handleStanza.
		sendStanza(message);

		// execute code block in separate thread
		new StanzaSender(message).start();
	}

	/**
	 * remove existing contact with given nick name
	 * 
	 * @param jid
	 */
	public final void removeContact(String jid) {
		// Removal is a roster set with subscription remove for nickname@host, and id 4000 has no
		// reply branch. This method leaves contacts unchanged; an incoming roster IQ with
		// subscription remove is what deletes the entry in handleStanza.
		IqStanza unfriend = new IqStanza("4000", "set", "jabber:iq:roster");
		XmlElement item = new XmlElement("item", null, null);
		item.setAttribute("subscription", "remove");
		item.setAttribute("jid", jid + "@" + host);
		unfriend.query.addChild(item);
		sendStanza(unfriend);
	}

	/**
	 * reconnect to server if the current connection is lost
	 */
	public final void onConnectionClosed() {
		// A closed connection is treated the same as a failed send: both go through reconnect.
		reconnect();
	}

	private void reconnect() {
		// Before login there is nothing to resume. The user is asked to log in again, and the
		// dialog returns to the chat screen.
		if (!loggedIn) {
			Buzzme.show(new MessageDialog("Time out expired",
					"Please login again...", ChatScreen.current()));
			return;
		}

		// close connection
		XmppConnection conn = connection;
		try {
			// close data; the reader is closed even if closing the writer throws, and the finally
			// block still marks the state as disconnected before reconnecting.
			try {
				conn.writer.close();
			} finally {
				conn.reader.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// update state
			{
				// connected is cleared in finally, so it is false even when closing the streams
				// throws.
				conn.state.connected = false;
			}
		}

		// reconnect again
		connect();
	}

	/**
	 * send logout information
	 */
	public final void logout() {
		// The flags are cleared before sending. If the unavailable presence fails, sendStanza's
		// reconnect then sees loggedIn false and shows the login dialog instead of reconnecting.
		this.loggedIn = false;
		this.running = false;
		PresenceStanza presenceStanza = new PresenceStanza();
		presenceStanza.setAttribute("type", "unavailable");
		sendStanza(presenceStanza);

		// close connection
		connection.disconnect();

		// destroy contact list value
		contacts = null;

		// destroy object instance to permit garbage collection
		instance = null;

		// destroy chat screen values
		ChatScreen chatScreen = ChatScreen.current();
		// The chat screen's tabs and last chat are cleared so a later session starts without the
		// old conversations.
		chatScreen.tabs = null;
		chatScreen.lastChat = null;
		ChatScreen.lastChat = null;
	}

	// ///////////////////////////////////////////////////////////////////////

	public final void searchDating() {
		// Shows a waiting notice and then asks the dating service. The reply, id 502, is listed as
		// Dating Search results.
		Buzzme.show(Notices.notice("Search your dating"));
		IqStanza query = new IqStanza("502", "get", "tykom:iq:dating");
		query.setAttribute("to", "dating." + host);
		sendStanza(query);
	}

	/**
	 * The reply, id 501, fills the dating profile form, using zeros when the server returns no
	 * fields.
	 */
	public final void loadDatingProfile() {
		Buzzme.show(Notices.notice("Downloading your dating profile"));
		// create query
		IqStanza query = new IqStanza("501", "get",
				"tykom:iq:dating:self");
		query.setAttribute("to", "dating." + host);

		// send query
		sendStanza(query);
	}

	/**
	 * Sent after the roster reply. The id 5 branch lists the returned users and sets the total.
	 */
	public final void requestOnlineList() {
		IqStanza query = new IqStanza("5", "get", "tykom:iq:online");
		query.setAttribute("to", "dating." + host);
		sendStanza(query);

	}

	public final void updateDatingProfile(int age, int skin, int purpose,
			int build, int job, int maritalStatus, int sex, int location) {
		// The children are plain name and text pairs built by addChildElement. The id set_dating
		// is not numeric, so its reply parses to 0 and no id branch handles it.
		IqStanza update = new IqStanza("set_dating", "get",
				"tykom:iq:dating:profile");
		update.setAttribute("to", "dating." + host);
		addChildElement("sex", "" + sex, update.query);
		addChildElement("town", "" + location, update.query);
		addChildElement("mariage", "" + maritalStatus, update.query);
		addChildElement("town", "" + location, update.query);
		addChildElement("skin", "" + skin, update.query);
		addChildElement("build", "" + build, update.query);
		addChildElement("purpose", "" + purpose, update.query);
		addChildElement("job", "" + job, update.query);
		addChildElement("age", "" + age, update.query);
		sendStanza(update);
	}

	/**
	 * The reply, id 503, is listed as Top User results using resultsPerPage.
	 */
	public final void searchTopUsers() {
		Buzzme.show(Notices.notice("Search top user"));
		IqStanza query = new IqStanza("503", "get", "tykom:iq:topuser");
		query.setAttribute("to", "dating." + host);

		sendStanza(query);
	}

	/**
	 * The room search goes to the xtra service, and the reply, id 101, becomes the room list on
	 * the chat screen.
	 */
	public final void searchRooms() {
		// show dialog

		Buzzme.show(Notices.notice("Searching available Room"));

		// create request
		IqStanza queryRoom = new IqStanza("101", "get",
				"tykom:iq:room:search");
		queryRoom.setAttribute("to", "xtra." + host);

		// send query
		sendStanza(queryRoom);
	}

	public final void configureRoom(String room, int maxUser, int isPrivate,
			String password) {
		// room is used directly as the recipient, so it must be a full room address. The submitted
		// form carries FORM_TYPE and three settings, with numbers sent as decimal text: isPrivate
		// 1 and maxUser 20 give the values "1" and "20".
		IqStanza queryConfigure = new IqStanza("102", "set",
				"http://jabber.org/protocol/muc#owner");

		// set recipient
		queryConfigure.setAttribute("to", room);

		// build configuration parameters
		XmlElement x;
		{
			x = new XmlElement("x", null, null);
			x.setAttribute("type", "submit");
			x.setAttribute("xmlns", "jabber:x:data");

			// add x
			queryConfigure.query.addChild(x);

			// add members
			XmlElement field;
			XmlElement value;

			// add form type
			field = new XmlElement("field", null, null);
			field.setAttribute("var", "FORM_TYPE");
			x.addChild(field);

			value = new XmlElement("value", null, null);
			value.setText("http://jabber.org/protocol/muc#roomconfig");
			field.addChild(value);

			// add is passworded room
			field = new XmlElement("field", null, null);
			field.setAttribute("var", "muc#roomconfig_passwordprotectedroom");
			x.addChild(field);

			value = new XmlElement("value", null, null);
			value.setText("" + isPrivate);
			field.addChild(value);

			// add password
			field = new XmlElement("field", null, null);
			field.setAttribute("var", "muc#roomconfig_roomsecret");
			x.addChild(field);

			value = new XmlElement("value", null, null);
			value.setText("" + password);
			field.addChild(value);

			// add max user
			field = new XmlElement("field", null, null);
			field.setAttribute("var", "muc#roomconfig_maxusers");
			x.addChild(field);

			value = new XmlElement("value", null, null);
			value.setText("" + maxUser);
			field.addChild(value);

		} // end of build configuration parameters

		// send stanza
		sendStanza(queryConfigure);
	}

	public final void setRoomSubject(String room, String subject) {
		MessageStanza messageStanza = new MessageStanza();
		{
			// The subject is a groupchat message with only a subject child, and room is used as
			// the full recipient address.
			XmlElement sub = new XmlElement("subject", null, null);
			sub.setText(subject);
			messageStanza.addChild(sub);
		}
		messageStanza.setAttribute("to", room);
		messageStanza.setAttribute("type", "groupchat");
		sendStanza(messageStanza);
	}

	public final void kickFromRoom(String nickname, String reason, String room) {
		// create kick query
		IqStanza kick = new IqStanza("104", "set",
				"http://jabber.org/protocol/muc#admin");

		{// create kicked user
			XmlElement item = new XmlElement("item", null, null);
			item.setAttribute("nick", nickname);
			item.setAttribute("role", "none");
			kick.query.addChild(item);
			{// create reason
				XmlElement reasonElement = new XmlElement("reason", null, null);
				reasonElement.setText(reason);
				item.addChild(reasonElement);
			}
		}

		// set room recipient
		kick.setAttribute("to", room + "@conference." + host);

		// send query
		sendStanza(kick);
	}

	/**
	 * A ban targets the account JID nickname@host with affiliation outcast, with the reason as a
	 * child of the item. The reply id 105 has no branch.
	 */
	public final void banFromRoom(String nickname, String reason, String room) {
		// create ban stanza
		IqStanza ban = new IqStanza("105", "set",
				"http://jabber.org/protocol/muc#admin");

		{// create banned user
			XmlElement item = new XmlElement("item", null, null);
			item.setAttribute("jid", nickname + '@' + host);
			item.setAttribute("affiliation", "outcast");
			ban.query.addChild(item);
			{// create reason
				XmlElement reasonElement = new XmlElement("reason", null, null);
				reasonElement.setText(reason);
				item.addChild(reasonElement);
			}
		}

		// set room recipient
		ban.setAttribute("to", room + "@conference." + host);

		// send query
		sendStanza(ban);
	}

	/**
	 * Asks for the outcast list of a room given as a full address. The reply, id 103, shows the
	 * names, or passes null when nobody is banned.
	 */
	public final void listBannedUsers(String room) {
		Buzzme.show(Notices.notice("Please wait... Listing Banned User"));

		// create stanza
		IqStanza list = new IqStanza("103", "get",
				"http://jabber.org/protocol/muc#admin");
		list.setAttribute("to", room);

		// add banned item to stanza
		{
			XmlElement item = new XmlElement("item", null, null);
			item.setAttribute("affiliation", "outcast");
			list.query.addChild(item);
		}

		// send list
		sendStanza(list);
	}

	/**
	 * Setting affiliation none on the same account JID removes the outcast entry. The id ban is
	 * not numeric, so the reply parses to 0.
	 */
	public final void unbanFromRoom(String nickname, String room) {
		// create unban stanza
		IqStanza unban = new IqStanza("ban", "set",
				"http://jabber.org/protocol/muc#admin");

		// set room recipient
		unban.setAttribute("to", room + "@conference." + host);

		{// create unbanned user
			XmlElement item = new XmlElement("item", null, null);
			item.setAttribute("affiliation", "none");
			item.setAttribute("jid", nickname + '@' + host);
			unban.query.addChild(item);
		}

		// send query
		sendStanza(unban);
	}

	/**
	 * The creation request goes to the xtra service and names the room's conference address in a
	 * room child.
	 */
	public final void createRoom(String roomName) {
		// create stanza
		IqStanza createRoom = new IqStanza("104", "set", "tykom:iq:room:create");
		createRoom.setAttribute("to", "xtra." + host);

		// create and add room query
		XmlElement room;
		{
			room = new XmlElement("room", null, null);
			room.setAttribute("to", roomName + "@conference." + host);
			createRoom.query.addChild(room);
		}
		sendStanza(createRoom);
	}

	/**
	 * A null username sends nothing. The reply, id 401, shows one page of entries with a page
	 * count worked out there.
	 */
	public final void requestBlogList(String username, int page) {
		// check username
		if (username == null) {
			return;
		}

		Buzzme.show(Notices.notice("Request blog list"));

		// create stanza
		IqStanza query = new IqStanza("401", "get", "tykom:iq:blog:list");
		query.setAttribute("to", "xtra." + host);

		// set blog
		XmlElement blog;
		{
			blog = new XmlElement("blog", null, null);
			blog.setAttribute("username", username);
			blog.setAttribute("page", "" + page);
			query.query.addChild(blog);
		}
		sendStanza(query);
	}

	/**
	 * Two requests go out back to back: the blog detail (reply 402) and page 1 of its comments
	 * (reply 406). The form and the comments therefore arrive as separate replies.
	 */
	public final void requestBlogDetail(String username, int blogId) {
		// check username
		if (username == null) {
			return;
		}

		Buzzme.show(Notices.notice("Waiting Blog Detail"));

		// create query
		IqStanza query = new IqStanza("402", "get", "tykom:iq:blog:detail");
		query.setAttribute("to", "xtra." + host);

		// set blog info
		XmlElement blog;
		{
			blog = new XmlElement("blog", null, null);
			blog.setAttribute("username", username);
			blog.setAttribute("id", "" + blogId);
			query.query.addChild(blog);
		}
		sendStanza(query);
		// after blog detail requested
		requestBlogComments(blogId, 1); // page request
	}

	/**
	 * When imageBytes is given, it is encoded with ImageUtils.encode and added before the blog
	 * element, together with the x, y, w and h values. The date travels as its long value in the
	 * tanggal attribute. The reply, id 403, reloads the user's own blog list.
	 */
	public final void uploadBlog(String title, String content, long date,
			byte[] imageBytes, int x, int y, int width, int height) {
		Buzzme.show(Notices.notice("Uploading your blog"));
		// XML structure
		IqStanza blog = new IqStanza("403", "get", "tykom:iq:blog:message");
		blog.setAttribute("to", "xtra." + host);

		// create blog element
		XmlElement blogElement;
		{
			blogElement = new XmlElement("blog", null, null);
			blogElement.setAttribute("title", title);
			blogElement.setAttribute("tanggal", "" + date);
			blogElement.setText(content);
		}

		if (imageBytes != null) {
			XmlElement imageElement;
			imageElement = new XmlElement("image", null, null);
			imageElement.setAttribute("x", "" + x);
			imageElement.setAttribute("y", "" + y);
			imageElement.setAttribute("w", "" + width);
			imageElement.setAttribute("h", "" + height);

			// encode image bytes to string
			String encodedString = new String(ImageUtils.encode(imageBytes));
			imageElement.setText(encodedString);

			// add image to blog
			blog.query.addChild(imageElement);
		}

		// add blog to iq stanza
		blog.query.addChild(blogElement);

		sendStanza(blog);
	}

	/**
	 * The comment text is the blog element's text. The reply, id 404, requests that blog's
	 * comments again.
	 */
	public final void commentBlog(int id, String comment) {
		Buzzme.show(Notices.notice("Comment Blog"));

		// create iq stanza
		IqStanza query = new IqStanza("404", "get", "tykom:iq:blog:comment");
		query.setAttribute("to", "xtra." + host);

		// create blog
		XmlElement blog;
		{
			blog = new XmlElement("blog", null, null);
			blog.setAttribute("id", "" + id);
			blog.setText(comment);
			query.query.addChild(blog);
		}
		sendStanza(query);
	}

	/**
	 * The reply, id 405, reloads page 1 of the user's own blog list.
	 */
	public final void deleteBlog(int id) {
		Buzzme.show(Notices.notice("Deleting Blog"));
		// create iq stanza
		IqStanza query = new IqStanza("405", "get", "tykom:iq:blog:delete");
		query.setAttribute("to", "xtra." + host);

		// create blog
		XmlElement blog;
		{
			blog = new XmlElement("blog", null, null);
			blog.setAttribute("id", "" + id);
			query.query.addChild(blog);
		}
		sendStanza(query);
	}

	/**
	 * The reply, id 406, shows the requested page together with the count the server reports.
	 */
	public final void requestBlogComments(int blogId, int page) {
		Buzzme.show(Notices.notice("Request Comment Blog"));

		// create stanza
		IqStanza query = new IqStanza("406", "get", "tykom:iq:comment:list");
		query.setAttribute("to", "xtra." + host);

		// create comment
		XmlElement comment;
		{
			comment = new XmlElement("comment", null, null);
			comment.setAttribute("id", "" + blogId);
			comment.setAttribute("page", "" + page);
			query.query.addChild(comment);
		}
		sendStanza(query);
	}

	/**
	 * The reply, id 407, reloads the blog whose id the current tab keeps in photoId.
	 */
	public final void deleteBlogPhoto(int blogId) {
		// inform user
		Buzzme.show(Notices.notice("Deleting Blog"));

		// create stanza
		IqStanza query = new IqStanza("407", "get", "tykom:iq:blog:delphoto");
		query.setAttribute("to", "xtra." + host);

		// create blog
		XmlElement blog;
		{
			blog = new XmlElement("blog", null, null);
			blog.setAttribute("id", "" + blogId);
			query.query.addChild(blog);
		}
		sendStanza(query);
	}

	/**
	 * The reply, id 201, builds the editable My Profile form from the returned fields.
	 */
	public final void requestOwnProfile() {

		Buzzme.show(Notices.notice("Request Your Profile"));
		IqStanza queryView = new IqStanza("201", "get", "tykom:iq:profile:self");
		queryView.setAttribute("to", "profile." + host);

		// send query
		sendStanza(queryView);
	}

	/**
	 * A null nick sends nothing. The target JID is the query's text, and the reply, id 202, builds
	 * the read-only profile view.
	 */
	public final void requestProfile(String nick) {
		// cancel if nick is null
		if (nick == null) {
			return;
		}

		Buzzme.show(Notices.notice("Request Profile"));
		IqStanza queryView = new IqStanza("202", "get", "tykom:iq:profile:info");
		queryView.setAttribute("to", "profile." + host);
		queryView.query.setText(nick + '@' + host);

		// send query
		sendStanza(queryView);
	}

	/**
	 * Every field is sent as text, with numbers converted by string concatenation, and app 1 is
	 * added last. The reply, id 203, only returns to the chat screen.
	 */
	public final void uploadProfile(String hobby, String nama, String about,
			String bday, int status, int town, int skin, int build, int hair,
			int height, int job, int sex, int purpose, String password) {

		Buzzme.show(Notices.notice("Uploading your Profile"));
		IqStanza update = new IqStanza("203", "set", "tykom:iq:profile:update");
		update.setAttribute("to", "profile." + host);
		addChildElement("name", nama, update.query);
		addChildElement("sex", "" + sex, update.query);
		addChildElement("location", "" + town, update.query);
		addChildElement("marriage", "" + status, update.query);
		addChildElement("hobby", "" + hobby, update.query);
		addChildElement("comment", about, update.query);
		addChildElement("bday", "" + bday, update.query);
		addChildElement("skin", "" + skin, update.query);
		addChildElement("build", "" + build, update.query);
		addChildElement("hair", "" + hair, update.query);
		addChildElement("job", "" + job, update.query);
		addChildElement("height", "" + height, update.query);
		addChildElement("purpose", "" + purpose, update.query);
		addChildElement("password", password, update.query);
		addChildElement("app", "1", update.query);
		sendStanza(update);
	}

	/**
	 * The stanza goes to the profile service, while the photo child names whose photos to list and
	 * the page as decimal text. The reply, id 301, builds the photo list.
	 */
	public final void requestPhotoList(String nick, int page) {
		// cancel if nick not specified
		if (nick == null) {
			return;
		}

		Buzzme.show(Notices.notice("Request photo list"));

		// create query
		IqStanza query = new IqStanza("301", "get", "tykom:iq:photo:browse");
		query.setAttribute("to", "profile." + host);

		// add query element
		XmlElement photo;
		{
			photo = new XmlElement("photo", null, null);
			photo.setAttribute("to", nick + "@" + host);
			photo.setAttribute("page", Integer.toString(page));
			query.query.addChild(photo);
		}

		// send query
		sendStanza(query);
	}

	/**
	 * The reply, id 302, shows the single photo and stores its owner and id on the current tab.
	 */
	public final void previewPhoto(int id) {
		Buzzme.show(Notices.notice("Preview Photo"));

		// create query
		IqStanza query = new IqStanza("302", "get", "tykom:iq:photo:view");
		query.setAttribute("to", "profile." + host);

		// add query element
		XmlElement image;
		{
			image = new XmlElement("image", null, null);
			image.setAttribute("id", "" + id);
			query.query.addChild(image);
		}

		// send query
		sendStanza(query);
	}

	/**
	 * The children go in the order title, desc, image. The image bytes are encoded to text, and
	 * the x, y, w and h values travel as attributes. The reply, id 303, reloads the user's own
	 * photo list.
	 */
	public final void uploadPhoto(String title, String description,
			byte[] imageBytes, int x, int y, int width, int height) {

		Buzzme.show(Notices.notice("Please wait uploading your photo..."));

		// create query
		IqStanza query = new IqStanza("303", "get", "tykom:iq:photo:upload");

		// create title tag
		XmlElement titleXml;
		{
			titleXml = new XmlElement("title", null, null);
			titleXml.setText(title);
		}

		// create description tag
		XmlElement descXml;
		{
			descXml = new XmlElement("desc", null, null);
			descXml.setText(description);
		}

		// create image tag
		XmlElement imageXml;
		{
			imageXml = new XmlElement("image", null, null);
			imageXml.setAttribute("x", "" + x);
			imageXml.setAttribute("y", "" + y);
			imageXml.setAttribute("w", "" + width);
			imageXml.setAttribute("h", "" + height);
			String base64Image = new String(ImageUtils.encode(imageBytes));
			imageXml.setText(base64Image);
		}

		// append all element to query
		query.query.addChild(titleXml);
		query.query.addChild(descXml);
		query.query.addChild(imageXml);

		query.setAttribute("to", "profile." + host);
		sendStanza(query);
	}

	/**
	 * The reply, id 304, reloads page 1 of the user's own photo list.
	 */
	public final void deletePhoto(int id) {
		Buzzme.show(Notices.notice("Delete Photo"));

		// create query
		IqStanza query = new IqStanza("304", "get", "tykom:iq:photo:delete");

		// add query child
		XmlElement queryChild;
		{
			queryChild = new XmlElement("image", null, null);
			queryChild.setAttribute("id", "" + id);
			query.query.addChild(queryChild);
		}

		// set recipient
		query.setAttribute("to", "profile." + host);
		sendStanza(query);
	}

	/**
	 * The reply, id 306, reloads the list of the owner stored on the current tab by the preview
	 * reply.
	 */
	public final void ratePhoto(int id, int rate) {
		Buzzme.show(Notices.notice("Rate Photo"));

		// create query
		IqStanza query = new IqStanza("306", "get", "tykom:iq:photo:rating");

		// add query child
		XmlElement queryChild;
		{
			queryChild = new XmlElement("rating", null, null);
			queryChild.setAttribute("id", "" + id);
			queryChild.setAttribute("rate", "" + rate);
			query.query.addChild(queryChild);
		}

		// set recipient
		query.setAttribute("to", "profile." + host);
		sendStanza(query);
	}

	/**
	 * The new title and desc are children of a photo element carrying the id. The reply, id 307,
	 * reloads the user's own photos.
	 */
	public final void editPhoto(int id, String title, String desc) {
		Buzzme.show(Notices.notice("Please wait Updating Your photo"));

		// create stanza
		IqStanza update = new IqStanza("307", "set", "tykom:iq:photo:edit");

		// build photo element
		XmlElement photo;
		{
			photo = new XmlElement("photo", null, null);
			photo.setAttribute("id", "" + id);

			// set title
			XmlElement titleElement = new XmlElement("title", null, null);

			// set description
			XmlElement descElement = new XmlElement("desc", null, null);

			// set text blob
			titleElement.setText(title);
			descElement.setText(desc);

			// add title to photo
			photo.addChild(titleElement);
			photo.addChild(descElement);

			// add photo to update
			update.query.addChild(photo);
		}

		update.setAttribute("to", "profile." + host);
		sendStanza(update);
	}

	/**
	 * The reply, id 308, confirms with an alert and reloads nothing.
	 */
	public final void setDefaultPhoto(int id) {

		Buzzme.show(Notices.notice("Please wait Setting your photo as preview in your profile"));

		// create request
		IqStanza update = new IqStanza("308", "get", "tykom:iq:photo:default");

		// build photo element
		XmlElement photo;
		{
			photo = new XmlElement("photo", null, null);
			photo.setAttribute("id", "" + id);

			// add photo to update
			update.query.addChild(photo);
		}

		// set jabber ID recipient
		update.setAttribute("to", "profile." + host);
		sendStanza(update);
	}

	/**
	 * send a presence carrying only the given priority; the other arguments
	 * are ignored
	 * 
	 * @param priority
	 *            presence priority
	 */
	private void sendPriority(String status, String chatState,
			String statusMessage, String type, String priority, String show) {
		// The presence has neither a type nor a to attribute, so it is a general availability
		// presence. The priority text, such as "8", is its only content.
		PresenceStanza presence = new PresenceStanza();
		{// create presence
			XmlElement priorityElement = new XmlElement("priority", null, null);
			priorityElement.setText(priority);
			presence.addChild(priorityElement);
		}

		sendStanza(presence);
	}

	/**
	 * The reply, id 2001, shows the exp and poin values from the expiry service.
	 */
	public final void requestPoints() {

		IqStanza query = new IqStanza("2001", "get", "tykom:iq:point:info");
		query.setAttribute("to", "expiry." + host);
		sendStanza(query);
	}

	/**
	 * Only OK is acted on. pendingRequests is used as a stack: the last alert is removed, and once
	 * the list is empty it is set to null so its creators build it again. showAlerts then presents
	 * whatever remains.
	 */
	public final void onDialogResult(DialogListener dialog, String command) {
		// local reference
		if ("OK".equals(command)) {
			ChatScreen chatScreen = ChatScreen.current();
			ContactList items = chatScreen.pendingRequests;
			items.removeAt(items.size - 1);
			if (chatScreen.pendingRequests.size == 0) {
				chatScreen.pendingRequests = null;
			}
			// show next alert if possible
			ChatScreen.current().showAlerts();
		}
	}

	/**
	 * The reply, id 2002, adds the replying JID to the dating list and to contacts through
	 * addToDatingList.
	 */
	public final void addContactEntry(String nick, String message) {
		IqStanza query = new IqStanza("2002", "set", "tykom:iq:contact:add");
		XmlElement child;
		{
			child = new XmlElement("contact", null, null);
			child.setAttribute("to", nick + "@" + host);
			child.setText(message);
			query.query.addChild(child);
		}
		query.setAttribute("to", "xtra." + host);
		sendStanza(query);
	}

	/**
	 * The status is the query's own text. The reply, id 2003, updates the stored status for the
	 * sender.
	 */
	public final void setContactStatus(String status) {
		// create query
		IqStanza query = new IqStanza("2003", "set", "tykom:iq:contact:status");
		query.query.setText(status);

		// set recipient
		query.setAttribute("to", "xtra." + host);
		sendStanza(query);
	}

	/**
	 * The reply, id 2004, is turned into theme entries and applied to the chat screen.
	 */
	public final void waitForEvents() {
		Buzzme.show(Notices.notice("Waiting for Event"));

		// create query
		IqStanza query = new IqStanza("2004", "get", "tykom:iq:event");

		// set recipient
		query.setAttribute("to", "xtra." + host);
		sendStanza(query);

	}

	/**
	 * The reply, id 2005, is listed as New Member using maxResults per page.
	 */
	public final void loadNewMembers() {
		Buzzme.show(Notices.notice("Loading New Member"));

		// create query
		IqStanza query = new IqStanza("2005", "get", "tykom:iq:newmember");

		// set recipient
		query.setAttribute("to", "xtra." + host);
		sendStanza(query);

	}

	/**
	 * The reply, id 2006, is listed as Popular User using maxResults per page.
	 */
	public final void loadPopularUsers() {
		Buzzme.show(Notices.notice("Loading Popular User"));

		// create query
		IqStanza query = new IqStanza("2006", "get", "tykom:iq:popular");

		// set recipient
		query.setAttribute("to", "xtra." + host);
		sendStanza(query);

	}

	/**
	 * On a result, the reply (id 2008) shows the server's message. Any other type opens a dialog
	 * for the replying JID.
	 */
	public final void inviteUser(String jidString, String invitationText) {
		// create query
		IqStanza query = new IqStanza("2008", "get", "tykom:iq:invite");

		// set recipient
		query.setAttribute("to", "xtra." + host);

		// create actual invitation
		XmlElement invitation;
		{
			invitation = new XmlElement("invite", null, null);

			// set invited jid
			invitation.setAttribute("to", jidString);

			// set text blob
			invitation.setText(invitationText);
			query.query.addChild(invitation);
		}

		// send query
		sendStanza(query);
	}

	/**
	 * Mirrors the initial roster seeding for a single contact: it shows the contact offline, sends
	 * a one-item id 6 sex lookup, and adds the bare JID to contacts without duplicates.
	 */
	public final void addToDatingList(final Jid jid) {
		ChatScreen chatScreen = ChatScreen.current();
		// add it to chat screen
		chatScreen.updateContact(jid, null, 0, -1);

		// send query
		IqStanza sex = new IqStanza("6", "set", "tykom:iq:sex");
		{
			sex.setAttribute("to", "dating." + host);
			XmlElement sexItem = new XmlElement("item", null, null);
			sexItem.setAttribute("jid", jid.bareJid);
			sex.query.addChild(sexItem);
		}
		sendStanza(sex);

		// add to contact
		if (contacts == null) {
			contacts = new ContactList();
		}
		if (!contacts.contains(jid.bareJid)) {
			contacts.add(jid.bareJid);
		}
	}

	public final void joinRoom(String room, String password) {
		// create and send join room presence command
		PresenceStanza joinCommand = new PresenceStanza();
		{
			joinCommand.setAttribute("to", room + "@conference." + host + "/" + AppConfig.nickname);

			// append password if password specified
			if (password != null) {
				XmlElement x = new XmlElement("x", null, null);
				x.setAttribute("xmlns", "http://jabber.org/protocol/muc");

				XmlElement xPassword = new XmlElement("password", null, null);
				xPassword.setText(password);

				// add password to x
				x.addChild(xPassword);

				// add x to join command
				joinCommand.addChild(x);

			}
		}
		sendStanza(joinCommand);
	}

	/**
	 * time of the last stanza sent by the given client
	 */
	static long getLastActivity(ChatClient client) {
		// Returns the time stamped by sendStanza, in milliseconds from System.currentTimeMillis.
		// It is 0 until the first successful send.
		return client.lastActivity;
	}

}
