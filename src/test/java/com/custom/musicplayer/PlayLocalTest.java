/*
 * Checks the screen that plays an audio file another app hands over with a VIEW intent. The open
 * helper first proves that the manifest routes such an intent to SmartPlayLocalActivity. It then
 * builds and runs that activity with the same intent, so each test sees the screen as the device
 * would start it. The tests cover playback with the screen's own slider and times, a non-audio
 * type, an unreadable file, and an intent with no action.
 */
package com.custom.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another app opens an audio file. */
public class PlayLocalTest extends MusicAppTest {
    /**
     * A file URI under external storage; the expected title "River Song" is this file name without
     * its extension.
     */
    private static final Uri SONG = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Music/River Song.mp3"));

    /** What the device does with another app's VIEW intent: starts the activity the manifest names for it. */
    private static Activity open(String type) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(SONG, type);
        // Flags 0 ask for the best match without extra filtering; the assertion below fails the
        // test if another activity would answer the intent.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SmartPlayLocalActivity.class.getName(), target.activityInfo.name);
        // setup() takes the activity through its start-up callbacks, so the screen is showing and
        // has read the intent.
        return Robolectric.buildActivity(SmartPlayLocalActivity.class, view).setup().get();
    }

    @Test
    public void audioFilePlaysWithItsOwnSliderAndTimes() throws Exception {
        Activity screen = open("audio/mpeg");
        // Opening the screen starts a service with the STOP action, and it must be the next
        // service started.
        assertEquals(screen.getPackageName() + ".action.STOP",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertEquals("River Song", text(screen, R.id.tv_songs));
        for (int id : new int[]{R.id.tv_songs, R.id.tv_current_time, R.id.tv_duration}) {
            assertEquals("opaque text before a theme is saved", 0xFF, Color.alpha(((TextView) screen.findViewById(id)).getCurrentTextColor()));
        }
        // Both waits are asserted: 03:00 is the song's length, and 00:02 shows the clock moving
        // while it plays.
        assertTrue(Device.waitFor(() -> text(screen, R.id.tv_duration).equals("03:00")));
        assertTrue(Device.waitFor(() -> text(screen, R.id.tv_current_time).equals("00:02")));

        SeekBar slider = (SeekBar) screen.findViewById(R.id.seekBar1);
        // Calls the listener as a user drag (fromUser true); position 50 is the middle of the
        // three-minute song, about 90 seconds, so the time reads 01:3x.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 50, true);
        assertTrue(Device.waitFor(() -> text(screen, R.id.tv_current_time).startsWith("01:3")));
        click(screen, R.id.btn_play);
        String paused = text(screen, R.id.tv_current_time);
        // Three seconds of main-thread time pass; a paused player must still show the time it had
        // when the button was pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, text(screen, R.id.tv_current_time));
    }

    @Test
    public void anotherTypeClosesAndAnUnreadableFileClosesWithAMessage() throws Exception {
        Intent video = new Intent(Intent.ACTION_VIEW).setDataAndType(SONG, "video/mp4");
        // Built directly with a video type, the activity finishes at once instead of playing.
        assertTrue(Robolectric.buildActivity(SmartPlayLocalActivity.class, video).setup().get().isFinishing());

        // Makes the shadow player throw when given this file, so the screen takes its error path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(SONG.toString()), new IOException("unreadable"));
        Activity screen = open("audio/mpeg");
        assertTrue(screen.isFinishing());
        // The screen must finish and show the play-error text as the latest toast.
        assertEquals(screen.getString(R.string.info_play_song_error), ShadowToast.getTextOfLatestToast());
    }

    /** Started by an intent without an action: the screen shows the unknown title instead of crashing. */
    @Test
    public void intentWithoutActionShowsTheUnknownTitle() throws Exception {
        Activity screen = Robolectric.buildActivity(SmartPlayLocalActivity.class, new Intent()).setup().get();
        // With no action and no data, the title falls back to the unknown-title string.
        assertEquals(screen.getString(R.string.title_unknown), text(screen, R.id.tv_songs));
    }
}
