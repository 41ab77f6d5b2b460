package unnamed;

/**
 * Callbacks of the action-bar search view that the base activity wires up in setupSearch.
 */
public interface SearchListener {
	/**
	 * The query was submitted.
	 */
	void onQuerySubmitted(String query);

	/**
	 * The query text changed.
	 */
	void onQueryChanged(String query);

	void onSearchOpened();

	void onSearchClosed();
}
