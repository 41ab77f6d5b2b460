package unnamed;

/**
 * The attribute set FontHelper reads. No resource declares Roboto attributes of its own, so the
 * framework's android:typeface, android:textStyle, android:fontFamily and android:textFontWeight
 * stand in (in ascending id order, as obtainStyledAttributes needs).
 */
public class RobotoAttrs {

	public static class Styleable {
		public static final int[] RobotoTextView = {
				android.R.attr.typeface,
				android.R.attr.textStyle,
				android.R.attr.fontFamily,
				android.R.attr.textFontWeight
		};
		public static final int RobotoTextView_typeface = 0;
		public static final int RobotoTextView_textStyle = 1;
		public static final int RobotoTextView_fontFamily = 2;
		public static final int RobotoTextView_textWeight = 3;
	}
}
