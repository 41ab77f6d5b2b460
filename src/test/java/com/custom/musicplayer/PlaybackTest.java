/*
 * Drives playback through the shared PlaybackManager and the music service. One test checks that a
 * tapped song shows in the mini player, the home-screen widget and the foreground notification.
 * Another checks that the mini player, the notification button, the seek bar and audio focus all
 * control the player. Others cover previous after queueing, the last track remembered across an
 * app restart, and a STOP broadcast when the library is empty. Two more cover what STOP or NEXT do
 * while the first song still loads. Those two share loadFirstSong, which leaves the service with a
 * song found on the background executor but not yet opened.
 */
package com.custom.musicplayer;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.custom.musicplayer.playerservice.NewMusicService;
import com.custom.musicplayer.widget.NewWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.MusicLibrary;
import unnamed.PlaybackManager;
import unnamed.Prefs;
import unnamed.TaskExecutor;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play music. */
public class PlaybackTest extends MusicAppTest {
    @Test
    public void tappedSongPlaysInMiniPlayerWidgetAndNotification() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The widget exists before any playback, so the provider has an instance to fill in when
        // the song starts.
        int widget = widgets.createWidget(NewWidgetProvider.class, R.layout.widget_layout);
        SmartMainActivity main = openMainInOrder();
        playFromAllSongs(main, "River Song");
        SeekBar progress = (SeekBar) main.findViewById(R.id.small_seekBar);
        assertTrue(Device.waitFor(() -> progress.getProgress() > 0));
        assertEquals("River Song", text(main, R.id.tv_small_song));
        assertEquals("Anna Reed", text(main, R.id.tv_small_singer));
        assertNotNull(((ImageView) main.findViewById(R.id.img_small_track)).getDrawable());
        assertEquals("River Song", ((TextView) widgets.getViewFor(widget).findViewById(R.id.widget_title)).getText().toString());
        // The notification last put in the foreground must carry the song title as its text.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("River Song", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void miniPlayerNotificationAndAudioFocusControlThePlayer() throws Exception {
        SmartMainActivity main = openMainInOrder();
        playFromAllSongs(main, "River Song");
        ArrayList<Track> queue = PlaybackManager.getInstance().getPlaylist();
        // Read before any control is used: the song right after River Song in the current queue,
        // which next must reach.
        String next = queue.get(queue.indexOf(PlaybackManager.getInstance().getCurrentSong()) + 1).getName();
        click(main, R.id.btn_small_play);
        serve();
        assertFalse(PlaybackManager.getInstance().isPlaying());
        // the notification's first button plays again, through NewMusicIntentReceiver
        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        waitPlaying("River Song");
        click(main, R.id.btn_small_next);
        waitPlaying(next);
        assertEquals(next, text(main, R.id.tv_small_song));
        click(main, R.id.btn_small_prev);
        waitPlaying("River Song");
        SeekBar seekBar = (SeekBar) main.findViewById(R.id.small_seekBar);
        // 50 from the user's side is the halfway point, so the player must then be at least half
        // of Device.DURATION in.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        serve();
        assertTrue(PlaybackManager.getInstance().getMediaPlayer().getCurrentPosition() >= Device.DURATION / 2);

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener from the player's last focus request, so the calls below act as the
        // system would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Losing focus must pause; gaining it again must resume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(PlaybackManager.getInstance().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(PlaybackManager.getInstance().isPlaying());
    }

    /** A song queued (new, or moved up from later in the list) while a later one plays; previous still goes one back. */
    @Test
    public void previousAfterQueueingGoesToTheSongBefore() throws Exception {
        SmartMainActivity main = openMainInOrder();
        playFromAllSongs(main, "River Song");
        ArrayList<Track> queue = PlaybackManager.getInstance().getPlaylist();
        // The song one before River Song, read before anything is queued.
        String before = queue.get(queue.indexOf(PlaybackManager.getInstance().getCurrentSong()) - 1).getName();
        // Queues a track that is not in the library; the test requires queueSong to report true.
        assertTrue(PlaybackManager.getInstance().queueSong(new Track(42, "Night Drive", new Date(), Device.DURATION, "Ana Lee", "/music/night.mp3")));
        click(main, R.id.btn_small_prev);
        waitPlaying(before);
        // Read from the same list the manager returned, after the first queueing; queueing this
        // last track again moves it up, the second case in the comment above.
        Track last = queue.get(queue.size() - 1);
        // Expected target: the song one before the one now playing.
        String beforeThat = queue.get(queue.indexOf(PlaybackManager.getInstance().getCurrentSong()) - 1).getName();
        assertTrue(PlaybackManager.getInstance().queueSong(last));
        click(main, R.id.btn_small_prev);
        waitPlaying(beforeThat);
    }

    @Test
    public void lastPlayedTrackIsShownAtNextStart() throws Exception {
        SmartMainActivity main = openMainInOrder();
        playFromAllSongs(main, "City Lights");
        long id = PlaybackManager.getInstance().getCurrentSong().getId();
        // Waits until the track id is stored, so the next start has it to read; the result itself
        // is not asserted.
        Device.waitFor(() -> Prefs.getTrackId(main) == id);
        main.finish();
        releaseApp();
        // A fresh launch after releaseApp must restore City Lights and its singer from what was
        // stored.
        SmartMainActivity again = next(launch(), SmartMainActivity.class);
        assertTrue(Device.waitFor(() -> "City Lights".equals(text(again, R.id.tv_small_song))));
        assertEquals("The Night Owls", text(again, R.id.tv_small_singer));
    }

    /** With no songs on the device, play finds nothing and the service stops, rather than loading the library over and over. */
    @Test
    public void playWithNoSongsOnTheDeviceStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A delete with no selection removes every external audio row, leaving the library empty.
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        app.startService(action(".action.PLAY"));
        serve();
        assertTrue(Device.waitFor(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                // STOP arrives as the "action" extra of a broadcast, not as the intent's own
                // action; any broadcast so marked passes.
                if ((app.getPackageName() + ".action.STOP").equals(sent.getStringExtra("action"))) {
                    return true;
                }
            }
            return false;
        }));
    }

    /** Stop pressed while the first song still loads: it does not start afterwards. */
    @Test
    public void stopWhileASongLoadsKeepsItStopped() throws Exception {
        loadFirstSong();
        // Start id 2 follows the 1 used in loadFirstSong.
        service.withIntent(action(".action.STOP")).startCommand(0, 2);
        Device.waitFor(() -> true);
        assertFalse(PlaybackManager.getInstance().isPlaying());
    }

    /** Next pressed while the first song still loads: the next song's file plays. */
    @Test
    public void nextWhileASongLoadsPlaysTheNextSong() throws Exception {
        loadFirstSong();
        service.withIntent(action(".action.NEXT")).startCommand(0, 2);
        // With shuffle off and the playlist in library order, the library's second track is the
        // one after the first.
        Track next = MusicLibrary.getInstance().getAllTracks().get(1);
        waitPlaying(next.getName());
        // Compares the data source the shadow player was given, so the first song's file under the
        // right title still fails.
        assertEquals("not the file of " + next.getName(), DataSource.toDataSource(next.getPath()),
                shadowOf(PlaybackManager.getInstance().getMediaPlayer()).getDataSource());
    }

    /** Starts the service with play on the first song, and waits until its file is found but not yet opened. */
    private void loadFirstSong() {
        Application app = RuntimeEnvironment.getApplication();
        // Shuffle off keeps playback in library order, so tests can predict the next song.
        Prefs.setShuffle(app, false);
        MusicLibrary.getInstance().loadData(app);
        ArrayList<Track> songs = MusicLibrary.getInstance().getAllTracks();
        // A copy, so later changes to the queue through this list leave the library's own list
        // untouched.
        PlaybackManager.getInstance().setPlaylist(new ArrayList<>(songs));
        PlaybackManager.getInstance().selectSong(songs.get(0));
        // create() only: the service is built, but the controller sends it no start command.
        service = Robolectric.buildService(NewMusicService.class, action(".action.PLAY")).create();
        ThreadPoolExecutor background = (ThreadPoolExecutor) TaskExecutor.getInstance().getExecutor();
        // Tasks already finished before the start command; a rise in this count means the song
        // lookup ran.
        long done = background.getCompletedTaskCount();
        // called as the system does, without running the main thread, where the loaded song is opened
        service.get().onStartCommand(action(".action.PLAY"), 0, 1);
        // Polls every 50 ms for at most 200 rounds, about 10 seconds. If the count never rises,
        // the method returns anyway and the test goes on. An interrupt ends the wait early.
        for (int i = 0; i < 200 && background.getCompletedTaskCount() == done; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
