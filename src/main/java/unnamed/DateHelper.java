/*
 * Formats and parses dates by pattern in the US locale. Each call builds a new SimpleDateFormat,
 * so calls share no formatter state.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date parse(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
