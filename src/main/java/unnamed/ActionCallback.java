package unnamed;

/**
 * Called once when an asynchronous library or dialog action has finished.
 */
public interface ActionCallback {
	void onComplete();
}
