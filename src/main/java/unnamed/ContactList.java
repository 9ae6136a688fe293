package unnamed;

/**
 * growable list of objects (contacts, alerts, form items, texts)
 */
public final class ContactList {
	/**
	 * number of entries
	 */
	public int size;

	private Object[] entries = new Object[10];

	public final void add(Object entry) {
		if (size == entries.length) {
			Object[] grown = new Object[size * 2];
			System.arraycopy(entries, 0, grown, 0, size);
			entries = grown;
		}
		entries[size++] = entry;
	}

	public final Object elementAt(int index) {
		return entries[index];
	}

	public final int indexOf(Object entry) {
		for (int i = 0; i < size; i++) {
			if (entries[i].equals(entry)) {
				return i;
			}
		}
		return -1;
	}

	public final boolean contains(Object entry) {
		return indexOf(entry) >= 0;
	}

	/**
	 * remove the first entry equal to the given one, if any
	 */
	public final void remove(Object entry) {
		int index = indexOf(entry);
		if (index >= 0) {
			removeAt(index);
		}
	}

	public final void removeAt(int index) {
		System.arraycopy(entries, index + 1, entries, index, size - index - 1);
		entries[--size] = null;
	}
}
