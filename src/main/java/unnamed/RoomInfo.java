package unnamed;

/**
 * room of a room search
 */
public final class RoomInfo {
	public String name;

	public String owner;

	public boolean passwordProtected;

	public boolean member;

	/**
	 * subject, or null
	 */
	public String topic;
}
