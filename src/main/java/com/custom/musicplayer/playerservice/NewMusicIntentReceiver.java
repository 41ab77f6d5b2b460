/*
 * Turns broadcasts into start commands for NewMusicService: other actions pass through as they
 * are, while a media button press is first mapped to one of the service's package-prefixed
 * actions.
 */
package com.custom.musicplayer.playerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Target of the notification and widget buttons, whose actions are already the service's
 * package-prefixed actions, and (before Lollipop) of media buttons. Every action is handed to
 * NewMusicService as a start intent.
 */
public class NewMusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key-down half is used, so one press sends one command instead of two.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    action = ".action.TOGGLE_PLAYBACK";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    action = ".action.PAUSE";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = ".action.NEXT";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = ".action.PREVIOUS";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    action = ".action.STOP";
                    break;
                // Keys other than these six are dropped and start nothing.
                default:
                    return;
            }
            // Example: for a package name p, KEYCODE_MEDIA_NEXT becomes p followed by
            // ".action.NEXT".
            action = context.getPackageName() + action;
        }
        context.startService(new Intent(context, NewMusicService.class).setAction(action));
    }
}
