package com.custom.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.custom.musicplayer.playerservice.NewMusicService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.MusicLibrary;
import unnamed.PlaybackManager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each starts on the device Device sets up and drives the app as a user does,
 * from its launcher intent. The app's singletons are released after each test, as a new process
 * would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ServiceController<NewMusicService> service;
    private int startId;

    @Before
    public void setUpDevice() throws Exception {
        Device.setUp();
    }

    @After
    public void releaseApp() {
        MusicLibrary.getInstance().release();
        PlaybackManager.getInstance().destroy();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Runs the service as the device would: created once, then given each intent the app has sent. */
    protected void serve() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(NewMusicService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            Device.waitFor(() -> true);
        }
    }

    /** Waits until the app starts the service (the work before may run in the background), then serves. */
    protected void serveWhenStarted() {
        Device.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        serve();
    }

    /** Starts the launcher activity from the manifest's launcher intent. */
    protected Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Device.start(launch);
    }

    /** Waits until the activity starts another one of the given type, and starts that. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        final Activity[] next = new Activity[1];
        Device.waitFor(() -> (next[0] = Device.next(from)) != null);
        assertNotNull(from.getClass().getSimpleName() + " opened no screen", next[0]);
        assertTrue("opened " + next[0].getClass().getSimpleName(), type.isInstance(next[0]));
        return type.cast(next[0]);
    }

    /** The first run as a user goes through it: start-up, help, then settings. */
    protected SmartSettingActivity openSettings() throws Exception {
        SmartHelpActivity help = next(launch(), SmartHelpActivity.class);
        click(help, R.id.btn_start);
        return next(help, SmartSettingActivity.class);
    }

    /** The first run, then back from settings to the main screen. */
    protected SmartMainActivity openMain() throws Exception {
        SmartSettingActivity settings = openSettings();
        back(settings);
        SmartMainActivity main = next(settings, SmartMainActivity.class);
        // ready once onDataReady has wired the home tiles
        Device.waitFor(() -> main.appManager.getAllTracks() != null && main.findViewById(R.id.layout_all_songs).hasOnClickListeners());
        return main;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        click(view);
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        Device.waitFor(() -> true);
    }

    protected static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Device.waitFor(() -> true);
    }
}
