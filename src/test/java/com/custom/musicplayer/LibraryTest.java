/*
 * Checks the library screen through its tabs. Songs are listed by title, and two other tabs each
 * list three names. Opening a group shows its tracks, and play all queues exactly those tracks.
 * Editing a song's title and artist updates the library's Track object even when the song is not
 * in the queue. In a folder, each sort choice gives its own order. The screen is 800dp high, and
 * graphics are drawn natively.
 */
package com.custom.musicplayer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.PlaybackManager;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's tabs, a group's tracks, play all and sort. */
@Config(qualifiers = "h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest extends AppTest {
    @Test
    public void tabsOpenAGroupWhoseTracksPlayAll() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_all_songs);
        Ui.assertTexts(main, R.id.tv_song, "Blue Horizon", "City Lights", "Morning Light", "River Song", "Slow Rain");
        Ui.tab(main, 2);
        Ui.assertTexts(main, R.id.tv_name, "Downtown", "Open Sea", "Sunrise");
        Ui.tab(main, 1);
        Ui.assertTexts(main, R.id.tv_name, "Anna Reed", "Marco Vale", "The Night Owls");
        Ui.tap(main, R.id.layout_root, "Anna Reed", R.id.layout_img);
        Ui.assertTexts(main, R.id.tv_song, "Morning Light", "River Song");

        // Earlier service starts are cleared so the next started service read below is the one the
        // play button starts.
        shadowOf(main).clearStartedServices();
        click(main, R.id.fb_play);
        assertEquals(main.getPackageName() + ".action.PLAY", shadowOf(main).getNextStartedService().getAction());
        // The queue holds the group's two tracks, and the current song comes from that group.
        assertEquals(2, PlaybackManager.getInstance().getPlaylist().size());
        assertEquals("Anna Reed", PlaybackManager.getInstance().getCurrentSong().getArtist());
    }

    /** A song's new title and artist, once written to the media store, are the library's too (whatever the queue holds). */
    @Test
    public void editedSongKeepsItsNewTitleAndArtistInTheLibrary() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_all_songs);
        Ui.tab(main, 1);
        Ui.tap(main, R.id.layout_root, "Anna Reed", R.id.layout_img);
        click(main, R.id.fb_play);
        // Index 4 of all tracks is "Slow Rain". The queue holds only Anna Reed's two songs, so the
        // edited song lies outside it.
        Track song = main.appManager.getAllTracks().get(4);
        assertEquals("Slow Rain", song.getName());
        // The artist comes before the title in this call, as the two assertions after it show.
        assertTrue(main.appManager.updateTrackInfo(main, song.getId(), "Marco Vale", "Soft Rain"));
        // The same Track object fetched before the edit now reports the new values.
        assertEquals("Soft Rain", song.getName());
        assertEquals("Marco Vale", song.getArtist());
    }

    /** The folder holds every song; each sort choice orders it: title A-Z, Z-A, date oldest, newest first. */
    @Test
    public void sortChoicesOrderAFolder() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_all_songs);
        Ui.tab(main, 3);
        Ui.tap(main, R.id.layout_root, "Music", R.id.layout_img);
        String[][] orders = {
                {"Blue Horizon", "City Lights", "Morning Light", "River Song", "Slow Rain"},
                {"Slow Rain", "River Song", "Morning Light", "City Lights", "Blue Horizon"},
                {"Blue Horizon", "Slow Rain", "City Lights", "River Song", "Morning Light"},
                {"Morning Light", "River Song", "City Lights", "Slow Rain", "Blue Horizon"}};
        String[] choices = main.getResources().getStringArray(R.array.list_sort);
        // The choices are applied from last to first, so title A-Z comes last. Its order matches
        // how the folder first shows, so it passes only if the earlier sorts were undone.
        for (int i = orders.length - 1; i >= 0; i--) {
            click(main, R.id.fb_sortby);
            Ui.choose(choices[i]);
            Ui.assertTexts(main, R.id.tv_song, orders[i]);
        }
    }
}
