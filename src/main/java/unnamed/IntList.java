/*
 * Growable int array: add grows it by the fixed increment when full, and get reads an index below
 * size.
 */
package unnamed;

/**
 * growable list of ints
 */
public final class IntList {
	public int size;

	private int[] values;

	private final int increment;

	public IntList(int initial, int increment) {
		this.values = new int[initial];
		this.increment = increment;
	}

	public final void add(int value) {
		if (size == values.length) {
			// E.g. initial 4, increment 8: the fifth add grows the array to 12.
			int[] grown = new int[size + increment];
			System.arraycopy(values, 0, grown, 0, size);
			values = grown;
		}
		values[size++] = value;
	}

	public final int get(int index) {
		return values[index];
	}
}
