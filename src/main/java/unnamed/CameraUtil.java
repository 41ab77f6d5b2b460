package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraUtil {

	/**
	 * True when the device has any camera.
	 */
	public static boolean isAvailable(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * The id of the first front-facing camera, or -1 when there is none.
	 */
	public static int findFrontCameraId() {
		return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * The id of the first back-facing camera, or -1 when there is none.
	 */
	public static int findBackCameraId() {
		return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	private static int findCameraId(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	public static boolean hasFlash(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/**
	 * A new, not yet created, file for a picture (type 1) in dir, which is made when missing.
	 * Returns null for other types or when the directory cannot be made.
	 */
	public static File getOutputMediaFile(int type, String dir) {
		if (type != 1) {
			return null;
		}
		File mediaDir = new File(dir);
		if (!mediaDir.exists() && !mediaDir.mkdirs()) {
			return null;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return new File(mediaDir, "IMG_" + timeStamp + ".jpg");
	}
}
