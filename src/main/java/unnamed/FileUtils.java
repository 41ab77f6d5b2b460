package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * The whole file as UTF-8 text, or null when it cannot be read.
	 */
	public static String readFile(String dir, String name) {
		try {
			return readString(new FileInputStream(new File(dir, name)));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The rest of the stream as UTF-8 text, or null when it cannot be read. The stream is closed.
	 */
	static String readString(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Replaces the file's content with the text, as UTF-8. Returns false when it cannot be written.
	 */
	public static boolean writeFile(String dir, String name, String content) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name), false);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Copies assets/assetName to destDir/destName. Returns true when the whole file was copied.
	 */
	public static boolean copyAsset(Context context, String assetName, String destName, String destDir) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(new File(destDir, destName));
			copy(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * The app-private directory of that name; it may not exist yet.
	 */
	public static File getDirectory(Context context, String name) {
		return new File(context.getFilesDir(), name);
	}

	public static boolean isLollipopOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * True when permissions are requested at run time (Android 6.0 and later).
	 */
	public static boolean isMarshmallowOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
