/*
 * Registers the wrapped client with AudioManager, so the RemoteControlClientCompat must already
 * exist.
 */
package com.custom.musicplayer.playerservice;

import android.media.AudioManager;

/**
 * Pre-Lollipop remote control client registration.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.registerRemoteControlClient(client.client);
    }
}
