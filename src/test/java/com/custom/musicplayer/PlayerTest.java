/*
 * Checks the full player screen reached from the mini player. It covers the now-playing page with
 * its title, turning disk, favourite mark and add-to-playlist, and the queue page with tap and
 * drag. It also covers the shuffle and repeat toggles, the menu links, and the quote page.
 * openPlayer plays River Song and waits for the three pages, and page picks one of them by
 * fragment class. The last test works without the screen: it sets the repeat mode and playlist
 * itself and lets the main looper run to the end of the last song.
 */
package com.custom.musicplayer;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.custom.musicplayer.fragment.FragmentMusicListSongsMusi;
import com.custom.musicplayer.fragment.FragmentMusicListenMusicMusi;
import com.custom.musicplayer.fragment.FragmentMusicQuoteMusi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.MusicLibrary;
import unnamed.PlaybackManager;
import unnamed.Prefs;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full player, and its quote page. */
public class PlayerTest extends MusicAppTest {
    /** Plays River Song from the main screen, then opens the player from the mini player. */
    private SmartListenActivity openPlayer() throws Exception {
        SmartMainActivity main = openMainInOrder();
        playFromAllSongs(main, "River Song");
        click(main, R.id.layout_child_listen);
        SmartListenActivity player = next(main, SmartListenActivity.class);
        // Waits until all three pages exist and the third has its view, since tests read views
        // from any page; the result is not asserted, so a later lookup fails instead.
        Device.waitFor(() -> player.fragments != null && player.fragments.size() == 3 && player.fragments.get(2).getView() != null);
        return player;
    }

    private static <T extends Fragment> T page(SmartListenActivity player, Class<T> type) {
        // Returns the first fragment of the class, in page order; with no match the test fails
        // with the class's simple name.
        for (Fragment fragment : player.fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void playerShowsTheTurningDiskAndControlsPlayback() throws Exception {
        SmartListenActivity player = openPlayer();
        View nowPlaying = page(player, FragmentMusicListenMusicMusi.class).getView();
        assertEquals("River Song", player.getSupportActionBar().getTitle().toString());
        assertEquals("Song: River Song", ((TextView) nowPlaying.findViewById(R.id.tv_current_song)).getText().toString());
        // A non-null animation on the track image shows the disk is turning.
        assertTrue(Device.waitFor(() -> nowPlaying.findViewById(R.id.img_track).getAnimation() != null));
        // fb_play toggles: the first press pauses, the second plays River Song again.
        click(player, R.id.fb_play);
        serve();
        assertFalse(PlaybackManager.getInstance().isPlaying());
        click(player, R.id.fb_play);
        waitPlaying("River Song");
        click(player, R.id.btn_next);
        // Slow Rain follows River Song in this queue, and the action bar title must follow the
        // change.
        waitPlaying("Slow Rain");
        assertEquals("Slow Rain", player.getSupportActionBar().getTitle().toString());
        click(player, R.id.btn_prev);
        waitPlaying("River Song");
        SeekBar slider = (SeekBar) player.findViewById(R.id.seekBar1);
        // Seeking to 50 as the user must move the player at least halfway, and the slider must
        // then show 50 or more.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 50, true);
        serve();
        assertTrue(PlaybackManager.getInstance().getMediaPlayer().getCurrentPosition() >= Device.DURATION / 2);
        assertTrue(Device.waitFor(() -> slider.getProgress() >= 50));
    }

    @Test
    public void queuePageTapPlaysAndDragReorders() throws Exception {
        SmartListenActivity player = openPlayer();
        FragmentMusicListSongsMusi queue = page(player, FragmentMusicListSongsMusi.class);
        ((ViewPager) player.findViewById(R.id.pager)).setCurrentItem(0, false);
        // With the pager on the first page, Morning Light is tapped in the queue list and must
        // start.
        click(Ui.find(player, R.id.layout_root, "Morning Light"));
        waitPlaying("Morning Light");
        // A copy of the order before the drag, kept for comparison after it.
        ArrayList<Track> before = new ArrayList<>(queue.getTracks());
        // Drags the first track onto the third: for an order A, B, C the result must be B, C, A.
        Ui.drag(player, before.get(0).getName(), before.get(2).getName());
        // Compared by identity: the same Track object must now sit third, moved rather than
        // replaced.
        assertTrue(Device.waitFor(() -> queue.getTracks().get(2) == before.get(0)));
        assertEquals(before.get(1), queue.getTracks().get(0));
        // The rows on screen must show the new order too, not only the data.
        assertEquals(Arrays.asList(before.get(1).getName(), before.get(2).getName(), before.get(0).getName()),
                Ui.texts(player, R.id.tv_song).subList(0, 3));
    }

    @Test
    public void nowPlayingPageMarksFavouriteAndAddsToPlaylist() throws Exception {
        SmartListenActivity player = openPlayer();
        View nowPlaying = page(player, FragmentMusicListenMusicMusi.class).getView();
        long id = PlaybackManager.getInstance().getCurrentSong().getId();
        TextView heart = (TextView) nowPlaying.findViewById(R.id.icon_favorite);
        click(heart);
        // The marked state shows the icon_heart resource as HTML renders it.
        String full = Html.fromHtml(player.getString(R.string.icon_heart)).toString();
        assertTrue(Device.waitFor(() -> full.equals(heart.getText().toString())));
        // Once marked, playlist 1 of the library holds the song; the second tap must take it out
        // again.
        assertTrue(MusicLibrary.getInstance().containsTrack(1, id));
        click(heart);
        assertTrue(Device.waitFor(() -> !full.equals(heart.getText().toString())));
        assertFalse(MusicLibrary.getInstance().containsTrack(1, id));
        click(nowPlaying.findViewById(R.id.icon_add_playlist));
        // Picks the first playlist by name in the dialog; the song must then be in that playlist.
        Ui.choose(MusicLibrary.getInstance().getPlaylists().get(0).getName());
        assertTrue(MusicLibrary.getInstance().getPlaylists().get(0).containsTrack(id));
    }

    @Test
    public void shuffleAndRepeatAreKeptAndMenuOpensSleepTimerAndEqualizer() throws Exception {
        SmartListenActivity player = openPlayer();
        click(player, R.id.cb_shuffle);
        assertTrue(Prefs.isShuffle(player));
        // Each press of repeat stores the next mode, in turn 1, 2 and then 0, so the test ends
        // with repeat off.
        for (int mode : new int[]{1, 2, 0}) {
            click(player, R.id.cb_repeat);
            assertEquals(mode, Prefs.getRepeatMode(player));
        }
        shadowOf(player).clickMenuItem(R.id.action_sleep_mode);
        // Each menu item must start its own activity, checked by class name.
        assertEquals(SmartSleepModeActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        shadowOf(player).clickMenuItem(R.id.action_equalizer);
        assertEquals(SmartEqualizerActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    /** The quote page shows a quote in the chosen language, and a new one for each song. */
    @Test
    public void quotePageShowsAQuoteInTheChosenLanguageForEachSong() throws Exception {
        // The language is set before the player opens, so the quote page loads French from the
        // start.
        Prefs.setLanguage(RuntimeEnvironment.getApplication(), "FR");
        SmartListenActivity player = openPlayer();
        TextView quote = (TextView) page(player, FragmentMusicQuoteMusi.class).getView().findViewById(R.id.tv_info_quote);
        ((ViewPager) player.findViewById(R.id.pager)).setCurrentItem(2, false);
        // With the pager on the quote page, the quote must appear and come from the French set.
        assertTrue(Device.waitFor(() -> quote.getText().length() > 0));
        assertTrue(quotes("FR").contains(quote.getText().toString()));
        // Cleared, so the next check passes only if a quote is written again after the song
        // changes.
        quote.setText("");
        click(player, R.id.btn_next);
        waitPlaying("Slow Rain");
        assertTrue(Device.waitFor(() -> quotes("FR").contains(quote.getText().toString())));
    }

    /** At the end of the queue, repeat off stops, repeat one plays the song again, repeat all starts over. */
    @Test
    public void repeatModeDecidesWhatFollowsTheLastSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicLibrary.getInstance().loadData(app);
        ArrayList<Track> songs = MusicLibrary.getInstance().getAllTracks();
        Track last = songs.get(songs.size() - 1);
        Prefs.setShuffle(app, false);
        // What follows the last song for modes 0, 1 and 2: nothing, the last song again, the first
        // song.
        String[] expected = {null, last.getName(), songs.get(0).getName()};
        for (int mode = 0; mode <= 2; mode++) {
            Prefs.setRepeatMode(app, mode);
            // Each round resets the queue and the selection, since the round before may have left
            // no current song.
            PlaybackManager.getInstance().setPlaylist(new ArrayList<>(songs));
            PlaybackManager.getInstance().selectSong(last);
            app.startService(action(".action.PLAY"));
            waitPlaying(last.getName());
            // Advances main-thread time by one song length, so the last song reaches its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Device.DURATION));
            if (expected[mode] == null) {
                Device.waitFor(() -> true);
                assertNull(PlaybackManager.getInstance().getCurrentSong());
                assertFalse(PlaybackManager.getInstance().isPlaying());
            } else {
                waitPlaying(expected[mode]);
                // A position under half the length shows the song started over rather than went
                // on.
                assertTrue(PlaybackManager.getInstance().getMediaPlayer().getCurrentPosition() < Device.DURATION / 2);
            }
        }
    }
}
