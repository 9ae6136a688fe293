package unnamed;

/**
 * skin code of a profile
 */
public final class ProgressItem extends SelectorItem {
	public ProgressItem(int width) {
		super("Skin:", width);
	}
}
