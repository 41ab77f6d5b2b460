/*
 * setUp builds the device state in a fixed order. It grants permissions, creates the media
 * provider, writes a small file for each song and video, and inserts rows that point at those
 * files. It then tells the media player every source lasts DURATION, adds one back camera, and
 * starts the music API server. waitFor, next and start then drive the main looper and activities
 * in the tests, and MediaStore maps content URIs onto the in-memory SQLite tables.
 */
package com.custom.musicplayer;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import musicapi.MusicApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, done for the tests and the start example (never by the app): Robolectric is the
 * device. It gets a media store holding the songs and videos written here, the media player's
 * knowledge of those files, granted permissions, a camera, and the music API stand-in running.
 */
public final class Device {
    /** title, artist, album of each song; artists and albums repeat so that groups hold several. */
    public static final String[][] SONGS = {
            {"Morning Light", "Anna Reed", "Sunrise"},
            {"River Song", "Anna Reed", "Sunrise"},
            {"City Lights", "The Night Owls", "Downtown"},
            {"Slow Rain", "The Night Owls", "Downtown"},
            {"Blue Horizon", "Marco Vale", "Open Sea"},
    };
    /** title, album (bucket) of each video. */
    public static final String[][] VIDEOS = {
            {"Beach Day", "Holiday"},
            {"Mountain Walk", "Holiday"},
            {"Birthday Party", "Family"},
    };
    /**
     * Three minutes in ms. It goes into every song and video row and into the media player info,
     * so the store and the player agree on length.
     */
    public static final int DURATION = 180000;

    private Device() {
    }

    /**
     * AppTest runs this before each test. Each call creates a fresh provider with an empty
     * in-memory database.
     */
    public static void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MediaStore store = Robolectric.buildContentProvider(MediaStore.class).create("media").get();
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        // Seconds since the epoch, the unit of the date_modified column.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < SONGS.length; i++) {
            String[] s = SONGS[i];
            // An artist's id is 1 plus the index of the first song by that artist, so ids are not
            // consecutive. For example, "Anna Reed" gets 1 and "The Night Owls", first at index 2,
            // gets 3.
            int artist = 1 + indexOf(SONGS, 1, s[1]);
            int album = 1 + indexOf(SONGS, 2, s[2]);
            // "insert or ignore" skips the repeat rows that a shared artist or album id produces,
            // instead of failing on the primary key.
            store.db.execSQL("insert or ignore into audio_artists values (?, ?)", new Object[]{artist, s[1]});
            store.db.execSQL("insert or ignore into audio_albums values (?, ?, null)", new Object[]{album, s[2]});
            // The values follow the audio_media column order and end with is_music 1, is_ringtone
            // 0 and is_podcast 0. Each song is an hour older than the one before, so the first
            // song is the newest.
            store.db.execSQL("insert into audio_media values (?, ?, ?, ?, ?, ?, ?, ?, ?, 1, 0, 0)", new Object[]{i + 1,
                    s[0], s[1], artist, s[2], album, DURATION, write(dir, s[0] + ".mp3"), now - i * 3600});
        }
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        for (int i = 0; i < VIDEOS.length; i++) {
            String[] v = VIDEOS[i];
            // Bucket ids follow the same rule as artists: "Holiday" gets 1 and "Family" gets 3.
            int bucket = 1 + indexOf(VIDEOS, 1, v[1]);
            File folder = new File(movies, v[1]);
            folder.mkdirs();
            // datetaken is in ms while date_modified is in seconds. Each video is a minute older
            // than the previous one.
            store.db.execSQL("insert into video_media values (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{i + 1, bucket, v[1],
                    (now - i * 60) * 1000, v[0] + ".mp4", v[0], DURATION, write(folder, v[0] + ".mp4"), now - i * 60});
        }
        // Every data source reports DURATION with no preparation delay, whatever file path it is
        // given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        Camera.CameraInfo camera = new Camera.CameraInfo();
        camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Only one camera is added, facing back with id 0, so no front-facing camera is found.
        ShadowCamera.addCameraInfo(0, camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // The server's base URL is published as musicapi.base, which tests use to build the stream
        // address they expect.
        MusicApiServer.start(0);
        System.setProperty("musicapi.base", MusicApiServer.getBaseUrl());
    }

    /**
     * Returns the first row whose column equals the value, or -1. setUp only looks up values taken
     * from the same table, so it always gets a match there.
     */
    private static int indexOf(String[][] rows, int column, String value) {
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][column].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes 1024 zero bytes, only so a real file exists. It returns the absolute path stored in
     * _data.
     */
    private static String write(File dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1024]);
        }
        return f.getAbsolutePath();
    }

    /** Runs the main looper and waits for background work until the condition holds (or 10 s pass). */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) {
        // Each of up to 200 rounds advances the main looper by 100 ms of simulated time and then
        // sleeps 50 ms of real time for background threads. Passing () -> true runs exactly one
        // round, which is how callers flush pending work.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once with false.
                return false;
            }
        }
        return false;
    }

    /** Starts the activity that the given one started last, or returns null when it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns null when nothing was started, and also for an implicit intent without a
        // component, such as a view URL.
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Starts the activity that the intent names, as the device does. */
    public static Activity start(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start, resume and visible, as a launch
            // would.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes what the activity shows to target/screens/NAME.png (needs GraphicsMode NATIVE). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // Falls back to 480x800 when the view has not been laid out yet.
        int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // target/screens is relative to the working directory and is made when missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A media store on SQLite: content://media/external/a/b is table a_b, queried as the platform's provider would. */
    public static class MediaStore extends ContentProvider {
        /**
         * Package-private so setUp can insert rows directly.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which is lost when the provider is
            // recreated.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table audio_media (_id integer primary key, title, artist, artist_id, album, album_id,"
                    + " duration, _data, date_modified, is_music, is_ringtone, is_podcast)");
            db.execSQL("create table audio_artists (_id integer primary key, artist)");
            db.execSQL("create table audio_albums (_id integer primary key, album, album_art)");
            db.execSQL("create table video_media (_id integer primary key, bucket_id, bucket_display_name, datetaken,"
                    + " _display_name, title, duration, _data, date_modified)");
            db.execSQL("create table images_media (_id integer primary key, bucket_id, bucket_display_name, datetaken, _data)");
            db.execSQL("create table images_thumbnails (_id integer primary key, image_id, kind, _data)");
            return true;
        }

        private static String table(Uri uri) {
            return TextUtils.join("_", uri.getPathSegments().subList(1, uri.getPathSegments().size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(table(uri));
            // There is no grouping; the projection, selection, arguments and sort order pass
            // straight to SQLite.
            return builder.query(db, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI. A failed insert gives -1, so the URI then
            // ends in "-1".
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
