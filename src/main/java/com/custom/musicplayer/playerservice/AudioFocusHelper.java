/*
 * Asks the system AudioManager for lasting music focus and gives it back later; each call reports
 * only whether it was granted. The system's later focus changes arrive in onAudioFocusChange,
 * which maps them onto the PlayerCallback.
 */
package com.custom.musicplayer.playerservice;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons music audio focus, and reports gain, loss with ducking (transient
 * can-duck) and full loss to the callback.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;
    private PlayerCallback callback;

    public AudioFocusHelper(Context context, PlayerCallback callback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    public boolean requestFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public boolean abandonFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Transient loss without ducking is handled like full loss (canDuck false); any other
        // change code, such as a transient gain, is ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            callback.onFocusGained();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            callback.onFocusLost(true);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            callback.onFocusLost(false);
        }
    }
}
