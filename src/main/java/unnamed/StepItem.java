package unnamed;

/**
 * job code of a profile
 */
public final class StepItem extends SelectorItem {
	public StepItem(int width) {
		super("Job:", width);
	}
}
