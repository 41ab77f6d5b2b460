package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Decodes the stream scaled down by a power of two towards reqWidth x reqHeight. Returns null
	 * when it cannot be read or decoded. The caller closes the stream.
	 */
	public static Bitmap decodeStream(InputStream is, int reqWidth, int reqHeight) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtils.copy(is, out);
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			applySampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sets inSampleSize from the outWidth and outHeight of a bounds-only decode.
	 */
	public static void applySampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		// A size of 0 (an unmeasured view) counts as 1 pixel, so the loop below ends.
		reqHeight = Math.max(1, reqHeight);
		reqWidth = Math.max(1, reqWidth);
		int inSampleSize = 1;
		int halfHeight = height / 2;
		int halfWidth = width / 2;
		while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * A copy turned 90 degrees clockwise, matching the portrait camera preview.
	 */
	public static Bitmap rotate(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
