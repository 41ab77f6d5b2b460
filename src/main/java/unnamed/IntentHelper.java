package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentHelper {

	public static void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens a mail app with the address, subject and body filled in.
	 */
	public static void sendEmail(Activity activity, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(intent);
	}
}
