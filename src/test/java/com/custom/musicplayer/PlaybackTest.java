package com.custom.musicplayer;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.media.AudioManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.custom.musicplayer.widget.NewWidgetProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;

import unnamed.PlaybackManager;
import unnamed.Prefs;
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
        int widget = widgets.createWidget(NewWidgetProvider.class, R.layout.widget_layout);
        SmartMainActivity main = openMainInOrder();
        playFromAllSongs(main, "River Song");
        SeekBar progress = (SeekBar) main.findViewById(R.id.small_seekBar);
        assertTrue(Device.waitFor(() -> progress.getProgress() > 0));
        assertEquals("River Song", text(main, R.id.tv_small_song));
        assertEquals("Anna Reed", text(main, R.id.tv_small_singer));
        assertNotNull(((ImageView) main.findViewById(R.id.img_small_track)).getDrawable());
        assertEquals("River Song", ((TextView) widgets.getViewFor(widget).findViewById(R.id.widget_title)).getText().toString());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("River Song", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void miniPlayerNotificationAndAudioFocusControlThePlayer() throws Exception {
        SmartMainActivity main = openMainInOrder();
        playFromAllSongs(main, "River Song");
        ArrayList<Track> queue = PlaybackManager.getInstance().getPlaylist();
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
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        serve();
        assertTrue(PlaybackManager.getInstance().getMediaPlayer().getCurrentPosition() >= Device.DURATION / 2);

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(PlaybackManager.getInstance().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(PlaybackManager.getInstance().isPlaying());
    }

    @Test
    public void lastPlayedTrackIsShownAtNextStart() throws Exception {
        SmartMainActivity main = openMainInOrder();
        playFromAllSongs(main, "City Lights");
        long id = PlaybackManager.getInstance().getCurrentSong().getId();
        Device.waitFor(() -> Prefs.getTrackId(main) == id);
        main.finish();
        releaseApp();
        SmartMainActivity again = next(launch(), SmartMainActivity.class);
        assertTrue(Device.waitFor(() -> "City Lights".equals(text(again, R.id.tv_small_song))));
        assertEquals("The Night Owls", text(again, R.id.tv_small_singer));
    }
}
