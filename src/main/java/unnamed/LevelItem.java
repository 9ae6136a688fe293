package unnamed;

/**
 * purpose code of a profile
 */
public final class LevelItem extends SelectorItem {
	public LevelItem(int width) {
		super("Purpose:", width);
	}
}
