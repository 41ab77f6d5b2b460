/*
 * Static helpers that read device and package state: connectivity, external storage, version name
 * and signing hash. Each reads from the system on every call and keeps no state.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;

import java.security.MessageDigest;

public class Network {

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no active network, so the result is false rather
		// than an exception.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The app's versionName, or null when the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The Base64 SHA-1 hash of the app's first signing certificate, or null when it cannot be read.
	 */
	public static String getSignatureHash(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Only the first signature is hashed. The digest name "SHA" selects SHA-1.
			Signature signature = info.signatures[0];
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature.toByteArray());
			// NO_WRAP keeps the Base64 text on one line with no trailing newline.
			return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
