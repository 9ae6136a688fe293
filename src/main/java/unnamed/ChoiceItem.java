package unnamed;

/**
 * location code of a profile
 */
public final class ChoiceItem extends SelectorItem {
	public ChoiceItem(int width) {
		super("Location:", width);
	}
}
