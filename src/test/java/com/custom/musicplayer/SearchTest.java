/*
 * Opens the search in the main screen's action bar, types three queries and checks the song rows
 * each one shows. It then taps a result, which must start the PLAY service with the matches as the
 * new queue. The tests run on an 800dp-tall screen with native graphics.
 */
package com.custom.musicplayer;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.PlaybackManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The action-bar search lists the songs whose title or artist matches; a tap plays one. */
@Config(qualifiers = "h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest extends AppTest {
    @Test
    public void searchListsMatchesAndATapPlays() throws Exception {
        SmartMainActivity main = openMain();
        click(main.searchView.findViewById(android.support.v7.appcompat.R.id.search_button));
        type(main, "light");
        // "light" matches two titles.
        Ui.assertTexts(main, R.id.tv_song, "City Lights", "Morning Light");
        type(main, "zzz");
        // No names given: the list must be empty, and the no-result label must show.
        Ui.assertTexts(main, R.id.tv_song);
        assertEquals(View.VISIBLE, Ui.find(main, R.id.tv_no_result, main.getString(R.string.lbl_no_result)).getVisibility());
        // "OWLS" is in no title, so both songs are found by artist, with case ignored.
        type(main, "OWLS");
        Ui.assertTexts(main, R.id.tv_song, "City Lights", "Slow Rain");

        Ui.tap(main, R.id.layout_root, "Slow Rain", R.id.layout_root);
        Device.waitFor(() -> shadowOf(main).peekNextStartedService() != null);
        assertEquals(main.getPackageName() + ".action.PLAY", shadowOf(main).getNextStartedService().getAction());
        assertEquals("Slow Rain", PlaybackManager.getInstance().getCurrentSong().getName());
        // The queue holds only the two search results.
        assertEquals(2, PlaybackManager.getInstance().getPlaylist().size());
    }

    private static void type(SmartMainActivity main, String text) {
        // Writes straight into the search field, then lets waitFor run before the rows are read.
        main.searchEditText.setText(text);
        Device.waitFor(() -> true);
    }
}
