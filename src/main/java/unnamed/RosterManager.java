package unnamed;

import java.util.Hashtable;

/**
 * occupants of the rooms the user is in
 */
public final class RosterManager {
	/**
	 * room bare jid -> OccupantInfo
	 */
	public Hashtable occupants = new Hashtable();

	/**
	 * the occupant nick left the room
	 */
	public final void update(String room, String nick) {
		OccupantInfo info = (OccupantInfo) occupants.get(room);
		if (info != null) {
			info.owners.remove(nick);
		}
	}
}
