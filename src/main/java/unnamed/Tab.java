package unnamed;

/**
 * tab of the ChatScreen: a fixed list (contacts, rooms, online) or one conversation
 */
public final class Tab {
	/**
	 * position in ChatScreen.tabs
	 */
	public int index;

	/**
	 * what the tab shows when no other form is put over it
	 */
	public Form form;

	/**
	 * the user or room of a conversation tab, null for the fixed tabs
	 */
	public Jid chat;

	/**
	 * true when the user moderates the room of this tab
	 */
	public boolean moderator;

	/**
	 * photo and blog page last shown on this tab
	 */
	public Form photoForm;

	public Form blogForm;

	/**
	 * name of the user whose photos, blog or profile the tab shows
	 */
	public String jid;

	/**
	 * id of the photo or blog shown
	 */
	public int photoId;

	/**
	 * true when the blog shown has an image
	 */
	public boolean hasImage;

	public Tab(int index, Form form, Jid chat) {
		this.index = index;
		this.form = form;
		this.chat = chat;
	}

	/**
	 * mark the user as moderator of this tab's room, when the occupant jid belongs to it
	 */
	public final void setModerator(Jid occupant, boolean moderator) {
		if (chat != null && chat.bareJid.equals(occupant.bareJid)) {
			this.moderator = moderator;
		}
	}
}
