/*
 * Registers a component to receive the system's media button events through AudioManager.
 */
package com.custom.musicplayer.playerservice;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Pre-Lollipop media button registration.
 */
public class MediaButtonHelper {

    public static void registerMediaButtonReceiver(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
