/*
 * Plays the PlaybackManager's playlist as a started, unbound Android service that is driven by
 * package-prefixed intent actions in onStartCommand. A play request runs play, then
 * playCurrentSong, then loadCurrentSong, which resolves artwork and the stream source on a worker
 * executor. It then returns to the main thread to create a MediaPlayer and call prepareAsync, and
 * onPrepared starts playback through updatePlayback, which applies the current audio-focus state.
 * The methods share playState, currentSong, mediaPlayer and albumArt, and the isLoading and
 * loadCount pair lets a stop or a newer load discard a load still in flight. Each change is
 * reported outward through player broadcasts, a foreground notification, a media session (or a
 * RemoteControlClient below Lollipop) and home-screen widgets.
 */
package com.custom.musicplayer.playerservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.NotificationCompat;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartListenActivity;
import com.custom.musicplayer.widget.NewWidgetProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.BitmapUtil;
import unnamed.FileUtils;
import unnamed.HttpUtils;
import unnamed.Logger;
import unnamed.MenuConfig;
import unnamed.MusicLibrary;
import unnamed.PlaybackManager;
import unnamed.Prefs;
import unnamed.StringUtils;
import unnamed.TaskExecutor;
import unnamed.Track;

/**
 * AudioFocusHelper reports focus changes back through onFocusGained and onFocusLost, which this
 * class implements from PlayerCallback.
 */
public class NewMusicService extends Service implements MenuConfig, PlayerCallback {
    private static final String TAG = NewMusicService.class.getSimpleName();
    /**
     * CONNECTING is set only while prepareAsync is pending. PLAYING is set by onPrepared or by a
     * resume, PAUSED only by pause(), and IDLE by releasePlayer and at start. CLOSE is assigned
     * just before stop(true), whose releasePlayer call then sets IDLE again.
     */
    private static final int PLAY_STATE_CONNECTING = 1;
    private static final int PLAY_STATE_PLAYING = 2;
    private static final int PLAY_STATE_PAUSED = 3;
    private static final int PLAY_STATE_IDLE = 4;
    private static final int PLAY_STATE_CLOSE = 5;
    /**
     * play() decides from this value whether to reload or resume. In CONNECTING or CLOSE without
     * forceReload it does neither. A pause caused by focus loss leaves it at PLAYING, so
     * onFocusGained can tell that playback should resume.
     */
    private int playState = PLAY_STATE_IDLE;
    private Track currentSong;
    private Notification ongoingNotification = null;
    private AudioManager audioManager;
    private AudioFocusHelper focusHelper = null;
    /**
     * Starts without focus, so the first requestFocus call asks the helper for it.
     */
    private AudioFocus audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
    private MediaPlayer mediaPlayer = null;
    private ComponentName componentName;
    /**
     * Both handlers are created as the service is constructed, so their runnables run on the main
     * looper. cleanup clears both so that no tick touches a released player.
     */
    private Handler positionHandler = new Handler();
    private Handler sleepHandler = new Handler();
    private NotificationManager notificationManager;
    private RemoteControlClientCompat remoteControl;
    private Bitmap albumArt;
    private MediaSessionCompat mediaSession;
    /**
     * Milliseconds left on the sleep timer. Each one-second tick subtracts 1000.
     */
    private int sleepTimerMillis;
    /**
     * While true, playCurrentSong does not start a second load. The pending load's main-thread
     * step later compares songs and loads the newer one if the song changed.
     */
    private boolean isLoading;
    /**
     * A generation number. Each load captures ++loadCount, and stop() also increments it, so a
     * load finishing with an older number is dropped.
     */
    private int loadCount;
    private enum AudioFocus {
        NO_FOCUS_NO_DUCK,
        NO_FOCUS_CAN_DUCK,
        FOCUSED
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The helper gets this service as its callback, so focus changes arrive at onFocusGained
        // and onFocusLost.
        focusHelper = new AudioFocusHelper(getApplicationContext(), this);
        // The receiver component is used only for pre-Lollipop media-button registration in
        // setupMediaControls.
        componentName = new ComponentName(this, NewMusicIntentReceiver.class);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so every control arrives as a startService
        // intent handled in onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String packageName = getPackageName();
        // Each action is compared as the package name plus a suffix, so only this app's action
        // strings match.
        String action = intent.getAction();
        if (!StringUtils.isEmpty(action)) {
            if (action.equals(packageName + ".action.TOGGLE_PLAYBACK")) {
                // Toggle calls play(false), so a paused track resumes where it was rather than
                // reloading.
                togglePlayback();
            } else if (action.equals(packageName + ".action.PLAY")) {
                // PLAY restarts the sleep timer from the saved minutes and forces the current song
                // to reload even when paused.
                resetSleepTimer();
                play(true);
            } else if (action.equals(packageName + ".action.PAUSE")) {
                pause();
            } else if (action.equals(packageName + ".action.ACTION_UPDATE_SLEEP_MODE")) {
                resetSleepTimer();
            } else if (action.equals(packageName + ".action.NEXT")) {
                skipToNext(false);
            } else if (action.equals(packageName + ".action.STOP")) {
                stop(true);
            } else if (action.equals(packageName + ".action.PREVIOUS")) {
                playPrevious();
            } else if (action.equals(packageName + ".action.ACTION_SEEK")) {
                // A missing extra gives -1, and seekTo ignores any value of 0 or less, so the
                // intent then does nothing.
                seekTo(intent.getIntExtra("value", -1));
            } else if (action.equals(packageName + ".action.SHUFFLE")) {
                // Shuffle and repeat only store the preference here. PlaybackManager is not
                // called, and listeners are told through an UPDATE_STATUS broadcast.
                Prefs.setShuffle(this, intent.getBooleanExtra("value", false));
                updateWidgets(false);
                sendActionBroadcast(".action.UPDATE_STATUS");
            } else if (action.equals(packageName + ".action.REPEAT")) {
                Prefs.setRepeatMode(this, intent.getIntExtra("value", 0));
                updateWidgets(false);
                sendActionBroadcast(".action.UPDATE_STATUS");
            } else if (action.equalsIgnoreCase(packageName + ".action.UPDATE_STATUS")) {
                showNotification();
            }
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    private void playPrevious() {
        try {
            // A null previous song means nothing is left to play, so the service stops and,
            // through cleanup(true), drops foreground and destroys PlaybackManager.
            currentSong = PlaybackManager.getInstance().getPreviousSong(this);
            if (currentSong != null) {
                playCurrentSong();
            } else {
                playState = PLAY_STATE_CLOSE;
                stop(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void togglePlayback() {
        try {
            // CONNECTING and CLOSE fall to pause(). That only acts in PLAYING, so a toggle during
            // preparation leaves the player alone.
            if (playState == PLAY_STATE_PAUSED || playState == PLAY_STATE_IDLE) {
                play(false);
            } else {
                pause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * forceReload forces a fresh load even when paused. If no playlist is loaded yet, the library
     * is loaded first and play is retried without forcing; with no tracks on the device it closes.
     */
    private void play(boolean forceReload) {
        // A null playlist means the library has not been loaded in this process yet.
        // ensurePlaylist loads it and calls back on the main thread.
        if (PlaybackManager.getInstance().getPlaylist() == null) {
            ensurePlaylist(new ActionCallback() {
                @Override
                public void onComplete() {
                    // The playlist is checked again because ensurePlaylist calls back even when
                    // the device has no tracks.
                    if (PlaybackManager.getInstance().getPlaylist() != null) {
                        play(false);
                    } else {
                        playState = PLAY_STATE_CLOSE;
                        stop(true);
                    }
                }
            });
        } else {
            currentSong = PlaybackManager.getInstance().getCurrentSong();
            if (currentSong == null) {
                playState = PLAY_STATE_CLOSE;
                stop(true);
            } else {
                // PLAYING is included, so a PLAY while already playing restarts the current track
                // from the start.
                if (playState == PLAY_STATE_IDLE || playState == PLAY_STATE_PLAYING || forceReload) {
                    playCurrentSong();
                    sendActionBroadcast(".action.NEXT");
                } else if (playState == PLAY_STATE_PAUSED) {
                    // Resuming does not request focus, so updatePlayback starts the player only if
                    // the focus already held allows it.
                    playState = PLAY_STATE_PLAYING;
                    updatePlayback();
                    updateNotification();
                }
                // Below Lollipop the lock-screen client is told about playback directly. On newer
                // versions the media session is updated through updateNotification instead.
                if (remoteControl != null && !FileUtils.isLollipopOrAbove()) {
                    remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                }
            }
        }
    }

    private void setupMediaControls() {
        // On Lollipop and above a fresh session replaces the old one on every song load. It stays
        // inactive until updateNotification activates it.
        if (FileUtils.isLollipopOrAbove()) {
            try {
                if (mediaSession != null) {
                    mediaSession.release();
                    mediaSession = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mediaButtonReceiver);
                // The pending intent routes hardware media buttons to the support library's
                // MediaButtonReceiver component.
                PendingIntent mediaPending = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                mediaSession = new MediaSessionCompat(this, TAG, mediaButtonReceiver, mediaPending);
                mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // The pre-Lollipop branch needs a song, because it fills the remote-control metadata
            // from it.
            if (currentSong != null) {
                try {
                    String artist = currentSong.getArtist();
                    // An empty artist or the literal "<unknown>" shows the localized unknown title
                    // instead.
                    if (StringUtils.isEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
                        artist = getString(R.string.title_unknown);
                    }

                    // The media-button receiver is registered on every call. The remote-control
                    // client is created and registered only once and then reused.
                    MediaButtonHelper.registerMediaButtonReceiver(audioManager, componentName);

                    if (remoteControl == null) {
                        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        mediaButtonIntent.setComponent(componentName);
                        PendingIntent mediaPending = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                        remoteControl = new RemoteControlClientCompat(mediaPending);
                        RemoteControlHelper.registerRemoteControlClient(audioManager, remoteControl);
                    }
                    remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    remoteControl.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                            | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
                    RemoteControlClientCompat.MetadataEditorCompat editor = remoteControl.editMetadata(true);
                    editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist)
                            .putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, artist)
                            .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentSong.getName())
                            .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, currentSong.getDuration());
                    // The only caller runs this right after recycleArt, so albumArt is null at
                    // that point. The recycled check also keeps a freed bitmap out of the editor.
                    if (albumArt != null && !albumArt.isRecycled()) {
                        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt);
                    }

                    editor.apply();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Focus is requested before loading, so a refusal leaves audioFocus at NO_FOCUS_NO_DUCK. After
     * preparation the track then waits for onFocusGained instead of starting.
     */
    private synchronized void playCurrentSong() {
        requestFocus();
        if (!isLoading) {
            // IDLE here is what play() later treats as reloadable. setSourceAndPrepare moves it to
            // CONNECTING.
            playState = PLAY_STATE_IDLE;
            isLoading = true;
            if (currentSong == null) {
                playState = PLAY_STATE_CLOSE;
                stop(true);
            } else {
                loadCurrentSong();
            }
        }
    }

    /**
     * The order matters here. The old player and art are released before the session and
     * notification are rebuilt, and PlaybackManager is marked loading before the worker starts. Art
     * and the stream source are resolved on the network thread, and the player is then prepared
     * back on the main thread.
     */
    private synchronized void loadCurrentSong() {
        if (currentSong != null) {
            try {
                if (remoteControl != null && !FileUtils.isLollipopOrAbove()) {
                    remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The previous player is released first, which also sets playState to IDLE and frees
            // its effects. This ensures a new prepare never races the old one.
            releasePlayer();
            recycleArt();
            setupMediaControls();
            // This first notification is built without art, because recycleArt has just cleared
            // it.
            updateNotification();
            sendActionBroadcast(".action.LOADING");
            // PlaybackManager stays loading until onPrepared, onError, a failed
            // setSourceAndPrepare or an empty source clears it.
            PlaybackManager.getInstance().setLoading(true);
            final Track song = currentSong;
            final int load = ++loadCount;

            TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                String uri;

                @Override
                public void run() {
                    // The worker reads the currentSong field, not the captured song. A non-empty
                    // artwork URL is fetched or read from disk, and otherwise the art embedded in
                    // the file is used.
                    if (!StringUtils.isEmpty(currentSong.getArtworkUrl())) {
                        loadArtFromPath();
                    } else {
                        loadEmbeddedArt();
                    }
                    // The notification is rebuilt once art is known, so it now shows the artwork.
                    updateNotification();
                    // The stream source is resolved here on the worker thread, and the player is
                    // used only after the hop back to the main thread.
                    uri = currentSong.getSource(NewMusicService.this);
                    Logger.debug(TAG, "=========>uriStream=" + uri);
                    TaskExecutor.getInstance().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // A stop or a newer load since this one began drops it.
                            if (load != loadCount) {
                                return;
                            }
                            // The flag is cleared before playCurrentSong is called, because that
                            // method returns without acting while a load is marked in progress.
                            isLoading = false;
                            if (song != currentSong) {
                                // A skip while loading changed the song, so that one is loaded now.
                                playCurrentSong();
                            } else if (!StringUtils.isEmpty(uri)) {
                                setSourceAndPrepare(uri);
                                // History is recorded on the worker after prepare has started, so
                                // disk work does not hold up playback.
                                TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        recordHistory();
                                    }
                                });
                            } else {
                                // An empty source cannot be played, so the loading indicator is
                                // dismissed and the service stops completely.
                                sendActionBroadcast(".action.DIMISS_LOADING");
                                playState = PLAY_STATE_CLOSE;
                                PlaybackManager.getInstance().setLoading(false);
                                stop(true);
                            }
                        }
                    });

                }
            });
        }
    }

    private boolean setSourceAndPrepare(String uriStream) {
        // If createPlayer fails, it calls stop, which leaves mediaPlayer null, so this method
        // returns false without preparing.
        createPlayer();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(uriStream);
                playState = PLAY_STATE_CONNECTING;
                // Preparation runs asynchronously. onPrepared and onError, set in createPlayer,
                // decide what happens next.
                mediaPlayer.prepareAsync();
                return true;
            }
        } catch (Exception ex) {
            Logger.debug("NewMusicService", "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
            sendActionBroadcast(".action.DIMISS_LOADING");
            PlaybackManager.getInstance().setLoading(false);
            // stop(false) clears the player and timers but keeps the foreground notification and
            // PlaybackManager.
            stop(false);
        }
        return false;
    }

    private void loadArtFromPath() {
        String url = currentSong.getArtworkUrl();
        try {
            // The prefix test catches both http and https. The image is downsampled to about 100
            // by 100 through BitmapUtil, and the stream is closed even if decoding throws.
            if (url.startsWith("http")) {
                try {
                    InputStream is = HttpUtils.getStream(url);
                    if (is != null) {
                        try {
                            albumArt = BitmapUtil.decodeStream(is, 100, 100);
                        } finally {
                            is.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String path = url.replace("file://", "");
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the dimensions, so a sample size can be chosen
                    // before the full, scaled-down decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    BitmapUtil.applySampleSize(options, 100, 100);
                    options.inJustDecodeBounds = false;
                    albumArt = BitmapFactory.decodeFile(path, options);
                }
            }
        } catch (Exception e) {
            // On failure albumArt stays null, so the widgets fall back to the default resource.
            e.printStackTrace();
        }
    }

    private void loadEmbeddedArt() {
        try {
            ByteArrayInputStream inputStream = null;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // The retriever is released on every path, and a failed setDataSource is rethrown
                // so the outer catch handles it.
                mediaMetadataRetriever.setDataSource(this, currentSong.getContentUri());
            } catch (Exception ex) {
                mediaMetadataRetriever.release();
                throw ex;
            }
            byte[] data = mediaMetadataRetriever.getEmbeddedPicture();
            if (data != null && data.length > 0) {
                inputStream = new ByteArrayInputStream(data);
                mediaMetadataRetriever.release();
            } else {
                mediaMetadataRetriever.release();
            }

            if (inputStream != null) {
                albumArt = BitmapUtil.decodeStream(inputStream, 100, 100);
            } else {
                // A file without an embedded picture gets the default drawable, so the
                // notification still has an icon.
                albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rec_music_default);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The track is marked as failed, and the default art is still loaded.
            currentSong.setLoadFailed(true);
            try {
                albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rec_music_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pause() {
        if (currentSong != null && mediaPlayer != null) {
            try {
                // Only a PLAYING player is paused. Calling this in CONNECTING or PAUSED changes
                // nothing apart from the pre-Lollipop remote state.
                if (playState == PLAY_STATE_PLAYING) {
                    playState = PLAY_STATE_PAUSED;
                    mediaPlayer.pause();
                    updateNotification();
                    sendActionBroadcast(".action.PAUSE");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // If pausing throws, the player is in a bad state, so playback moves on to the
                // next track.
                skipToNext(false);
            }
            if (remoteControl != null && !FileUtils.isLollipopOrAbove()) {
                remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
        } else {
            // With no song or no player, pause has nothing to hold, so the service shuts down.
            playState = PLAY_STATE_CLOSE;
            stop(true);
        }
    }

    private void skipToNext(boolean isFinish) {
        try {
            // isFinish is true only when onCompletion calls this, and it is passed through to
            // getNextSong.
            currentSong = PlaybackManager.getInstance().getNextSong(this, isFinish);
            if (currentSong != null) {
                playCurrentSong();
            } else {
                playState = PLAY_STATE_CLOSE;
                stop(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void stop(boolean isCancle) {
        // Clearing isLoading and bumping loadCount makes any worker load still in flight return
        // without touching the player.
        isLoading = false;
        loadCount++;
        try {
            // true also drops the foreground state, destroys PlaybackManager, releases the session
            // and cancels the notification. false releases only the player, art and timers.
            cleanup(isCancle);
            if (remoteControl != null && !FileUtils.isLollipopOrAbove()) {
                remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }
            sendActionBroadcast(".action.STOP");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This runs outside the try, so the widgets are refreshed even if cleanup threw.
        updateWidgets(false);
    }

    private void ensurePlaylist(final ActionCallback callback) {
        final Context context = getApplicationContext();
        final MusicLibrary library = MusicLibrary.getInstance();
        // Passing true before and after loading lets the widgets redraw fully while the library
        // loads.
        updateWidgets(true);
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            private ArrayList<Track> tracks;

            @Override
            public void run() {
                library.loadData(context);
                library.loadTrackList(context, 3);
                tracks = library.getAllTracks();
                if (tracks != null && tracks.size() > 0) {
                    // The clone is a shallow copy, so the playlist is a separate list from the
                    // library's, holding the same Track objects.
                    PlaybackManager.getInstance().setPlaylist((ArrayList<Track>) tracks.clone());
                    // This selects the track id last saved by recordHistory, so playback continues
                    // from the previous session.
                    PlaybackManager.getInstance().selectSongById(Prefs.getTrackId(context));
                }
                // The callback always runs on the main thread, even when no tracks were found.
                TaskExecutor.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        updateWidgets(true);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Full cleanup runs before focus is abandoned, so the player is already released when
        // other apps regain audio.
        cleanup(true);
        try {
            abandonFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ongoingNotification = null;
    }

    private void cleanup(boolean isDestroy) {
        // Both handlers are emptied before the player is released, so neither a progress tick nor
        // a sleep tick can call into a released MediaPlayer.
        positionHandler.removeCallbacksAndMessages(null);
        recycleArt();
        sleepHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (isDestroy) {
            try {
                stopForeground(true);
                PlaybackManager.getInstance().destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (isDestroy) {
            try {
                if (mediaSession != null) {
                    mediaSession.release();
                    mediaSession = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (ongoingNotification != null) {
                    // 100 is the same notification id used by startForeground and
                    // showNotification.
                    notificationManager.cancel(100);
                    ongoingNotification = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void recycleArt() {
        try {
            if (albumArt != null) {
                albumArt.recycle();
                albumArt = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                // reset comes before release. PlaybackManager's player reference and effects are
                // cleared so they never point at a freed session.
                mediaPlayer.reset();
                mediaPlayer.release();
                PlaybackManager.getInstance().setMediaPlayer(null);
                PlaybackManager.getInstance().releaseEffects();
                mediaPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set even when release threw, so later calls never treat the old player as playing.
        playState = PLAY_STATE_IDLE;
    }

    private void createPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            // A partial wake lock keeps the CPU running while the screen is off during playback.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    sendActionBroadcast(".action.DIMISS_LOADING");
                    PlaybackManager.getInstance().setLoading(false);
                    playState = PLAY_STATE_PLAYING;
                    // Effects are attached only after preparation, using the new player's audio
                    // session id, and updatePlayback then starts the player if focus allows.
                    applyEqualizer();
                    updatePlayback();
                    updateNotification();
                }
            });


            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Setting IDLE first means playCurrentSong and play() treat the next track as
                    // a fresh load.
                    playState = PLAY_STATE_IDLE;
                    skipToNext(true);
                    sendActionBroadcast(".action.NEXT");
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    try {
                        PlaybackManager.getInstance().setLoading(false);
                        Logger.error(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
                        sendActionBroadcast(".action.DIMISS_LOADING");
                        playState = PLAY_STATE_CLOSE;
                        stop(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // onCompletion and skip to the next track.
                    return true;
                }
            });

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // PlaybackManager holds the same instance, so other code can read its state until
            // releasePlayer clears the reference.
            PlaybackManager.getInstance().setMediaPlayer(mediaPlayer);
        } catch (Exception ex) {
            ex.printStackTrace();
            playState = PLAY_STATE_CLOSE;
            stop(true);
        }
    }

    private void resetSleepTimer() {
        int minutes = Prefs.getSleepTime(this);
        // Old ticks are removed first, so re-arming never runs two countdowns at once. A value of
        // 0 or less simply cancels the timer.
        sleepHandler.removeCallbacksAndMessages(null);
        if (minutes > 0) {
            // For example, 15 minutes gives 900000 ms, which is 900 one-second ticks.
            sleepTimerMillis = minutes * 60 * 1000;
            tickSleepTimer();
        }
    }

    private void tickSleepTimer() {
        if (sleepTimerMillis > 0) {
            sleepHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sleepTimerMillis = sleepTimerMillis - 1000;
                    if (sleepTimerMillis <= 0) {
                        try {
                            stop(true);
                            // Offline mode also releases the library and PlaybackManager, so a
                            // later PLAY reloads them through ensurePlaylist.
                            if (!Prefs.isOnline(NewMusicService.this)) {
                                PlaybackManager.getInstance().destroy();
                                MusicLibrary.getInstance().release();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Each tick schedules the next one, so the countdown stops as soon as
                        // sleepHandler is cleared.
                        tickSleepTimer();
                    }
                }
            }, 1000);
        }
    }

    private void applyEqualizer() {
        boolean active = Prefs.isEqualizerEnabled(this);
        try {
            // Priority 0 on the player's session. The same enabled preference switches every
            // effect here and below.
            Equalizer equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            equalizer.setEnabled(active);
            applyEqualizerPreset(equalizer);
            // The equalizer is stored in PlaybackManager so that releaseEffects can free it when
            // the player is released.
            PlaybackManager.getInstance().setEqualizer(equalizer);
            // These follow inside the same try, so if the equalizer fails to build, bass boost,
            // virtualizer and reverb are skipped too.
            applyBassBoostAndVirtualizer();
            applyReverb();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyReverb() {
        try {
            boolean active = Prefs.isEqualizerEnabled(this);
            PresetReverb presetReverb = new PresetReverb(0, mediaPlayer.getAudioSessionId());
            presetReverb.setEnabled(active);
            presetReverb.setPreset(Prefs.getReverb(this));
            PlaybackManager.getInstance().setPresetReverb(presetReverb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyBassBoostAndVirtualizer() {
        try {
            boolean active = Prefs.isEqualizerEnabled(this);
            BassBoost bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            Virtualizer virtualizer = new Virtualizer(0, mediaPlayer.getAudioSessionId());
            // Both effects are kept only when both support strength. Otherwise both are released
            // at once so their native resources do not linger.
            if (bassBoost.getStrengthSupported()
                    && virtualizer.getStrengthSupported()) {
                short boost = Prefs.getBassBoost(this);
                short virtualizerStrength = Prefs.getVirtualizer(this);
                bassBoost.setEnabled(active);
                virtualizer.setEnabled(active);

                // The stored value is multiplied by 10 onto the effect's 0 to 1000 strength scale,
                // so a stored 50 becomes 500.
                bassBoost.setStrength((short) (boost * 10));
                virtualizer.setStrength((short) (virtualizerStrength * 10));

                PlaybackManager.getInstance().setBassBoost(bassBoost);
                PlaybackManager.getInstance().setVirtualizer(virtualizer);
            } else {
                try {
                    bassBoost.release();
                    virtualizer.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyEqualizerPreset(Equalizer equalizer) {
        if (equalizer != null) {
            boolean useBands = true;
            String preset = Prefs.getEqualizerPreset(this);
            // A non-numeric or empty preset skips straight to the custom band levels.
            if (!StringUtils.isEmpty(preset) && StringUtils.isNumeric(preset)) {
                short presetIndex = Short.parseShort(preset);
                short numberOfPresets = equalizer.getNumberOfPresets();
                // the last preset index is reserved for the custom band levels
                if (numberOfPresets > 0 && presetIndex < numberOfPresets - 1 && presetIndex >= 0) {
                    useBands = false;
                    try {
                        equalizer.usePreset(presetIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (useBands) {
                applyEqualizerBands(equalizer);
            }
        }
    }

    private void applyEqualizerBands(Equalizer equalizer) {
        if (equalizer != null) {
            String bands = Prefs.getEqualizerParams(this);
            if (!StringUtils.isEmpty(bands)) {
                // Levels are colon-separated millibel values for bands 0, 1, 2 and so on. For
                // example, "300:0:-200" sets three bands. A non-numeric field throws out to
                // applyEqualizer's catch.
                String[] strs = bands.split(":");
                if (strs != null && strs.length > 0) {
                    for (short i = 0; i < strs.length; i++) {
                        equalizer.setBandLevel(i, Short.parseShort(strs[i]));
                    }
                    // The preset count is stored as the preset index. That is never below
                    // numberOfPresets - 1, so later loads apply the bands again.
                    Prefs.setEqualizerPreset(this, String.valueOf(equalizer.getNumberOfPresets()));
                }
            }
        }
    }

    @Override
    public void onFocusGained() {
        try {
            audioFocus = AudioFocus.FOCUSED;
            // Only PLAYING resumes. A focus-loss pause keeps that state, while a user pause sets
            // PAUSED and stays paused.
            if (playState == PLAY_STATE_PLAYING) {
                updatePlayback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        try {
            audioFocus = canDuck ? AudioFocus.NO_FOCUS_CAN_DUCK : AudioFocus.NO_FOCUS_NO_DUCK;
            // Ducking lowers the volume and a full loss pauses, and either only matters if the
            // player is actually running.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                updatePlayback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestFocus() {
        try {
            // A refused request leaves the state unchanged, so playback waits for onFocusGained.
            if (audioFocus != null && audioFocus != AudioFocus.FOCUSED
                    && focusHelper != null && focusHelper.requestFocus()) {
                audioFocus = AudioFocus.FOCUSED;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void abandonFocus() {
        try {
            // Focus is given up only if it is held, and the state changes only when the helper
            // reports success.
            if (audioFocus != null && audioFocus == AudioFocus.FOCUSED
                    && focusHelper != null && focusHelper.abandonFocus()) {
                audioFocus = AudioFocus.NO_FOCUS_NO_DUCK;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updatePlayback() {
        try {
            // This is the single gate that turns focus state into playing or pausing, and it
            // ignores the player in IDLE, CONNECTING and CLOSE.
            if (mediaPlayer != null && (playState == PLAY_STATE_PLAYING || playState == PLAY_STATE_PAUSED)) {
                if (audioFocus == AudioFocus.NO_FOCUS_NO_DUCK) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // Stopping progress ticks here keeps the broadcasts from repeating a
                        // frozen position while focus is lost.
                        positionHandler.removeCallbacksAndMessages(null);
                        sendActionBroadcast(".action.PAUSE");
                    }
                } else {
                    if (audioFocus == AudioFocus.NO_FOCUS_CAN_DUCK) {
                        // Ducked playback continues at 10 percent volume, and regaining focus
                        // restores full volume.
                        mediaPlayer.setVolume(0.1F, 0.1F);
                    } else {
                        mediaPlayer.setVolume(1.0F, 1.0F);
                    }
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        // Each start begins a fresh one-second progress loop.
                        scheduleProgressUpdate();
                        sendActionBroadcast(".action.PLAY");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void scheduleProgressUpdate() {
        positionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && currentSong != null) {
                    try {
                        int progressMillis = mediaPlayer.getCurrentPosition();
                        sendPlayerBroadcast(".action.UPDATE_POS", progressMillis);
                        // The loop ends once the position reaches the track duration or when the
                        // player or song is gone.
                        if (progressMillis < currentSong.getDuration()) {
                            scheduleProgressUpdate();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    public void sendPlayerBroadcast(String action, int value) {
        try {
            // Every event shares one broadcast action, and the actual event is carried in the
            // "action" extra with the package prefix.
            Intent intent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
            // -1 means no value, so it cannot be sent as a real value.
            if (value != -1) {
                intent.putExtra("value", value);
            }
            intent.putExtra("action", getPackageName() + action);
            sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendActionBroadcast(String action) {
        sendPlayerBroadcast(action, -1);
    }

    private void recordHistory() {
        try {
            if (currentSong != null) {
                // List 3 is loaded before the track is added, and the saved track id lets
                // ensurePlaylist reselect the track after a restart.
                MusicLibrary.getInstance().loadTrackList(this, 3);
                MusicLibrary.getInstance().addTrackToList(this, currentSong, 3, new ActionCallback() {
                    @Override
                    public void onComplete() {
                        sendActionBroadcast(".action.ACTION_HISTORY");
                    }
                });
                Prefs.setTrackId(this, currentSong.getId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showNotification() {
        try {
            // This re-posts only an already built notification. Nothing is created if no song has
            // loaded yet.
            if (ongoingNotification != null) {
                notificationManager.notify(100, ongoingNotification);
            }
            updateWidgets(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateNotification() {
        // On Lollipop and above a session must exist, because the metadata and the MediaStyle
        // token come from it.
        if (currentSong != null && (mediaSession != null || !FileUtils.isLollipopOrAbove())) {
            try {
                if (FileUtils.isLollipopOrAbove() && mediaSession != null && !mediaSession.isActive()) {
                    mediaSession.setActive(true);
                }

                String packageName = getPackageName();
                Intent openIntent = new Intent(getApplicationContext(), SmartListenActivity.class);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tapping the notification opens SmartListenActivity in a new task.
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, openIntent, 0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                builder.setSmallIcon(R.drawable.ic_small_notification_24dp);
                builder.setColor(getResources().getColor(R.color.widget_color));
                builder.setShowWhen(false);
                String artist = currentSong.getArtist();
                if (StringUtils.isEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
                    artist = getString(R.string.title_unknown);
                }

                if (FileUtils.isLollipopOrAbove()) {
                    MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, albumArt)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentSong.getName())
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                            .build();
                    mediaSession.setMetadata(metadata);
                }


                Intent intent = new Intent(this, NewMusicIntentReceiver.class);
                intent.setAction(packageName + ".action.NEXT");
                // All three share request code 100 but have different actions, so each stays a
                // separate PendingIntent.
                PendingIntent nextIntent = PendingIntent.getBroadcast(this, 100, intent, 0);

                intent = new Intent(this, NewMusicIntentReceiver.class);
                intent.setAction(packageName + ".action.STOP");
                PendingIntent stopIntent = PendingIntent.getBroadcast(this, 100, intent, 0);

                intent = new Intent(this, NewMusicIntentReceiver.class);
                intent.setAction(packageName + ".action.TOGGLE_PLAYBACK");
                PendingIntent pausePendingIntent = PendingIntent.getBroadcast(this, 100, intent, 0);

                // The first action's icon shows pause or play depending on whether PlaybackManager
                // reports playback.
                builder.addAction(PlaybackManager.getInstance().isPlaying() ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp, "Pause", pausePendingIntent);
                builder.addAction(R.drawable.ic_skip_next_white_36dp, "Next", nextIntent);
                builder.addAction(R.drawable.ic_close_white_36dp, "Close", stopIntent);

                NotificationCompat.MediaStyle mediaStyle = new NotificationCompat.MediaStyle();
                if (FileUtils.isLollipopOrAbove() && mediaSession != null)
                    mediaStyle.setMediaSession(mediaSession.getSessionToken());

                // Indexes 0, 1 and 2 show toggle, next and close in the collapsed view.
                mediaStyle.setShowActionsInCompactView(0, 1, 2);
                builder.setStyle(mediaStyle);
                builder.setContentTitle(getString(R.string.app_name));
                builder.setContentText(currentSong.getName());
                builder.setSubText(artist);
                builder.setLargeIcon(albumArt);
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                ongoingNotification = builder.build();
                ongoingNotification.contentIntent = contentIntent;
                // FLAG_NO_CLEAR and startForeground keep the notification from being swiped away
                // and keep the service in the foreground during playback.
                ongoingNotification.flags |= Notification.FLAG_NO_CLEAR;
                startForeground(100, ongoingNotification);
                updateWidgets(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void updateWidgets(boolean isCreate) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), NewWidgetProvider.class));
            // Without art, the widgets get the default resource, and the playing flag comes from
            // the live player.
            if (albumArt != null) {
                NewWidgetProvider.updateWithArt(this, appWidgetManager, appWidgetIds, mediaPlayer != null && mediaPlayer.isPlaying(), isCreate, albumArt);
            } else {
                NewWidgetProvider.updateWithResource(this, appWidgetManager, appWidgetIds, mediaPlayer != null && mediaPlayer.isPlaying(), isCreate, R.drawable.ic_rec_music_default);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void seekTo(int value) {
        try {
            // Seeking works only on a prepared player in PLAYING or PAUSED, and only to a position
            // above 0 ms.
            if ((playState == PLAY_STATE_PLAYING || playState == PLAY_STATE_PAUSED) && value > 0 && mediaPlayer != null) {
                mediaPlayer.seekTo(value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
