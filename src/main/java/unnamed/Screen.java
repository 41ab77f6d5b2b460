package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

public class Screen {

	/**
	 * The display's width and height in pixels.
	 */
	public static int[] getSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}
}
