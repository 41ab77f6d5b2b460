package com.custom.musicplayer.playerservice;

/**
 * Audio focus events that AudioFocusHelper reports to the service.
 */
public interface PlayerCallback {
    void onFocusGained();

    void onFocusLost(boolean canDuck);
}
