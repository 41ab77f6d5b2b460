/*
 * Tests favourites, history and playlists through the main screen. The Ui helpers tap rows, choose
 * menu items and drag rows, and the screen's rows are checked after each step. Several tests end
 * by reading the kept data back through reload. It waits until the background executor has been
 * idle, then has the library load again, so the assertions see what the app stored. Favourites are
 * read as track list 1 in that library, and playlists through getPlaylists. The private helpers
 * read a row's heart glyph, render a drawable to a fixed-size bitmap for comparison, fill the name
 * dialog, and add songs to a playlist through each row's menu.
 */
package com.custom.musicplayer;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.MusicLibrary;
import unnamed.PlaybackManager;
import unnamed.Playlist;
import unnamed.TaskExecutor;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, history and playlists. */
@Config(qualifiers = "h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest extends AppTest {

    /** Hearts add songs that every page follows; a drag reorders them, a heart removes one; both are kept. */
    @Test
    public void heartsFillFavouritesWhoseOrderIsKept() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_all_songs);
        // The heart icon is an HTML entity in a string resource, so it is decoded once here to
        // compare with the text a row's favourite view shows.
        String heart = Html.fromHtml(main.getString(R.string.icon_heart)).toString();
        for (String song : new String[]{"City Lights", "Slow Rain", "Blue Horizon"}) {
            Ui.tap(main, R.id.layout_root, song, R.id.img_favorite);
            // The result of this wait is not checked here. The assertion on the next line fails if
            // the heart never appeared.
            Device.waitFor(() -> heart.equals(glyph(main, song)));
            assertEquals(heart, glyph(main, song));
        }
        back(main);
        click(main, R.id.layout_all_favorite);
        // Favourites are listed newest first: added as City Lights, Slow Rain, Blue Horizon, they
        // show in reverse.
        Ui.assertTexts(main, R.id.tv_song, "Blue Horizon", "Slow Rain", "City Lights");
        // Dragging the top row onto the last row's place moves it to the end: Slow Rain, City
        // Lights, Blue Horizon.
        Ui.drag(main, "Blue Horizon", "City Lights");
        Ui.assertTexts(main, R.id.tv_song, "Slow Rain", "City Lights", "Blue Horizon");
        Ui.tap(main, R.id.layout_root, "Slow Rain", R.id.img_favorite);
        Ui.assertTexts(main, R.id.tv_song, "City Lights", "Blue Horizon");
        back(main);
        // Three hearts minus the one just removed leave the count at 2 on the home tile.
        Ui.assertTexts(main, R.id.tv_number_favorite, "2 songs");
        assertEquals("[City Lights, Blue Horizon]", names(reload(main).getTrackList(1)));
    }

    /** Favourites keep the 50 newest: the oldest one, pushed out by a 51st, loses its heart on the songs page too. */
    @Test
    public void favouritePushedOutLosesItsHeart() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_all_songs);
        String heart = Html.fromHtml(main.getString(R.string.icon_heart)).toString();
        Ui.tap(main, R.id.layout_root, "City Lights", R.id.img_favorite);
        assertTrue(Device.waitFor(() -> heart.equals(glyph(main, "City Lights"))));
        // Adds fifty more favourites with ids 101 to 150. That makes 51 in all with City Lights,
        // so with a limit of fifty the first one must drop out.
        for (int i = 1; i <= 50; i++) {
            long id = 100 + i;
            boolean[] saved = {false};
            // The one-element array lets the lambda mark the callback as run. Each add is awaited
            // before the next, so the order of adds is fixed.
            main.addToFavorite(new Track(id, "Song " + i, new Date(), Device.DURATION, "Ana Lee", "/music/" + i + ".mp3"),
                    () -> saved[0] = true);
            assertTrue(Device.waitFor(() -> saved[0]));
            assertTrue(main.appManager.containsTrack(1, id));
        }
        // The list is full at fifty after 51 adds, which leaves City Lights as the one removed.
        assertEquals(50, main.appManager.getTrackList(1).size());
        back(main);
        click(main, R.id.layout_all_songs);
        // The songs page is reopened so its rows are built again, and City Lights must no longer
        // show the heart.
        assertTrue(Device.waitFor(() -> !heart.equals(glyph(main, "City Lights"))));
    }

    /** A favourite removed, then another added from the recently played tab: it is listed first, as kept, and drags move the song dragged. */
    @Test
    public void favouriteAddedAfterARemovalIsListedFirstAndDrags() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_all_songs);
        // Playing Morning Light puts it on the recently played tab, from which it is made a
        // favourite below.
        Ui.tap(main, R.id.layout_root, "Morning Light", R.id.layout_root);
        serveWhenStarted();
        String heart = Html.fromHtml(main.getString(R.string.icon_heart)).toString();
        for (String song : new String[]{"City Lights", "Slow Rain", "Blue Horizon"}) {
            Ui.tap(main, R.id.layout_root, song, R.id.img_favorite);
            Device.waitFor(() -> heart.equals(glyph(main, song)));
        }
        back(main);
        click(main, R.id.layout_all_favorite);
        Ui.assertTexts(main, R.id.tv_song, "Blue Horizon", "Slow Rain", "City Lights");
        Ui.tap(main, R.id.layout_root, "Slow Rain", R.id.img_favorite);
        Ui.assertTexts(main, R.id.tv_song, "Blue Horizon", "City Lights");
        // Tab 1 is the recently played list, and tab 0 the favourites.
        Ui.tab(main, 1);
        Ui.tap(main, R.id.layout_root, "Morning Light", R.id.img_favorite);
        Ui.tab(main, 0);
        // The song added after the removal goes to the top, ahead of the two already kept.
        Ui.assertTexts(main, R.id.tv_song, "Morning Light", "Blue Horizon", "City Lights");
        // Dragging the last row onto the first row's place moves that song, City Lights, to the
        // top and shifts the others down.
        Ui.drag(main, "City Lights", "Morning Light");
        Ui.assertTexts(main, R.id.tv_song, "City Lights", "Morning Light", "Blue Horizon");
        assertEquals("[City Lights, Morning Light, Blue Horizon]", names(reload(main).getTrackList(1)));
    }

    /** A play made before the history page was opened is listed, and the next play (shuffled) joins it at the top. */
    @Test
    public void recentlyPlayedListsEachPlay() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_all_songs);
        Ui.tap(main, R.id.layout_root, "River Song", R.id.layout_root);
        serveWhenStarted();
        back(main);
        click(main, R.id.layout_all_favorite);
        Ui.tab(main, 1);
        Ui.assertTexts(main, R.id.tv_song, "River Song");
        click(main, R.id.btn_small_next);
        serveWhenStarted();
        String now = PlaybackManager.getInstance().getCurrentSong().getName();
        // The next song may be River Song again. In that case one row is expected, not a repeat,
        // and otherwise the new song is listed above River Song.
        Ui.assertTexts(main, R.id.tv_song, now.equals("River Song") ? new String[]{now} : new String[]{now, "River Song"});
        Ui.tab(main, 2);
        // Tab 2 carries the recently added title in the action bar.
        assertEquals(main.getString(R.string.title_recently_add), main.getSupportActionBar().getTitle());
    }

    /** A new playlist is named, gets songs from their menus, opens with them and plays them. */
    @Test
    public void newPlaylistGetsSongsAndPlays() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_all_playlist);
        click(main, R.id.btn_add_playlist);
        name("Road Trip");
        Ui.tap(main, R.id.layout_root, "Road Trip", R.id.img_menu);
        // Playing a playlist with no songs starts nothing and shows this toast instead.
        Ui.choose(main.getString(R.string.title_play_playlist));
        assertEquals(main.getString(R.string.info_nosong_playlist), ShadowToast.getTextOfLatestToast());
        back(main);
        click(main, R.id.layout_all_songs);
        addToPlaylist(main, "Road Trip", "Slow Rain", "City Lights");
        back(main);
        click(main, R.id.layout_all_playlist);
        Ui.tap(main, R.id.layout_root, "Road Trip", R.id.layout_root);
        // The playlist lists its songs in the order they were added.
        Ui.assertTexts(main, R.id.tv_song, "Slow Rain", "City Lights");
        back(main);
        // Clears earlier service starts so the next started service read below comes from playing
        // this playlist.
        shadowOf(main).clearStartedServices();
        Ui.tap(main, R.id.layout_root, "Road Trip", R.id.img_menu);
        Ui.choose(main.getString(R.string.title_play_playlist));
        assertEquals(main.getPackageName() + ".action.PLAY", shadowOf(main).getNextStartedService().getAction());
        // The queue takes the playlist's songs in its order.
        assertEquals("[Slow Rain, City Lights]", names(PlaybackManager.getInstance().getPlaylist()));
    }

    /** In an open playlist a drag reorders the songs and a menu removes one; both are kept. */
    @Test
    public void playlistOrderAndRemovalAreKept() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_all_songs);
        // The playlist named by title_playlist1 is expected to exist after the first run. After
        // reload, it is read as the first playlist.
        addToPlaylist(main, main.getString(R.string.title_playlist1), "Slow Rain", "City Lights", "Morning Light");
        back(main);
        click(main, R.id.layout_all_playlist);
        Ui.tap(main, R.id.layout_root, main.getString(R.string.title_playlist1), R.id.layout_root);
        // Dragging the first row onto the last row's place gives City Lights, Morning Light, Slow
        // Rain.
        Ui.drag(main, "Slow Rain", "Morning Light");
        Ui.assertTexts(main, R.id.tv_song, "City Lights", "Morning Light", "Slow Rain");
        Ui.tap(main, R.id.layout_root, "Morning Light", R.id.img_menu);
        Ui.choose(main.getString(R.string.title_delete));
        Ui.assertTexts(main, R.id.tv_song, "City Lights", "Slow Rain");
        assertEquals("[City Lights, Slow Rain]", names(reload(main).getPlaylists().get(0).getTracks()));
    }

    /** In an open playlist, songs removed and then one added from the player: it is listed, and a drag moves it. */
    @Test
    public void songAddedToAnOpenPlaylistAfterRemovalsIsListedAndDrags() throws Exception {
        SmartMainActivity main = openMain();
        String playlist = main.getString(R.string.title_playlist1);
        click(main, R.id.layout_all_songs);
        addToPlaylist(main, playlist, "Slow Rain", "City Lights", "Morning Light", "Blue Horizon");
        // River Song is played so the player screen opened below offers it for adding to the
        // playlist.
        Ui.tap(main, R.id.layout_root, "River Song", R.id.layout_root);
        serveWhenStarted();
        back(main);
        click(main, R.id.layout_all_playlist);
        Ui.tap(main, R.id.layout_root, playlist, R.id.layout_root);
        for (String song : new String[]{"Slow Rain", "City Lights"}) {
            Ui.tap(main, R.id.layout_root, song, R.id.img_menu);
            Ui.choose(main.getString(R.string.title_delete));
        }
        Ui.assertTexts(main, R.id.tv_song, "Morning Light", "Blue Horizon");
        // Frames follow the test's clock, as the player's turning disk would otherwise run it on.
        ShadowChoreographer.setPaused(true);
        click(main, R.id.layout_child_listen);
        SmartListenActivity player = next(main, SmartListenActivity.class);
        // The add-to-playlist icon appears later, so this waits for it before clicking.
        Device.waitFor(() -> player.findViewById(R.id.icon_add_playlist) != null);
        click(player, R.id.icon_add_playlist);
        Ui.choose(playlist);
        back(player);
        // The song added from the player goes to the end of the open playlist, after the two left
        // by the removals.
        Ui.assertTexts(main, R.id.tv_song, "Morning Light", "Blue Horizon", "River Song");
        // The added row fades in before a finger can take it.
        Device.waitFor(() -> Ui.find(main, R.id.layout_root, "River Song").getAlpha() == 1f);
        // Dragging the last row onto the first row's place moves River Song to the top.
        Ui.drag(main, "River Song", "Morning Light");
        Ui.assertTexts(main, R.id.tv_song, "River Song", "Morning Light", "Blue Horizon");
        assertEquals("[River Song, Morning Light, Blue Horizon]", names(reload(main).getPlaylists().get(0).getTracks()));
    }

    /** Rename changes the name; delete asks first, and only a yes removes the playlist, for good. */
    @Test
    public void renameAndConfirmedDelete() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_all_playlist);
        String first = main.getString(R.string.title_playlist1), second = main.getString(R.string.title_playlist2);
        Ui.tap(main, R.id.layout_root, first, R.id.img_menu);
        Ui.choose(main.getString(R.string.title_rename_playlist));
        name("Party");
        Ui.assertTexts(main, R.id.tv_playlist_name, "Party", second);
        // The renamed row's tile is drawn now, while the row is on screen. It is compared at the
        // end with the reloaded playlist's letter icon.
        Bitmap renamedTile = tile(Ui.find(main, R.id.layout_root, "Party").findViewById(R.id.img_playlist).getBackground());
        Ui.tap(main, R.id.layout_root, second, R.id.img_menu);
        Ui.choose(main.getString(R.string.title_delete_playlist));
        // The negative button cancels, so the list below must be unchanged.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
        Ui.assertTexts(main, R.id.tv_playlist_name, "Party", second);
        Ui.tap(main, R.id.layout_root, second, R.id.img_menu);
        Ui.choose(main.getString(R.string.title_delete_playlist));
        // The positive button confirms the delete.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        Ui.assertTexts(main, R.id.tv_playlist_name, "Party");
        List<Playlist> kept = reload(main).getPlaylists();
        assertEquals(1, kept.size());
        assertEquals("Party", kept.get(0).getName());
        assertTrue("the renamed row shows the letter tile of its new name", renamedTile.sameAs(tile(kept.get(0).getLetterIcon())));
    }

    private static Bitmap tile(Drawable tile) {
        // Both tiles are drawn at 48 by 48 with the same bounds, so sameAs compares them pixel for
        // pixel. Without setBounds, a drawable has no area to draw into.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        tile.setBounds(0, 0, 48, 48);
        tile.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String glyph(SmartMainActivity main, String song) {
        // Ui.find gives the row showing this song, and its favourite view is a text view whose
        // text is the heart glyph or another glyph.
        return ((TextView) Ui.find(main, R.id.layout_root, song).findViewById(R.id.img_favorite)).getText().toString();
    }

    /** Adds each song, through its row's menu, to the playlist. */
    private static void addToPlaylist(SmartMainActivity main, String playlist, String... songs) {
        // Each song takes three steps in turn: its menu, the add item, then the playlist's name in
        // the list that follows.
        for (String song : songs) {
            Ui.tap(main, R.id.layout_root, song, R.id.img_menu);
            Ui.choose(main.getString(R.string.title_add_to_playlist));
            Ui.choose(playlist);
        }
    }

    /** Types the name into the name dialog shown last and saves it. */
    private static void name(String name) {
        // The most recent dialog is taken to be the name dialog just opened, and button1 is its
        // positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_name)).setText(name);
        click(dialog.findViewById(android.R.id.button1));
    }

    /** The library as the next start reads it from what the app kept. */
    private static MusicLibrary reload(SmartMainActivity main) {
        // the lists are saved in the background, on a thread that may still be starting: the
        // pool is taken as done once it has been seen idle three times in a row
        ThreadPoolExecutor background = (ThreadPoolExecutor) TaskExecutor.getInstance().getExecutor();
        // The count goes up on each idle check and back to 0 whenever a task is active. For
        // example, the sequence idle, idle, busy, idle, idle, idle ends only at the last check,
        // with the count at 3.
        int[] idleChecks = {0};
        Device.waitFor(() -> (background.getActiveCount() == 0 ? ++idleChecks[0] : (idleChecks[0] = 0)) >= 3);
        // The library instance is released and fetched again, and then loadData fills it from the
        // app, so the returned library reflects what was stored.
        MusicLibrary.getInstance().release();
        MusicLibrary library = MusicLibrary.getInstance();
        library.loadData(main);
        return library;
    }

    private static String names(List<Track> tracks) {
        // List's toString gives the "[a, b]" form that the assertions compare against.
        List<String> names = new ArrayList<>();
        for (Track track : tracks) {
            names.add(track.getName());
        }
        return names.toString();
    }
}
