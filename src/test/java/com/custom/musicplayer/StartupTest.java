/*
 * Checks start-up: a first run passes from help to settings to the main screen, and a later launch
 * goes straight to main. A denied storage permission ends the splash without opening any screen,
 * while a shown rationale leads to an explaining dialog and then carries on. A French default
 * locale sets the language and keeps the database on external storage. The help-shown flag is kept
 * in Prefs between launches within a test, and the MusicLibrary singleton is released so that a
 * launch starts from scratch.
 */
package com.custom.musicplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import unnamed.MusicLibrary;
import unnamed.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: start-up and the first-run help. */
public class StartupTest extends AppTest {
    /**
     * The permission that the splash is expected to request first.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void firstRunShowsHelpThenSettingsAndLaterRunsOpenMain() throws Exception {
        SmartHelpActivity help = next(launch(), SmartHelpActivity.class);
        ViewPager pages = (ViewPager) help.findViewById(R.id.view_pager);
        // Six help pages, and one indicator dot per page.
        assertEquals(6, pages.getAdapter().getCount());
        LinearLayout dots = (LinearLayout) help.findViewById(R.id.layout_page);
        assertEquals(6, dots.getChildCount());
        pages.setCurrentItem(2);
        Device.waitFor(() -> true);
        int main = help.getResources().getColor(R.color.main_color);
        // Each dot is checked both ways: i == 2 must match whether its colour is main_color, so
        // only the dot of the current page is coloured.
        for (int i = 0; i < 6; i++) {
            int color = ((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor();
            assertEquals("dot " + i, i == 2, color == main);
        }
        // Page 2's image is expected to come from R.drawable.help6.
        View page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView();
        assertEquals(R.drawable.help6, shadowOf(((ImageView) page.findViewById(R.id.img_help)).getDrawable())
                .getCreatedFromResId());

        // The start button records that help was shown before settings opens.
        click(help, R.id.btn_start);
        assertTrue(Prefs.isHelpShown(help));
        SmartSettingActivity settings = next(help, SmartSettingActivity.class);
        back(settings);
        SmartMainActivity mainScreen = next(settings, SmartMainActivity.class);
        // Tracks are loaded after the screen opens, so the count is read once the list exists; it
        // must equal Device.SONGS.
        Device.waitFor(() -> mainScreen.appManager.getAllTracks() != null);
        assertEquals(Device.SONGS.length, mainScreen.appManager.getAllTracks().size());

        // the next start, in a new process, goes straight to the main screen
        MusicLibrary.getInstance().release();
        // The help-shown flag kept from the first run sends this launch straight to the main
        // screen.
        next(launch(), SmartMainActivity.class);
    }

    @Test
    public void deniedStoragePermissionExitsAndAnExplainedGrantGoesOn() throws Exception {
        // Denied before launch, so the splash has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        Activity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // Every slot of the answer is a denial.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        Device.waitFor(() -> true);
        // Drains every started intent: an intent with a component would mean a screen was opened
        // after the refusal.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull("opened " + started.getComponent(), started.getComponent());
        }

        // asked again after a refusal: the reason is explained first, then the grant goes on
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        splash = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is the format string filled with the app name.
        assertEquals(String.format(splash.getString(R.string.format_request_permision), splash.getString(R.string.app_name)),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        request = shadowOf(splash).getLastRequestedPermission();
        // Granted before the result is delivered, so a check of the permission made after the
        // answer also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        next(splash, SmartHelpActivity.class);
    }

    @Test
    public void startsInTheCountrysLanguageKeepingItsFilesOnTheMemoryCard() throws Exception {
        // The default locale is saved and restored in finally, so the other tests keep their own
        // locale.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            // External storage is mounted, so files are expected there rather than in the internal
            // files directory.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            SmartHelpActivity help = next(launch(), SmartHelpActivity.class);
            assertEquals("FR", Prefs.getLanguage(help));
            assertEquals(4, help.appManager.getThemes().size());
            // The database is written under a hidden .tmp folder on the card, and no copy is left
            // under getFilesDir().
            assertTrue(new File(Environment.getExternalStorageDirectory(), "SmartPlayer/.tmp/encrypted20.db").isFile());
            assertFalse(new File(help.getFilesDir(), "SmartPlayer/encrypted20.db").exists());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
