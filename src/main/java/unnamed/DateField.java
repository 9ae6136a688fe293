package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * InputField holding a date as yyyy-mm-dd (GMT)
 */
public final class DateField extends InputField {
	/**
	 * @param mode
	 *            kind of date shown; 0, the day, is the only one
	 */
	public DateField(String label, int width, int mode) {
		super(label, width, true, 10);
	}

	public final void setDate(Date date) {
		setText(format(date.getTime()));
	}

	/**
	 * @return the date of the text; a text that is no date gives the epoch
	 */
	public final Date getDate() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(new Date(0));
		try {
			String text = getText();
			int dash = text.indexOf('-');
			int dash2 = text.indexOf('-', dash + 1);
			calendar.set(Calendar.YEAR, Integer.parseInt(text.substring(0, dash)));
			calendar.set(Calendar.MONTH,
					Integer.parseInt(text.substring(dash + 1, dash2)) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text
					.substring(dash2 + 1)));
		} catch (Exception ex) {
			calendar.setTime(new Date(0));
		}
		return calendar.getTime();
	}

	/**
	 * @return yyyy-mm-dd of the time in milliseconds
	 */
	private static String format(long time) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(new Date(time));
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return calendar.get(Calendar.YEAR) + (month < 10 ? "-0" : "-") + month
				+ (day < 10 ? "-0" : "-") + day;
	}
}
