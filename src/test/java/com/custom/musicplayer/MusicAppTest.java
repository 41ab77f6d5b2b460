package com.custom.musicplayer;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import com.custom.musicplayer.playerservice.NewMusicService;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;

import unnamed.MusicLibrary;
import unnamed.PlaybackManager;
import unnamed.Prefs;
import unnamed.Track;

import static org.junit.Assert.assertTrue;

/** Base of the playback tests: songs played in order, waited for until the service plays them. */
public abstract class MusicAppTest extends AppTest {
    /** Animation frames follow the test's clock; else a running animation (the player's disk) moves the clock on. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** An intent for the music service with this app action, such as ".action.PLAY". */
    protected static Intent action(String action) {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(app, NewMusicService.class).setAction(app.getPackageName() + action);
    }

    /** Serves the app's intents until the player plays the song with this title, and lets the screens hear of it. */
    protected void waitPlaying(String title) {
        assertTrue("not playing " + title, Device.waitFor(() -> {
            serve();
            Track track = PlaybackManager.getInstance().getCurrentSong();
            return PlaybackManager.getInstance().isPlaying() && track != null && title.equals(track.getName());
        }));
        Device.waitFor(() -> true);
    }

    /** Main screen after the first run, shuffle off so that next and previous follow the list. */
    protected SmartMainActivity openMainInOrder() throws Exception {
        Prefs.setShuffle(RuntimeEnvironment.getApplication(), false);
        return openMain();
    }

    /** Home → all songs → taps the row showing this title, and waits until the service plays it. */
    protected void playFromAllSongs(SmartMainActivity main, String title) {
        click(main, R.id.layout_all_songs);
        click(Ui.find(main, R.id.layout_root, title));
        waitPlaying(title);
    }

    /** The quotes of one language in the app's copy of quotes.db. */
    public static ArrayList<String> quotes(String language) {
        ArrayList<String> quotes = new ArrayList<>();
        String path = MusicLibrary.getInstance().getQuotesDbPath(RuntimeEnvironment.getApplication());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("select data from musicquotes where lan = ?", new String[]{language})) {
            while (rows.moveToNext()) {
                quotes.add(rows.getString(0));
            }
        }
        return quotes;
    }
}
