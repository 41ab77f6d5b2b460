/*
 * Builds the widget's views from the playback singleton's current song and a playing flag, then
 * pushes them to the given widget ids. The two public updaters share buildViews and differ only in
 * whether the art comes from a bitmap or a drawable resource. onUpdate uses the resource path with
 * the default art, since no bitmap is at hand.
 */
package com.custom.musicplayer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.custom.musicplayer.R;
import com.custom.musicplayer.playerservice.NewMusicIntentReceiver;

import unnamed.PlaybackManager;
import unnamed.Track;

/**
 * Home screen widget: the current song's art and title, and previous, play/pause and next
 * buttons whose broadcasts NewMusicIntentReceiver hands to the service. NewMusicService pushes
 * every change through updateWithArt and updateWithResource.
 */
public class NewWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The system calls this when widgets need refreshing, so it shows the default art and
        // reads the playing state from the singleton.
        updateWithResource(context, appWidgetManager, appWidgetIds,
                PlaybackManager.getInstance().isPlaying(), true, R.drawable.ic_rec_music_default);
    }

    public static void updateWithArt(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                     boolean playing, boolean isCreate, Bitmap art) {
        RemoteViews views = buildViews(context, playing);
        views.setImageViewBitmap(R.id.widget_art, art);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    public static void updateWithResource(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                          boolean playing, boolean isCreate, int drawableRes) {
        RemoteViews views = buildViews(context, playing);
        views.setImageViewResource(R.id.widget_art, drawableRes);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * The title falls back to the app name when no song is current. The middle button shows the
     * pause icon while playing and the play icon otherwise.
     */
    private static RemoteViews buildViews(Context context, boolean playing) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        Track track = PlaybackManager.getInstance().getCurrentSong();
        views.setTextViewText(R.id.widget_title, track != null ? track.getName() : context.getString(R.string.app_name));
        views.setImageViewResource(R.id.widget_play, playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Each button's action is the package name plus a suffix. The three PendingIntents share
        // request code 0 but have different actions, so they stay distinct and none replaces
        // another.
        views.setOnClickPendingIntent(R.id.widget_prev, serviceAction(context, ".action.PREVIOUS"));
        views.setOnClickPendingIntent(R.id.widget_play, serviceAction(context, ".action.TOGGLE_PLAYBACK"));
        views.setOnClickPendingIntent(R.id.widget_next, serviceAction(context, ".action.NEXT"));
        return views;
    }

    private static PendingIntent serviceAction(Context context, String action) {
        Intent intent = new Intent(context, NewMusicIntentReceiver.class);
        intent.setAction(context.getPackageName() + action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}
