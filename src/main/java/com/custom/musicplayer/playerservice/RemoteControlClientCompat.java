/*
 * Thin pass-through over RemoteControlClient built on the media button PendingIntent. State and
 * transport flags go straight to the client, while editMetadata returns a chaining wrapper whose
 * puts take effect only on apply. The client field is package-visible so RemoteControlHelper can
 * register it.
 */
package com.custom.musicplayer.playerservice;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Wraps android.media.RemoteControlClient for the pre-Lollipop lock screen controls.
 */
public class RemoteControlClientCompat {
    final RemoteControlClient client;

    public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
        client = new RemoteControlClient(mediaButtonIntent);
    }

    public void setPlaybackState(int state) {
        client.setPlaybackState(state);
    }

    public void setTransportControlFlags(int flags) {
        client.setTransportControlFlags(flags);
    }

    /**
     * startEmpty true discards earlier metadata; false edits on top of what was last applied.
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(client.editMetadata(startEmpty));
    }

    public static class MetadataEditorCompat {
        private RemoteControlClient.MetadataEditor editor;

        MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
            this.editor = editor;
        }

        public MetadataEditorCompat putString(int key, String value) {
            editor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putLong(int key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            editor.putBitmap(key, bitmap);
            return this;
        }

        /**
         * Nothing reaches the lock screen until this runs.
         */
        public void apply() {
            editor.apply();
        }
    }
}
