package unnamed;

/**
 * settings of the running client
 */
public final class AppConfig {
	/**
	 * login name (lower case) and password, from the login form
	 */
	public static String nickname;

	public static String password;

	/**
	 * photo limits, from the welcome info
	 */
	public static int maxPhoto = 5;

	public static int maxPhotoBlog = 1;

	/**
	 * colours of a form: title bar, background, focus
	 */
	public static int[] formStyle = { 0x3a6ea5, 0xeef3fa, 0xc8daf0 };

	public static int[] blogStyle = { 0x4900c9, 0xf6f0ff, 0xe0d0ff };

	/**
	 * entries a page of a user list shows, and the most pages it keeps
	 */
	public static int resultsPerPage = 5;

	public static int pageCount = 10;

	public static int maxResults = 10;
}
