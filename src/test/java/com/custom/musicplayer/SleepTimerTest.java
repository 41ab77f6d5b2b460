/*
 * Checks the sleep timer from two sides. The sleep-mode screen, reached through settings, moves in
 * steps of five minutes, checks typed minutes in a dialog, and has its stored value shown back in
 * settings. The music service must end playback and leave the foreground once the stored minutes
 * have passed, and not before. openFromSettings keeps the settings screen in a field so a test can
 * pause and resume it afterwards.
 */
package com.custom.musicplayer;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.custom.musicplayer.playerservice.NewMusicService;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import unnamed.MusicLibrary;
import unnamed.PlaybackManager;
import unnamed.Prefs;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sleep timer. */
public class SleepTimerTest extends MusicAppTest {
    /**
     * Set by openFromSettings and used again after returning from the sleep screen.
     */
    private SmartSettingActivity settings;

    /** First run: help → settings → sleep mode. */
    private SmartSleepModeActivity openFromSettings() throws Exception {
        settings = openSettings();
        // Waits for the sleep row to have text before tapping it.
        Device.waitFor(() -> settings.findViewById(R.id.tv_video) != null && text(settings, R.id.tv_video).length() > 0);
        click(settings, R.id.layout_sleep_mode);
        SmartSleepModeActivity sleep = next(settings, SmartSleepModeActivity.class);
        Device.waitFor(() -> text(sleep, R.id.counter).length() > 0);
        return sleep;
    }

    @Test
    public void minutesSetInStepsOfFiveAreKeptAndShownInSettings() throws Exception {
        SmartSleepModeActivity sleep = openFromSettings();
        // Starts at 30, and each press of up adds 5.
        assertEquals("30", text(sleep, R.id.counter));
        click(sleep, R.id.direction_up);
        assertEquals("35", text(sleep, R.id.counter));
        assertEquals("Music will stop after 35 minutes", text(sleep, R.id.tv_info_sleep));
        assertEquals(35, Prefs.getSleepTime(sleep));
        // Each change is passed to the service with ACTION_UPDATE_SLEEP_MODE.
        assertEquals(sleep.getPackageName() + ".action.ACTION_UPDATE_SLEEP_MODE",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        back(sleep);
        // Pausing and resuming settings, as on a return to it, must bring its sleep row to 35
        // minutes.
        new Instrumentation().callActivityOnPause(settings);
        new Instrumentation().callActivityOnResume(settings);
        assertEquals("35 minutes", text(settings, R.id.tv_video));
    }

    /** The typed value: empty, not a number and too big are refused with a message; a good one is kept. */
    @Test
    public void typedMinutesAreChecked() throws Exception {
        SmartSleepModeActivity sleep = openFromSettings();
        // Each row holds the typed text, the toast expected (null for none) and the counter after
        // the attempt. Refused values keep 30; 45 replaces it and is stored.
        String[][] cases = {
                {"", sleep.getString(R.string.info_empty), "30"},
                {"12.5", sleep.getString(R.string.info_number_incorrect), "30"},
                {"150", "Enter a number of minutes (at most 120)", "30"},
                {"45", null, "45"},
        };
        for (String[] c : cases) {
            // Cleared so that a row expecting no toast does not see the previous row's.
            ShadowToast.reset();
            click(sleep, R.id.edit);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.ed_name)).setText(c[0]);
            click(dialog.getActionButton(DialogAction.POSITIVE));
            // The typed text serves as the failure message, so a failure names the case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(c[0], c[2], text(sleep, R.id.counter));
            assertEquals(c[0], Integer.parseInt(c[2]), Prefs.getSleepTime(sleep));
        }
    }

    /** When the minutes run out the service stops playback, not earlier. */
    @Test
    public void serviceStopsPlaybackWhenTheTimeRunsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicLibrary.getInstance().loadData(app);
        ArrayList<Track> songs = MusicLibrary.getInstance().getAllTracks();
        PlaybackManager.getInstance().setPlaylist(new ArrayList<>(songs));
        PlaybackManager.getInstance().selectSong(songs.get(0));
        // Two minutes, or 120000 ms, before the timer fires.
        Prefs.setSleepTime(app, 2);
        app.startService(new Intent(app, NewMusicService.class).setAction(app.getPackageName() + ".action.PLAY"));
        // The time of the start request, from which the deadline is measured.
        long start = SystemClock.uptimeMillis();
        waitPlaying(songs.get(0).getName());
        // Runs the main thread to start + 119000 ms, one second before the deadline. For example,
        // if 3000 ms passed while waiting to play, 116000 ms more are idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 119000 - SystemClock.uptimeMillis()));
        assertTrue(PlaybackManager.getInstance().isPlaying());
        // Two more seconds take the clock past 120000 ms, so playback must have stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(PlaybackManager.getInstance().isPlaying());
        // The service must also have left the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
