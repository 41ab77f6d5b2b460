/*
 * Callbacks for a click, a long click and a check-state change on one Track.
 */
package unnamed;

import android.view.View;

public interface SongActionListener {
	public void onSongClick(View v, Track item);
    public void onSongLongClick(Track item);
    public void onSongChecked(Track item, boolean isChecked);
}
