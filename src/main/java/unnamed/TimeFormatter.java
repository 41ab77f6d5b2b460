package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

public class TimeFormatter {

	/**
	 * Relative text such as "5 minutes ago" for a time that many seconds before now; a negative
	 * value gives a time in the future ("in 5 minutes").
	 */
	public static String format(Context context, long secondsAgo) {
		long now = System.currentTimeMillis();
		return DateUtils.getRelativeTimeSpanString(now - secondsAgo * 1000, now,
				DateUtils.SECOND_IN_MILLIS).toString();
	}
}
