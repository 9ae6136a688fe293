package unnamed;

import java.util.Hashtable;

/**
 * occupants of one room and whether each one owns it
 */
public final class OccupantInfo {
	/**
	 * nick -> Boolean owner
	 */
	Hashtable owners = new Hashtable();

	/**
	 * @param roster
	 *            the RosterManager that keeps this room
	 */
	public OccupantInfo(RosterManager roster) {
	}

	public final void update(String nick, boolean owner) {
		owners.put(nick, owner ? Boolean.TRUE : Boolean.FALSE);
	}
}
