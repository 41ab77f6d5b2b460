/*
 * Two callbacks that report whether a load failed or succeeded.
 */
package unnamed;

public interface CropLoadListener {
	void onLoadError();

	void onLoadSuccess();
}
