package com.custom.musicplayer;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import unnamed.PlaybackManager;
import unnamed.Prefs;
import unnamed.PresetNameAdapter;

/**
 * Equalizer settings: the enable switch, the preset, one slider per band, bass boost, virtualizer
 * and reverb. Every change is stored in Prefs, which the service reads when a track is prepared,
 * and is applied at once to the playing track's effects when PlaybackManager holds them.
 */
public class SmartEqualizerActivity extends SmartFragmentActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Made only when nothing plays, so the bands and presets can still be shown. Released on
     * destroy.
     */
    private Equalizer tempEqualizer;
    private Spinner presetSpinner;
    private SeekBar[] bandBars = new SeekBar[0];
    private short minLevel;
    private short numberOfPresets;
    /**
     * Position of Custom, the last entry of the preset list.
     */
    private int customPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        currentScreen = "EqualizerScreen";
        loadData();
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        setActionBarTitleRes(R.string.lbl_equalizer);
        setupBackground();

        if (PlaybackManager.getInstance().getEqualizer() == null) {
            try {
                // Nothing plays: a disabled equalizer on the output mix (session 0), at the
                // service's priority 0, gives the bands and presets.
                tempEqualizer = new Equalizer(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Equalizer equalizer = getEqualizer();

        for (int id : new int[]{R.id.switch_equalizer, R.id.tv_bass_boost, R.id.tv_virtualizer, R.id.tv_reverb}) {
            TextView textView = (TextView) findViewById(id);
            textView.setTypeface(regularTypeface);
            textView.setTextColor(headlineColor);
        }
        Switch enableSwitch = (Switch) findViewById(R.id.switch_equalizer);
        enableSwitch.setChecked(Prefs.isEqualizerEnabled(this));
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setEqualizerEnabled(SmartEqualizerActivity.this, isChecked);
                applyToPlayingTrack();
            }
        });

        // As in the service, the last preset index stands for the custom band levels: the built-in
        // presets 0 to numberOfPresets - 2 are listed, then Custom.
        numberOfPresets = equalizer != null ? equalizer.getNumberOfPresets() : 0;
        customPosition = Math.max(numberOfPresets - 1, 0);
        String[] presetNames = new String[customPosition + 1];
        for (short i = 0; i < customPosition; i++) {
            presetNames[i] = equalizer.getPresetName(i);
        }
        presetNames[customPosition] = getString(R.string.title_custom);
        presetSpinner = (Spinner) findViewById(R.id.spinner_preset);
        PresetNameAdapter presetAdapter = new PresetNameAdapter(this, R.layout.item_preset_name, presetNames, regularTypeface);
        presetAdapter.setListener(new PresetNameAdapter.PresetSelectListener() {
            @Override
            public void onPresetSelected(int position) {
                presetSpinner.setSelection(position);
                // Custom is stored as the preset count, the value the service writes for it.
                Prefs.setEqualizerPreset(SmartEqualizerActivity.this,
                        String.valueOf(position < customPosition ? position : numberOfPresets));
                showBandLevels();
                applyToPlayingTrack();
            }
        });
        presetSpinner.setAdapter(presetAdapter);
        int presetPosition = customPosition;
        try {
            int preset = Integer.parseInt(Prefs.getEqualizerPreset(this));
            if (preset >= 0 && preset < customPosition) {
                presetPosition = preset;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        presetSpinner.setSelection(presetPosition);

        if (equalizer != null) {
            LinearLayout bandLayout = (LinearLayout) findViewById(R.id.layout_bands);
            short[] range = equalizer.getBandLevelRange();
            minLevel = range[0];
            bandBars = new SeekBar[equalizer.getNumberOfBands()];
            for (short i = 0; i < bandBars.length; i++) {
                View row = getLayoutInflater().inflate(R.layout.item_equalizer_band, bandLayout, false);
                TextView frequencyView = (TextView) row.findViewById(R.id.tv_name);
                frequencyView.setTypeface(regularTypeface);
                frequencyView.setTextColor(bodyColor);
                // The center frequency is in milliHertz.
                frequencyView.setText((equalizer.getCenterFreq(i) / 1000) + " Hz");
                bandBars[i] = (SeekBar) row.findViewById(R.id.seek_band);
                bandBars[i].setMax(range[1] - range[0]);
                bandBars[i].setOnSeekBarChangeListener(this);
                bandLayout.addView(row);
            }
            showBandLevels();
        }

        SeekBar bassBoostBar = (SeekBar) findViewById(R.id.seek_bass_boost);
        bassBoostBar.setProgress(Prefs.getBassBoost(this));
        bassBoostBar.setOnSeekBarChangeListener(this);
        SeekBar virtualizerBar = (SeekBar) findViewById(R.id.seek_virtualizer);
        virtualizerBar.setProgress(Prefs.getVirtualizer(this));
        virtualizerBar.setOnSeekBarChangeListener(this);

        final Spinner reverbSpinner = (Spinner) findViewById(R.id.spinner_reverb);
        PresetNameAdapter reverbAdapter = new PresetNameAdapter(this, R.layout.item_preset_name,
                getResources().getStringArray(R.array.list_reverb), regularTypeface);
        reverbAdapter.setListener(new PresetNameAdapter.PresetSelectListener() {
            @Override
            public void onPresetSelected(int position) {
                reverbSpinner.setSelection(position);
                Prefs.setReverb(SmartEqualizerActivity.this, (short) position);
                applyToPlayingTrack();
            }
        });
        reverbSpinner.setAdapter(reverbAdapter);
        reverbSpinner.setSelection(Prefs.getReverb(this));
    }

    /**
     * The playing track's equalizer, else the temporary one. Read each time, because the service
     * replaces the effects with every track.
     */
    private Equalizer getEqualizer() {
        Equalizer equalizer = PlaybackManager.getInstance().getEqualizer();
        return equalizer != null ? equalizer : tempEqualizer;
    }

    /**
     * Shows the levels of the chosen preset: a built-in preset's own levels, or for Custom the
     * stored levels, with the equalizer's current level for any band not stored.
     */
    private void showBandLevels() {
        int position = presetSpinner.getSelectedItemPosition();
        String[] levels = Prefs.getEqualizerParams(this).split(":");
        try {
            Equalizer equalizer = getEqualizer();
            if (position < customPosition) {
                equalizer.usePreset((short) position);
            }
            for (short i = 0; i < bandBars.length; i++) {
                short level = equalizer.getBandLevel(i);
                if (position == customPosition && i < levels.length && levels[i].length() > 0) {
                    level = Short.parseShort(levels[i]);
                }
                bandBars[i].setProgress(level - minLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the stored settings to the playing track's effects as the service does when a track
     * is prepared; effects it has not made are skipped. One preference enables all four.
     */
    private void applyToPlayingTrack() {
        PlaybackManager manager = PlaybackManager.getInstance();
        boolean active = Prefs.isEqualizerEnabled(this);
        try {
            Equalizer equalizer = manager.getEqualizer();
            if (equalizer != null) {
                equalizer.setEnabled(active);
                int position = presetSpinner.getSelectedItemPosition();
                if (position < customPosition) {
                    equalizer.usePreset((short) position);
                } else {
                    for (short i = 0; i < bandBars.length; i++) {
                        equalizer.setBandLevel(i, (short) (bandBars[i].getProgress() + minLevel));
                    }
                }
            }
            BassBoost bassBoost = manager.getBassBoost();
            if (bassBoost != null) {
                bassBoost.setEnabled(active);
                bassBoost.setStrength((short) (Prefs.getBassBoost(this) * 10));
            }
            Virtualizer virtualizer = manager.getVirtualizer();
            if (virtualizer != null) {
                virtualizer.setEnabled(active);
                virtualizer.setStrength((short) (Prefs.getVirtualizer(this) * 10));
            }
            PresetReverb presetReverb = manager.getPresetReverb();
            if (presetReverb != null) {
                presetReverb.setEnabled(active);
                presetReverb.setPreset(Prefs.getReverb(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        switch (seekBar.getId()) {
            case R.id.seek_bass_boost:
                Prefs.setBassBoost(this, (short) progress);
                break;
            case R.id.seek_virtualizer:
                Prefs.setVirtualizer(this, (short) progress);
                break;
            default:
                // A moved band makes the levels custom: all of them are stored in band order.
                StringBuilder params = new StringBuilder();
                for (int i = 0; i < bandBars.length; i++) {
                    params.append(i > 0 ? ":" : "").append(bandBars[i].getProgress() + minLevel);
                }
                Prefs.setEqualizerParams(this, params.toString());
                Prefs.setEqualizerPreset(this, String.valueOf(numberOfPresets));
                presetSpinner.setSelection(customPosition);
                break;
        }
        applyToPlayingTrack();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tempEqualizer != null) {
            tempEqualizer.release();
            tempEqualizer = null;
        }
    }
}
