/*
 * Drives the equalizer screen while a song plays and checks that each control changes both the
 * stored preferences and the live audio effects. The test first gives the player's equalizer a
 * level range and a preset count. It then turns the equalizer on, picks a preset, moves one band,
 * and sets bass boost, virtualizer and reverb. Next it skips to the following track, which gets a
 * new equalizer object that must carry the same settings. Finally it reopens the screen, whose
 * controls must show what was kept.
 */
package com.custom.musicplayer;

import android.media.audiofx.Equalizer;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import unnamed.PlaybackManager;
import unnamed.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The equalizer. */
public class EqualizerTest extends MusicAppTest {
    /**
     * Clicks the name view in the adapter's drop-down row for this position, so the row's own
     * click handling makes the choice.
     */
    private static void pick(Spinner spinner, int position) {
        click(spinner.getAdapter().getDropDownView(position, null, spinner).findViewById(R.id.tv_name));
    }

    /**
     * Calls the registered listener by hand with fromUser set to true, so the screen reacts as it
     * would to a finger and not only to a changed progress value.
     */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void settingsAreKeptAndAppliedToThePlayingAndNextTrack() throws Exception {
        SmartMainActivity main = openMainInOrder();
        playFromAllSongs(main, "River Song");
        // the device's equalizer: 3 presets, bands from -15 to +15 dB
        Equalizer playing = PlaybackManager.getInstance().getEqualizer();
        // Packs the lower and upper levels as two shorts in native byte order into a 4-byte array,
        // the layout this parameter takes.
        playing.setParameter(Equalizer.PARAM_LEVEL_RANGE,
                ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).array());
        playing.setParameter(Equalizer.PARAM_GET_NUM_OF_PRESETS, (short) 3);

        click(main, R.id.layout_equalizer);
        SmartEqualizerActivity screen = next(main, SmartEqualizerActivity.class);
        ViewGroup bands = (ViewGroup) screen.findViewById(R.id.layout_bands);
        // The band rows appear later, so this waits until there is one row per band the equalizer
        // reports.
        assertTrue(Device.waitFor(() -> bands.getChildCount() == playing.getNumberOfBands()));

        screen.findViewById(R.id.switch_equalizer).performClick();
        assertTrue(Prefs.isEqualizerEnabled(main));
        assertTrue(playing.getEnabled());
        pick((Spinner) screen.findViewById(R.id.spinner_preset), 1);
        assertEquals("1", Prefs.getEqualizerPreset(main));
        assertEquals(1, playing.getCurrentPreset());
        // The expected level implies the bar's progress is offset by the range's lower bound:
        // progress 2100 plus the minimum of -1500 gives a band level of 600.
        drag((SeekBar) bands.getChildAt(0).findViewById(R.id.seek_band), 2100);
        assertEquals(600, playing.getBandLevel((short) 0));
        // A hand-moved band must leave the chosen preset. With three device presets, indexes 0 to
        // 2, the stored value becomes "3" and the spinner shows position 2.
        assertEquals("3", Prefs.getEqualizerPreset(main));
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spinner_preset)).getSelectedItemPosition());
        drag((SeekBar) screen.findViewById(R.id.seek_bass_boost), 50);
        drag((SeekBar) screen.findViewById(R.id.seek_virtualizer), 30);
        assertEquals(50, Prefs.getBassBoost(main));
        assertEquals(30, Prefs.getVirtualizer(main));
        pick((Spinner) screen.findViewById(R.id.spinner_reverb), 2);
        assertEquals(2, Prefs.getReverb(main));
        assertEquals(2, PlaybackManager.getInstance().getPresetReverb().getPreset());

        back(screen);
        click(main, R.id.btn_small_next);
        waitPlaying("Slow Rain");
        Equalizer next = PlaybackManager.getInstance().getEqualizer();
        // A different equalizer object that is enabled and holds level 600 shows the settings were
        // applied again to the new track, not merely left on the old effect.
        assertTrue(next != playing && next.getEnabled());
        assertEquals(600, next.getBandLevel((short) 0));
        assertEquals(2, PlaybackManager.getInstance().getPresetReverb().getPreset());

        click(main, R.id.layout_equalizer);
        SmartEqualizerActivity again = next(main, SmartEqualizerActivity.class);
        assertTrue(Device.waitFor(() -> ((Switch) again.findViewById(R.id.switch_equalizer)).isChecked()));
        assertEquals(50, ((SeekBar) again.findViewById(R.id.seek_bass_boost)).getProgress());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_reverb)).getSelectedItemPosition());
    }
}
