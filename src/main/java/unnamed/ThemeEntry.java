package unnamed;

/**
 * event, shown in its own colours
 */
public final class ThemeEntry {
	public String title;

	public String description;

	public int backgroundColor;

	public int textColor;
}
