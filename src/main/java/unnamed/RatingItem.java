package unnamed;

/**
 * marriage status code of a profile
 */
public final class RatingItem extends SelectorItem {
	public RatingItem(int width) {
		super("Status:", width);
	}
}
