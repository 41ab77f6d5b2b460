package unnamed;

import android.app.Activity;
import android.content.Intent;

public class ActivityTransition {

	/**
	 * Opens the intent with the given enter and exit animations; finishCurrent also closes the
	 * calling activity.
	 */
	public static void start(Activity activity, int enterAnim, int exitAnim, boolean finishCurrent, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(enterAnim, exitAnim);
		if (finishCurrent) {
			activity.finish();
		}
	}
}
