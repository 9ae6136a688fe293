package unnamed;

/**
 * build code of a profile
 */
public final class NumberItem extends SelectorItem {
	public NumberItem(int width) {
		super("Body:", width);
	}
}
