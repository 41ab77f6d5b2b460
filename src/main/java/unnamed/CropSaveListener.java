/*
 * Two callbacks that report a failed save, or a successful one with its Uri.
 */
package unnamed;

import android.net.Uri;

public interface CropSaveListener {
	void onSaveError();

	void onSaveSuccess(Uri uri);
}
