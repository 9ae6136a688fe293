package unnamed;

import com.dream.buzzme2.Buzzme;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The screen after login: tabs for contacts, rooms, the online list and each conversation, forms
 * put over a tab (profiles, photos, blogs, lists), and the menus that start every job of the
 * ChatClient. Text is asked for with a plain prompt form.
 */
public final class ChatScreen extends Canvas implements CommandListener,
		DialogListener, javax.microedition.lcdui.CommandListener {
	// ////////////////// member

	private static ChatScreen screen;

	/**
	 * user or room that the open prompt is about
	 */
	public static Jid lastChat;

	/**
	 * menu entries of every tab
	 */
	private static final String[] MENU = { "Add Contact", "Status", "Invite",
			"My Profile", "Dating Profile", "Dating Search", "Top Users",
			"New Members", "Popular", "Online", "Points", "Events", "My Photos",
			"Upload Photo", "My Blog", "Write Blog", "Logout" };

	/**
	 * entries that ask for text first: the prompt's title, then its fields
	 */
	private static final String[][] PROMPTS = { { "Send", "Message" },
			{ "Subject", "Subject" }, { "Kick", "Nickname", "Reason" },
			{ "Ban", "Nickname", "Reason" },
			{ "Configure", "Max users", "Private (0/1)", "Password" },
			{ "Create Room", "Room name" },
			{ "Add Contact", "Nickname", "Message" }, { "Status", "Status" },
			{ "Invite", "Jabber ID or e-mail", "Text" },
			{ "Rate", "Rate (1-5)" }, { "Edit", "Title", "Text" },
			{ "Upload Photo", "Title", "Text", "File URL (file:///...)" },
			{ "Write Blog", "Title", "Text", "File URL (optional)" },
			{ "Comment", "Comment" } };

	/**
	 * kinds of paged list
	 */
	private static final int PHOTOS = 1, BLOGS = 2, COMMENTS = 3, USERS = 4;

	public int width;

	public int textColor = 0x000000;

	public Image onlineIcon;

	public Image offlineIcon;

	/**
	 * short name -> bare jid of the users listed
	 */
	public Hashtable nameMap = new Hashtable();

	/**
	 * the online list, shown by tab 2
	 */
	public Form contactForm;

	/**
	 * form shown over the current tab, or null
	 */
	public Form currentForm;

	public Form profileForm;

	public CommandBar commands;

	/**
	 * alerts waiting for an answer, the last one showing
	 */
	public ContactList pendingRequests;

	public Tab[] tabs;

	public Tab currentTab;

	public RosterManager roster = new RosterManager();

	/**
	 * photo count of the user's own blog list
	 */
	public int totalPhotos;

	// fields of the profile forms
	public InputField realnameField;

	public InputField heightField;

	public InputField ageField;

	public DateField birthdateField;

	public SelectorItem sexField;

	public ChoiceItem locationField;

	public RatingItem marriageField;

	public SpinnerItem hairField;

	public ProgressItem skinField;

	public LevelItem purposeField;

	public NumberItem buildField;

	public StepItem jobField;

	public MultilineField hobbyField;

	public MultilineField aboutField;

	/**
	 * field whose text the open prompt edits, or null
	 */
	private InputField editing;

	/**
	 * the paged list shown: its kind, page (from 1) and page count
	 */
	private int paged;

	private int page;

	private int pages;

	/**
	 * the user list shown by refreshUserList
	 */
	private String userTitle;

	private ContactList userJids;

	private IntList userSex;

	private ContactList userStatus;

	private int perPage;

	// ///////////////// static

	/**
	 * @return the chat screen; a new one after logout
	 */
	public static ChatScreen current() {
		if (screen == null || screen.tabs == null) {
			screen = new ChatScreen();
		}
		return screen;
	}

	private ChatScreen() {
		setFullScreenMode(true);
		width = getWidth();
		Buzzme.displayInfo = this;
		onlineIcon = icon(0x00b000);
		offlineIcon = icon(0xa0a0a0);
		commands = new CommandBar(this);
		commands.setListener(this);
		contactForm = createForm("Online", false, false, AppConfig.formStyle);
		tabs = new Tab[] {
				new Tab(0, createForm("Contacts", false, false, AppConfig.formStyle), null),
				new Tab(1, createForm("Rooms", false, false, AppConfig.formStyle), null),
				new Tab(2, contactForm, null) };
		currentTab = tabs[0];
		// the user heads the contact list, so that its status shows there too
		updateContact(new Jid(AppConfig.nickname + '@' + ChatClient.host), null, 1, -1);
		menu();
	}

	/**
	 * round status icon
	 */
	private static Image icon(int color) {
		Image image = Image.createImage(10, 10);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillArc(0, 0, 10, 10, 0, 360);
		return image;
	}

	/**
	 * @return the number in the text, 0 when it holds none
	 */
	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	// ///////////////// forms and menus

	/**
	 * @param fullScreen
	 *            true: no title bar
	 * @param border
	 *            true: the form has a frame
	 * @param colors
	 *            title bar, background and focus colours
	 */
	public final Form createForm(String title, boolean fullScreen,
			boolean border, int[] colors) {
		return new Form(fullScreen ? null : title, width, border, colors);
	}

	/**
	 * put the form over the current tab
	 */
	public final void show(Form form) {
		currentForm = form;
	}

	/**
	 * @return the command bar, set to the current tab's menu
	 */
	public final CommandBar menu() {
		commands.clear();
		if (currentTab.index == 0) {
			commands.addItem("Chat", null);
			commands.addItem("Remove", null);
		} else if (currentTab.index == 1) {
			commands.addItem("Search Rooms", null);
			commands.addItem("Create Room", null);
		} else if (currentTab.chat != null) {
			commands.addItem("Send", null);
			if (currentTab.chat.room) {
				commands.addItem("Subject", null);
				if (currentTab.moderator) {
					commands.addItem("Kick", null);
					commands.addItem("Ban", null);
					commands.addItem("Banned", null);
					commands.addItem("Configure", null);
				}
			}
		}
		for (int i = 0; i < MENU.length; i++) {
			commands.addItem(MENU[i], null);
		}
		return commands;
	}

	/**
	 * @return the command bar with Back and the page keys of the list shown
	 */
	private CommandBar pageMenu() {
		commands.clear();
		commands.setCancelLabel("Back");
		if (page > 1) {
			commands.addItem("Previous", null);
		}
		if (page < pages) {
			commands.addItem("Next", null);
		}
		return commands;
	}

	/**
	 * menu of a photo: rate it, and edit, delete or show it in the profile when it is the user's
	 */
	public final void updateMenu() {
		commands.clear();
		commands.setCancelLabel("Back");
		commands.addItem("Rate", null);
		if (AppConfig.nickname.equals(currentTab.jid)) {
			commands.addItem("Edit", null);
			commands.addItem("Delete", null);
			commands.addItem("Set Default", null);
		}
	}

	public final void refresh() {
		repaint();
	}

	/**
	 * show the last pending alert, or this screen when there is none
	 */
	public final void showAlerts() {
		if (pendingRequests != null && pendingRequests.size > 0) {
			Buzzme.show((InfoAlert) pendingRequests.elementAt(pendingRequests.size - 1));
		} else {
			Buzzme.show(this);
		}
	}

	public final void showAlert(String title, String text) {
		// OK pops it, as for the welcome alert
		MessageDialog alert = new MessageDialog(title, text, ChatClient.getInstance());
		if (pendingRequests == null) {
			pendingRequests = new ContactList();
		}
		pendingRequests.add(alert);
		showAlerts();
	}

	/**
	 * ask for text, at most maxLength characters a field; the answer comes to commandAction
	 * under the title
	 */
	private void prompt(String title, String[] labels, String[] values,
			int maxLength) {
		javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(title);
		for (int i = 0; i < labels.length; i++) {
			form.append(new TextField(labels[i], values[i], maxLength, TextField.ANY));
		}
		form.addCommand(new Command("OK", Command.OK, 1));
		form.addCommand(new Command("Cancel", Command.CANCEL, 1));
		form.setCommandListener(this);
		Buzzme.show(form);
	}

	// ///////////////// tabs

	/**
	 * @return the tab of the user or room, opened (and made current) when there is none
	 */
	private Tab tab(Jid jid) {
		for (int i = 3; i < tabs.length; i++) {
			if (tabs[i].chat.bareJid.equals(jid.bareJid)) {
				return tabs[i];
			}
		}
		Tab[] grown = new Tab[tabs.length + 1];
		System.arraycopy(tabs, 0, grown, 0, tabs.length);
		Jid chat = new Jid(jid.bareJid);
		grown[tabs.length] = new Tab(tabs.length, createForm(chat.name, false,
				false, AppConfig.formStyle), chat);
		tabs = grown;
		select(grown[tabs.length - 1]);
		return grown[tabs.length - 1];
	}

	/**
	 * make the tab current, with its own form and menu
	 */
	private void select(Tab tab) {
		currentTab = tab;
		currentForm = null;
		menu();
		refresh();
	}

	/**
	 * open the conversation with the user or room and show it
	 * 
	 * @param room
	 *            true for a room, as the jid itself tells
	 */
	public final void showDialog(Jid jid, boolean room) {
		select(tab(jid));
		Buzzme.show(this);
	}

	public final void appendMessage(Jid jid, MessageItem item) {
		Tab tab = tab(jid);
		tab.form.add(item);
		tab.form.selected = tab.form.items.size - 1;
		refresh();
	}

	/**
	 * close the tab of a room the user was removed from
	 */
	public final void removeContact(String bareJid) {
		for (int i = 3; i < tabs.length; i++) {
			if (tabs[i].chat.bareJid.equals(bareJid)) {
				Tab[] rest = new Tab[tabs.length - 1];
				System.arraycopy(tabs, 0, rest, 0, i);
				System.arraycopy(tabs, i + 1, rest, i, rest.length - i);
				for (int k = i; k < rest.length; k++) {
					rest[k].index = k;
				}
				tabs = rest;
				if (currentTab.index >= rest.length || rest[currentTab.index] != currentTab) {
					select(tabs[1]);
				}
				return;
			}
		}
	}

	// ///////////////// contacts

	/**
	 * @return the contact tab's entry of the user name, or null
	 */
	private ContactItem contact(String name) {
		ContactList items = tabs[0].form.items;
		for (int i = 0; i < items.size; i++) {
			if (((ContactItem) items.elementAt(i)).name.equals(name)) {
				return (ContactItem) items.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * colour of a name by the sex code
	 */
	private int sexColor(int sex) {
		return (sex == 2) ? 0xd4006a : (sex == 1) ? 0x0030c0 : textColor;
	}

	/**
	 * list the contact, or change it
	 * 
	 * @param status
	 *            status text, null: keep it
	 * @param online
	 *            1 online, 0 offline, -1 keep
	 * @param sex
	 *            sex code, -1 keep
	 */
	public final void updateContact(Jid jid, String status, int online, int sex) {
		ContactItem item = contact(jid.name);
		if (item == null) {
			item = new ContactItem(jid.name, null, offlineIcon, textColor, null,
					width - 20);
			tabs[0].form.add(item);
			nameMap.put(jid.name, jid.bareJid);
		}
		if (status != null) {
			item.status = status;
		}
		if (online >= 0) {
			item.icon = (online == 1) ? onlineIcon : offlineIcon;
		}
		if (sex >= 0) {
			item.color = sexColor(sex);
		}
		refresh();
	}

	public final void updateStatus(String bareJid, String text) {
		ContactItem item = contact(new Jid(bareJid).name);
		if (item != null) {
			item.status = text;
			refresh();
		}
	}

	public final void setTotalUsers(String total) {
		contactForm.title = "Online (" + total + ")";
		refresh();
	}

	// ///////////////// rooms

	public final void showRoomList(ContactList rooms) {
		Form form = tabs[1].form;
		form.items = new ContactList();
		form.selected = 0;
		for (int i = 0; i < rooms.size; i++) {
			final RoomInfo info = (RoomInfo) rooms.elementAt(i);
			form.add(new TextItem(info.name + " (" + info.owner + ")"
					+ (info.passwordProtected ? " [password]" : "")
					+ (info.topic == null ? "" : "\n" + info.topic), null,
					width - 20, width - 20, null, new ActionHandler() {
						public void execute() {
							if (info.passwordProtected) {
								lastChat = new Jid(info.name + "@conference."
										+ ChatClient.host);
								prompt("Password", new String[] { "Password" },
										new String[] { "" }, 50);
							} else {
								ChatClient.getInstance().joinRoom(
										info.name, null);
							}
						}
					}, 0));
		}
	}

	public final void refreshRoomList() {
		select(tabs[1]);
	}

	public final void showBannedList(ContactList names) {
		final Form form = createForm("Banned", false, true, AppConfig.formStyle);
		final String room = currentTab.chat.name;
		for (int i = 0; names != null && i < names.size; i++) {
			final String name = (String) names.elementAt(i);
			form.add(new TextItem(name, null, width - 20, width - 20, null,
					new ActionHandler() {
						public void execute() {
							ChatClient.getInstance().unbanFromRoom(name, room);
							form.items.remove(form.focused());
						}
					}, 0));
		}
		show(form);
		pageMenu();
		refresh();
		Buzzme.show(this);
	}

	// ///////////////// photos and blogs

	public final void showPhotos(String name, ContactList images,
			ContactList titles, IntList ids, IntList rates, int div,
			String total, String page) {
		Form form = createForm(name + "'s Photos", false, true,
				AppConfig.formStyle);
		for (int i = 0; i < titles.size; i++) {
			final int id = ids.get(i);
			form.add(new TextItem(titles.elementAt(i) + " (" + rates.get(i) + ")",
					(Image) images.elementAt(i), width - 20, width - 20, null,
					new ActionHandler() {
						public void execute() {
							ChatClient.getInstance().previewPhoto(id);
						}
					}, 1));
		}
		currentTab.jid = name;
		paged = PHOTOS;
		this.page = number(page);
		pages = (div == 0) ? 1 : (number(total) + div - 1) / div;
		show(form);
		pageMenu();
		refresh();
	}

	public final void showBlogList(final String username, ContactList titles,
			ContactList dates, IntList ids, int total, int page, int totalPage,
			IntList havePhoto) {
		Form form = createForm(username + "'s Blog", false, true,
				AppConfig.blogStyle);
		for (int i = 0; i < titles.size; i++) {
			final int id = ids.get(i);
			form.add(new TextItem(titles.elementAt(i) + "\n" + dates.elementAt(i)
					+ (havePhoto.get(i) == 1 ? " [photo]" : ""), null, width - 20,
					width - 20, null, new ActionHandler() {
						public void execute() {
							ChatClient.getInstance().requestBlogDetail(username, id);
						}
					}, 0));
		}
		currentTab.jid = username;
		paged = BLOGS;
		this.page = page;
		pages = totalPage;
		show(form);
		pageMenu();
		refresh();
	}

	/**
	 * menu of a blog page: comment it, and delete it or its photo when it is the user's
	 */
	public final void showBlogPage() {
		paged = COMMENTS;
		pageMenu().addItem("Comment", null);
		if (AppConfig.nickname.equals(currentTab.jid)) {
			commands.addItem("Delete", null);
			if (currentTab.hasImage) {
				commands.addItem("Delete Photo", null);
			}
		}
	}

	/**
	 * put one page of comments under the blog shown
	 */
	public final void showComments(int count, ContactList from,
			ContactList date, ContactList msg, int page) {
		Form form = currentTab.blogForm;
		for (int i = form.items.size - 1; i >= 0; i--) {
			if (form.items.elementAt(i) instanceof MessageItem) {
				form.items.removeAt(i);
			}
		}
		for (int i = 0; i < from.size; i++) {
			String[] lines = { (String) msg.elementAt(i) };
			form.add(new MessageItem(width - 20, "[" + from.elementAt(i) + " "
					+ date.elementAt(i) + "]: ", 0x4900c9, lines, 2, 0, textColor));
		}
		show(form);
		this.page = page;
		pages = (count + 9) / 10;
		showBlogPage();
		refresh();
	}

	// ///////////////// profiles and lists

	public final void showProfileData(int sex, int age, int town, int mariage,
			int skin, int purpose, int hair, int build, int job) {
		Form form = createForm("Dating Profile", false, false, AppConfig.formStyle);
		ageField = new InputField("Age:", width - 20, true, 3);
		ageField.setText("" + age);
		form.add(ageField);
		form.add(sexField = new SelectorItem(width - 20));
		form.add(locationField = new ChoiceItem(width - 20));
		form.add(marriageField = new RatingItem(width - 20));
		form.add(skinField = new ProgressItem(width - 20));
		form.add(purposeField = new LevelItem(width - 20));
		form.add(hairField = new SpinnerItem(width - 20));
		form.add(buildField = new NumberItem(width - 20));
		form.add(jobField = new StepItem(width - 20));
		int[] values = { sex, town, mariage, skin, purpose, hair, build, job };
		for (int i = 0; i < values.length; i++) {
			((SelectorItem) form.items.elementAt(i + 1)).setValue(values[i]);
		}
		show(form);
		commands.clear();
		commands.setOkLabel("OK");
		commands.setCancelLabel("Back");
		refresh();
	}

	public final void showUserList(String title, ContactList jids, IntList sex,
			ContactList status, int perPage, int pageCount) {
		userTitle = title;
		userJids = jids;
		userSex = sex;
		userStatus = status;
		this.perPage = perPage;
		paged = USERS;
		page = 1;
		pages = Math.min(pageCount, (jids.size + perPage - 1) / perPage);
	}

	/**
	 * show the page of the user list; firing a user opens the profile
	 */
	public final void refreshUserList() {
		Form form = createForm(userTitle + " " + page + "/" + Math.max(pages, 1),
				false, true, AppConfig.formStyle);
		for (int i = (page - 1) * perPage; i < Math.min(userJids.size, page * perPage); i++) {
			Jid jid = (Jid) userJids.elementAt(i);
			nameMap.put(jid.name, jid.bareJid);
			form.add(new ContactItem(jid.name, (String) userStatus.elementAt(i),
					null, sexColor(userSex.get(i)), null, width - 20));
		}
		show(form);
		pageMenu();
		refresh();
	}

	public final void applyThemes(ContactList themes) {
		Form form = createForm("Events", false, true, AppConfig.formStyle);
		for (int i = 0; i < themes.size; i++) {
			ThemeEntry theme = (ThemeEntry) themes.elementAt(i);
			TextItem item = new TextItem(theme.title + "\n" + theme.description,
					null, width - 20, width - 20, null, null, 0);
			item.color = theme.textColor;
			item.background = theme.backgroundColor;
			form.add(item);
		}
		show(form);
		commands.clear();
		commands.setCancelLabel("Back");
		refresh();
	}

	// ///////////////// painting and keys

	protected void paint(Graphics g) {
		Form form = (currentForm != null) ? currentForm : currentTab.form;
		form.paint(g, 0, 0, getHeight() - commands.getHeight());
		if (currentForm == null) {
			// left and right go to the other tabs
			g.setColor(0xffffff);
			g.setFont(Font.getDefaultFont());
			g.drawString("<", 2, 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(">", width - 2, 1, Graphics.TOP | Graphics.RIGHT);
		}
		commands.paint(g, width, getHeight());
	}

	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (currentForm == null && !commands.open) {
			// the tab's menu as it is now (a room may have made the user moderator)
			menu();
		}
		if (commands.keyPressed(keyCode, action)) {
			return;
		}
		Form form = (currentForm != null) ? currentForm : currentTab.form;
		FormItem item = form.focused();
		if (action == FIRE && item != null) {
			fire(item);
		} else if (!form.keyPressed(action) && currentForm == null
				&& (action == LEFT || action == RIGHT)) {
			select(tabs[(currentTab.index + tabs.length + (action == LEFT ? -1 : 1))
					% tabs.length]);
		}
		refresh();
	}

	/**
	 * the fire key on an item: its action, a user's profile, or editing a field
	 */
	private void fire(FormItem item) {
		if (item.action != null) {
			item.action.execute();
		} else if (item instanceof ContactItem) {
			currentTab.jid = ((ContactItem) item).name;
			ChatClient.getInstance().requestProfile(currentTab.jid);
		} else if (item instanceof InputField && ((InputField) item).editable) {
			editing = (InputField) item;
			prompt(editing.label, new String[] { editing.label },
					new String[] { editing.getText() }, editing.maxLength);
		}
	}

	/**
	 * @return the name of the contact focused on the contact tab, or the user the tab shows
	 */
	private String selectedUser() {
		if (currentForm == null) {
			FormItem item = currentTab.form.focused();
			return (item instanceof ContactItem) ? ((ContactItem) item).name : null;
		}
		return currentTab.jid;
	}

	// ///////////////// commands

	/**
	 * soft keys and menu entries of this screen and of the alerts it listens to
	 */
	public final void onDialogResult(DialogListener dialog, String command) {
		ChatClient client = ChatClient.getInstance();
		if (dialog instanceof MessageDialog) {
			// the connection was lost before the login finished
			Buzzme.show(Buzzme.login);
			return;
		}
		if (dialog instanceof InfoAlert) {
			// a subscription request: its first line starts with the name of who asks
			InfoAlert alert = (InfoAlert) dialog;
			String text = ((TextItem) alert.content.items.elementAt(0)).text;
			String nick = text.substring(0, text.indexOf(' '));
			if ("Accept".equals(command)) {
				client.approveContact(nick);
			} else {
				client.rejectContact(nick);
			}
			pendingRequests.remove(alert);
			if (pendingRequests.size == 0) {
				pendingRequests = null;
			}
			showAlerts();
			return;
		}
		for (int i = 0; i < PROMPTS.length; i++) {
			if (PROMPTS[i][0].equals(command)) {
				String[] labels = new String[PROMPTS[i].length - 1];
				String[] values = new String[labels.length];
				for (int k = 0; k < labels.length; k++) {
					labels[k] = PROMPTS[i][k + 1];
					values[k] = "";
				}
				// a conversation's messages go to the tab's user or room
				lastChat = currentTab.chat;
				prompt(command, labels, values, 500);
				return;
			}
		}
		String user = selectedUser();
		if ("Back".equals(command)) {
			select(currentTab);
		} else if ("OK".equals(command) && currentForm.title.equals("My Profile")) {
			client.uploadProfile(hobbyField.getText(), realnameField.getText(),
					aboutField.getText(), "" + birthdateField.getDate().getTime(),
					marriageField.getValue(), locationField.getValue(), skinField
							.getValue(), buildField.getValue(), hairField.getValue(),
					number(heightField.getText()), jobField.getValue(), sexField
							.getValue(), purposeField.getValue(), null);
			select(currentTab);
		} else if ("OK".equals(command)) {
			client.updateDatingProfile(number(ageField.getText()), skinField
					.getValue(), purposeField.getValue(), buildField.getValue(),
					jobField.getValue(), marriageField.getValue(), sexField
							.getValue(), locationField.getValue());
			select(currentTab);
		} else if ("Chat".equals(command) && user != null) {
			showDialog(new Jid(user + '@' + ChatClient.host), false);
		} else if ("Remove".equals(command) && user != null
				&& !user.equals(AppConfig.nickname)) {
			client.removeContact(user);
			tabs[0].form.items.remove(contact(user));
			tabs[0].form.selected = 0;
		} else if ("Add to Contact".equals(command)) {
			client.addContactEntry(user, "");
		} else if ("Blog".equals(command)) {
			client.requestBlogList(user, 1);
		} else if ("Photo".equals(command)) {
			client.requestPhotoList(user, 1);
		} else if ("Search Rooms".equals(command)) {
			client.searchRooms();
		} else if ("Banned".equals(command)) {
			client.listBannedUsers(currentTab.chat.bareJid);
		} else if ("Delete".equals(command) && currentForm == currentTab.blogForm) {
			client.deleteBlog(currentTab.photoId);
		} else if ("Delete".equals(command)) {
			client.deletePhoto(currentTab.photoId);
		} else if ("Delete Photo".equals(command)) {
			client.deleteBlogPhoto(currentTab.photoId);
		} else if ("Set Default".equals(command)) {
			client.setDefaultPhoto(currentTab.photoId);
		} else if ("Next".equals(command) || "Previous".equals(command)) {
			int next = page + ("Next".equals(command) ? 1 : -1);
			if (paged == PHOTOS) {
				client.requestPhotoList(currentTab.jid, next);
			} else if (paged == BLOGS) {
				client.requestBlogList(currentTab.jid, next);
			} else if (paged == COMMENTS) {
				client.requestBlogComments(currentTab.photoId, next);
			} else {
				page = next;
				refreshUserList();
			}
		} else if ("My Profile".equals(command)) {
			client.requestOwnProfile();
		} else if ("Dating Profile".equals(command)) {
			client.loadDatingProfile();
		} else if ("Dating Search".equals(command)) {
			client.searchDating();
		} else if ("Top Users".equals(command)) {
			client.searchTopUsers();
		} else if ("New Members".equals(command)) {
			client.loadNewMembers();
		} else if ("Popular".equals(command)) {
			client.loadPopularUsers();
		} else if ("Online".equals(command)) {
			contactForm.items = new ContactList();
			contactForm.selected = 0;
			select(tabs[2]);
			client.requestOnlineList();
		} else if ("Points".equals(command)) {
			client.requestPoints();
		} else if ("Events".equals(command)) {
			client.waitForEvents();
		} else if ("My Photos".equals(command)) {
			client.requestPhotoList(AppConfig.nickname, 1);
		} else if ("My Blog".equals(command)) {
			client.requestBlogList(AppConfig.nickname, 1);
		} else if ("Logout".equals(command)) {
			client.logout();
			Buzzme.show(Buzzme.login);
		}
	}

	/**
	 * OK or Cancel of a prompt: do what its title names with the texts given
	 */
	public final void commandAction(Command command, Displayable displayable) {
		javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) displayable;
		InputField field = editing;
		editing = null;
		Buzzme.show(this);
		if (command.getCommandType() != Command.OK) {
			return;
		}
		String[] v = new String[form.size()];
		for (int i = 0; i < v.length; i++) {
			v[i] = ((TextField) form.get(i)).getString();
		}
		String title = form.getTitle();
		ChatClient client = ChatClient.getInstance();
		Tab tab = currentTab;
		if (field != null) {
			field.setText(v[0]);
		} else if ("Send".equals(title)) {
			client.sendMessage(lastChat.bareJid, lastChat.room ? "groupchat"
					: "chat", v[0], "color:#000000");
		} else if ("Password".equals(title)) {
			client.joinRoom(lastChat.name, v[0]);
		} else if ("Subject".equals(title)) {
			client.setRoomSubject(lastChat.bareJid, v[0]);
		} else if ("Kick".equals(title)) {
			client.kickFromRoom(v[0], v[1], lastChat.name);
		} else if ("Ban".equals(title)) {
			client.banFromRoom(v[0], v[1], lastChat.name);
		} else if ("Configure".equals(title)) {
			client.configureRoom(lastChat.bareJid, number(v[0]), number(v[1]), v[2]);
		} else if ("Create Room".equals(title)) {
			client.createRoom(v[0]);
		} else if ("Add Contact".equals(title)) {
			client.addContactEntry(v[0], v[1]);
		} else if ("Status".equals(title)) {
			client.setContactStatus(v[0]);
		} else if ("Invite".equals(title)) {
			client.inviteUser(v[0], v[1]);
		} else if ("Rate".equals(title)) {
			client.ratePhoto(tab.photoId, number(v[0]));
		} else if ("Edit".equals(title)) {
			client.editPhoto(tab.photoId, v[0], v[1]);
		} else if ("Comment".equals(title)) {
			client.commentBlog(tab.photoId, v[0]);
		} else {
			// Upload Photo and Write Blog: the image file is read whole
			byte[] image = null;
			Image decoded = null;
			try {
				if (v[2].length() > 0) {
					image = readFile(v[2]);
					decoded = Image.createImage(image, 0, image.length);
				}
			} catch (Exception ex) {
				showAlert("Error", "Could not read " + v[2] + ": " + ex.getMessage());
				return;
			}
			if ("Upload Photo".equals(title) && image != null) {
				client.uploadPhoto(v[0], v[1], image, 0, 0, decoded.getWidth(),
						decoded.getHeight());
			} else if ("Write Blog".equals(title)) {
				client.uploadBlog(v[0], v[1], new Date().getTime(), image, 0, 0,
						(decoded == null) ? 0 : decoded.getWidth(),
						(decoded == null) ? 0 : decoded.getHeight());
			}
		}
		refresh();
	}

	/**
	 * @return the bytes of the file at the file:/// URL
	 */
	private static byte[] readFile(String url) throws IOException {
		FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
		try {
			byte[] data = new byte[(int) file.fileSize()];
			DataInputStream in = file.openDataInputStream();
			in.readFully(data);
			in.close();
			return data;
		} finally {
			file.close();
		}
	}
}
