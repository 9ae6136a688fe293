package unnamed;

/**
 * hair code of a profile
 */
public final class SpinnerItem extends SelectorItem {
	public SpinnerItem(int width) {
		super("Hair:", width);
	}
}
