package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/**
 * No Roboto font files ship with the app, so the system faces stand in.
 */
public class Fonts {

	/**
	 * typeface is an android:typeface value: 1 sans, 2 serif, 3 monospace; anything else gives the
	 * default face.
	 */
	public static Typeface getTypeface(Context context, int typeface) {
		switch (typeface) {
			case 1:
				return Typeface.SANS_SERIF;
			case 2:
				return Typeface.SERIF;
			case 3:
				return Typeface.MONOSPACE;
			default:
				return Typeface.DEFAULT;
		}
	}

	/**
	 * The default face in the android:textStyle style (normal, bold, italic, bold|italic); family
	 * and weight have no face of their own.
	 */
	public static Typeface getTypeface(Context context, int fontFamily, int textWeight, int textStyle) {
		return Typeface.defaultFromStyle(textStyle);
	}
}
