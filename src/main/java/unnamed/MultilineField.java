package unnamed;

/**
 * InputField with a box of several lines
 */
public final class MultilineField extends InputField {
	public MultilineField(String label, int width, int lines, int maxLength) {
		super(label, width, true, maxLength);
		this.lines = lines;
	}
}
