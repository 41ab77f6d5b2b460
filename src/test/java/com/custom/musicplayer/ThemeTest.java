/*
 * Tests themes and backgrounds: choosing a theme from the grid, previewing it and applying it;
 * leaving a preview without applying; and setting an own background from the gallery or the camera
 * through the crop screen. The helpers model the activity-for-result hand-offs: choose answers the
 * camera-or-gallery dialog, build starts the activity that was asked for, and crop hands the
 * picker's result back, then the crop screen's. assertBackground and shows check the
 * img_background view through Universal Image Loader, by its pending loading URI or by its memory
 * cache. Gallery pictures are added as MediaStore rows through the content resolver, with real
 * image files behind them.
 */
package com.custom.musicplayer;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Color;
import android.hardware.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.musicplayer.media.activity.CameraActivity;
import com.custom.musicplayer.media.activity.CropPhotoActivity;
import com.custom.musicplayer.media.activity.DBCameraPreview;
import com.custom.musicplayer.media.activity.GalleryActivity;
import com.github.clans.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import unnamed.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: themes and backgrounds. */
public class ThemeTest extends AppTest {
    /**
     * Expected colours of the theme at grid position 1: the toolbar colour and the all-songs tile
     * colour.
     */
    private static final int FOREST_MAIN = Color.parseColor("#2E7D32");
    private static final int FOREST_ALL_SONGS = Color.parseColor("#388E3C");

    @Test
    public void themePreviewedWithCountsAndAppliedRecoloursTheScreens() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_theme);
        SmartThemeActivity themes = next(main, SmartThemeActivity.class);
        GridView grid = (GridView) themes.findViewById(R.id.grid_theme);
        // The grid's adapter is set after start-up, so it is waited for before it is read.
        Device.waitFor(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row for position 1.
        View forest = grid.getAdapter().getView(1, null, grid);
        assertEquals("Forest", ((TextView) forest.findViewById(R.id.tv_theme_name)).getText().toString());
        click(forest.findViewById(R.id.layout_img));

        SmartPreviewThemeActivity preview = next(themes, SmartPreviewThemeActivity.class);
        // Both the theme config and the action bar title are set later, so the counts and colours
        // are read only after both appear.
        Device.waitFor(() -> preview.themeConfig != null && "Forest".equals(preview.getSupportActionBar().getTitle()));
        // The counts come from the library Device sets up: 5 songs by 3 artists.
        assertEquals("5 songs", text(preview, R.id.tv_number_song));
        assertEquals("3 artists", text(preview, R.id.tv_number_artist));
        assertEquals(FOREST_ALL_SONGS, color(preview.findViewById(R.id.layout_all_songs)));
        assertEquals(FOREST_MAIN, color(preview.findViewById(R.id.toolbar)));
        click(preview, R.id.btn_apply);

        themes = next(preview, SmartThemeActivity.class);
        // Applying stores the grid position as the theme index and the theme's first image as the
        // background.
        assertEquals(1, Prefs.getColorTheme(themes));
        assertEquals("assets://themes/1/bg1.jpg", Prefs.getBackground(themes));
        back(themes);
        // Returning to main shows the new theme's colours and background on that screen.
        SmartMainActivity recoloured = next(themes, SmartMainActivity.class);
        Device.waitFor(() -> recoloured.getSupportActionBar() != null);
        assertEquals(FOREST_MAIN, color(recoloured.findViewById(R.id.toolbar)));
        assertEquals(FOREST_ALL_SONGS, color(recoloured.findViewById(R.id.layout_all_songs)));
        assertBackground(recoloured, "assets://themes/1/bg1.jpg");
    }

    @Test
    public void cancelledPreviewKeepsThemeAndBackground() throws Exception {
        // A background of theme 7 is stored first, so the check below shows that a preview without
        // apply leaves it as it was.
        Prefs.setBackground(RuntimeEnvironment.getApplication(), "assets://themes/7/bg2.jpg");
        SmartThemeActivity themes = openThemes();
        GridView grid = (GridView) themes.findViewById(R.id.grid_theme);
        // Position 2 is expected to be the theme titled "Sunset".
        click(grid.getAdapter().getView(2, null, grid).findViewById(R.id.layout_img));
        SmartPreviewThemeActivity preview = next(themes, SmartPreviewThemeActivity.class);
        Device.waitFor(() -> "Sunset".equals(preview.getSupportActionBar().getTitle()));
        back(preview);
        themes = next(preview, SmartThemeActivity.class);
        // No theme is applied in this test, so the theme stays at 7 with its main colour.
        assertEquals(7, Prefs.getColorTheme(themes));
        assertEquals(Color.parseColor("#283593"), Prefs.getMainColor(themes));
        assertEquals("assets://themes/7/bg2.jpg", Prefs.getBackground(themes));
    }

    @Test
    public void ownBackgroundFromGalleryIsCroppedAndShown() throws Exception {
        // One real picture, filed in MediaStore bucket 1 named "Camera", so the gallery has one
        // album with one image.
        File picture = cameraPicture();
        addImage(1, "Camera", System.currentTimeMillis(), picture.getAbsolutePath());

        SmartMainActivity main = openMain();
        ViewGroup drawer = (ViewGroup) main.findViewById(R.id.layout_menu_left);
        // The fifth drawer entry (index 4) opens the dialog that asks for camera or gallery.
        click(drawer.getChildAt(4).findViewById(R.id.layout_root));
        choose(1);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        GalleryActivity gallery = (GalleryActivity) build(request);
        ListView albums = (ListView) gallery.findViewById(R.id.list_album);
        Device.waitFor(() -> albums.getAdapter() != null);
        // Opens the first album in the list.
        albums.performItemClick(null, 0, 0);
        GridView images = (GridView) gallery.findViewById(R.id.grid_image);
        click(images.getAdapter().getView(0, null, images).findViewById(R.id.img_view));
        shadowOf(gallery).clickMenuItem(R.id.action_done);
        // The gallery's result goes back to main, which then opens the crop screen; its result
        // comes back to main in turn.
        crop(main, request, gallery);
        String uri = Prefs.getBackground(main);
        assertTrue(uri, uri.startsWith("file://" + main.appManager.getCacheDir(main, false)));
        assertBackground(main, uri);
    }

    /** A gallery row reused for an album without a thumbnail stops showing the album it showed before. */
    @Test
    public void reusedGalleryRowDropsOtherAlbumsThumbnail() throws Exception {
        File picture = cameraPicture();
        // The new row's id links the thumbnail row below to this image.
        long id = ContentUris.parseId(addImage(1, "Camera", 2000, picture.getAbsolutePath()));
        ContentValues thumbnail = new ContentValues();
        thumbnail.put(MediaStore.Images.Thumbnails.IMAGE_ID, id);
        thumbnail.put(MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.MINI_KIND);
        thumbnail.put(MediaStore.Images.Thumbnails.DATA, picture.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbnail);
        // The second album's row points at a file that is never written, and it has no thumbnail
        // row; its date taken is 1000, against 2000 for the camera picture.
        addImage(2, "Screenshots", 1000, new File(picture.getParentFile(), "screen.jpg").getAbsolutePath());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ListView albums = (ListView) gallery.findViewById(R.id.list_album);
        Device.waitFor(() -> albums.getAdapter() != null);
        // Row 0 is built fresh and is expected to show the camera album's thumbnail.
        View row = albums.getAdapter().getView(0, null, albums);
        ImageView thumb = (ImageView) row.findViewById(R.id.img_thumb);
        String uri = "file://" + picture.getAbsolutePath();
        assertTrue(Device.waitFor(() -> shows(thumb, uri)));
        // The same row is passed back as convertView for position 1, as a list does when it
        // recycles a row.
        albums.getAdapter().getView(1, row, albums);
        assertEquals("Screenshots", ((TextView) row.findViewById(R.id.tv_name_album)).getText().toString());
        // The reused row must no longer hold the bitmap of the camera album.
        assertFalse(shows(thumb, uri));
    }

    /** A picture in the camera's folder on the device. */
    private static File cameraPicture() throws Exception {
        // Copies a bundled theme image into DCIM/Camera, so the gallery and the crop screen get a
        // decodable file.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        picture.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("themes/1/bg2.jpg")) {
            // Files.copy without a replace option fails if the file already exists, so this is
            // called only once per test.
            Files.copy(in, picture.toPath());
        }
        return picture;
    }

    /**
     * Inserts a MediaStore image row with its album (bucket id and name), date taken and file
     * path, and returns the new row's URI.
     */
    private static Uri addImage(long bucket, String name, long taken, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.BUCKET_ID, bucket);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        values.put(MediaStore.Images.Media.DATA, path);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void backgroundChangedToThemeImageOrCameraShotAndRemoved() throws Exception {
        SmartThemeActivity themes = openThemes();
        click(menuButton(themes, R.string.title_change_background));
        SmartBackgroundActivity backgrounds = next(themes, SmartBackgroundActivity.class);
        GridView grid = (GridView) backgrounds.findViewById(R.id.grid_background);
        Device.waitFor(() -> grid.getAdapter() != null);
        // The current theme offers two backgrounds, and the first is marked selected.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.icon_selected).getVisibility());
        // Picking the second one applies it at once and moves the selection mark off the first.
        grid.performItemClick(null, 1, 1);
        assertBackground(backgrounds, "assets://themes/7/bg2.jpg");
        assertEquals("assets://themes/7/bg2.jpg", Prefs.getBackground(backgrounds));
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.icon_selected).getVisibility());
        back(backgrounds);
        themes = next(backgrounds, SmartThemeActivity.class);

        // a camera shot, cropped
        SmartThemeActivity screen = themes;
        // The add button appears on the returning screen only after a delay, so it is waited for.
        Device.waitFor(() -> menuButton(screen, R.string.title_add_your_background) != null);
        click(menuButton(themes, R.string.title_add_your_background));
        // Index 0 of the dialog is the camera.
        choose(0);
        ShadowActivity.IntentForResult request = shadowOf(themes).getNextStartedActivityForResult();
        CameraActivity camera = (CameraActivity) build(request);
        click(camera, R.id.btn_take_pic);
        click(camera, R.id.btn_done);
        crop(themes, request, camera);
        String shot = Prefs.getBackground(themes);
        assertTrue(shot, shot.startsWith("file://"));
        assertBackground(themes, shot);

        // removed: the theme's own background is shown again
        menuButton(themes, R.string.title_remove_background).performClick();
        assertBackground(themes, "assets://themes/7/bg1.jpg");
        assertEquals("", Prefs.getBackground(themes));
        assertNull(menuButton(themes, R.string.title_remove_background));
    }

    @Test
    public void cameraTakesItsLargestPictureSizeAndShootsAfterTheScreenIsLeftAndResumed() throws Exception {
        // Seeds camera 0 with the supported sizes. By area, 4000x3000 is 12,000,000 pixels,
        // against 9,734,400 for 4160x2340, 7,990,272 for 3264x2448 and 2,073,600 for 1920x1080, so
        // it is the largest.
        Camera back = Camera.open(0);
        Camera.Parameters parameters = back.getParameters();
        parameters.set("picture-size-values", "4000x3000,4160x2340,3264x2448,1920x1080");
        back.setParameters(parameters);
        back.release();

        SmartThemeActivity themes = openThemes();
        Device.waitFor(() -> menuButton(themes, R.string.title_add_your_background) != null);
        click(menuButton(themes, R.string.title_add_your_background));
        choose(0);
        ShadowActivity.IntentForResult request = shadowOf(themes).getNextStartedActivityForResult();
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, request.intent).setup();
        Device.waitFor(() -> true);
        CameraActivity camera = screen.get();
        ViewGroup preview = (ViewGroup) camera.findViewById(R.id.camera_preview);
        // The size is read from the camera held by the preview view in camera_preview.
        Camera.Size size = ((DBCameraPreview) preview.getChildAt(0)).camera.getParameters().getPictureSize();
        assertEquals("4000x3000", size.width + "x" + size.height);

        // After a pause and a resume the preview must be visible again and a shot must still go
        // through to the crop screen.
        screen.pause().resume();
        Device.waitFor(() -> true);
        assertEquals(View.VISIBLE, preview.getVisibility());
        click(camera, R.id.btn_take_pic);
        click(camera, R.id.btn_done);
        crop(themes, request, camera);
        assertTrue(Prefs.getBackground(themes).startsWith("file://"));
    }

    /**
     * Builds the theme screen directly and waits for the grid's adapter to be set.
     */
    private SmartThemeActivity openThemes() {
        SmartThemeActivity themes = Robolectric.buildActivity(SmartThemeActivity.class).setup().get();
        GridView grid = (GridView) themes.findViewById(R.id.grid_theme);
        Device.waitFor(() -> grid.getAdapter() != null);
        return themes;
    }

    /** Taps an item of the dialog asking for the camera (0) or the gallery (1). */
    private static void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The row view at index which is passed with position and id both equal to which.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        Device.waitFor(() -> true);
    }

    /** Hands the picture screen's answer back; the crop screen then opens, and its answer comes back too. */
    private static void crop(Activity screen, ShadowActivity.IntentForResult request, Activity picker) {
        // The picker must have finished with RESULT_OK before its result is handed on.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Handing the picture back makes the screen start the crop screen for a result; that
        // request is taken here.
        ShadowActivity.IntentForResult cropRequest = shadowOf(screen).getNextStartedActivityForResult();
        CropPhotoActivity crop = (CropPhotoActivity) build(cropRequest);
        // The crop screen is ready once its image info is visible; only then is done tapped.
        Device.waitFor(() -> crop.findViewById(R.id.tv_img_info).getVisibility() == View.VISIBLE);
        click(crop, R.id.icon_done);
        // The result code is read only after the crop screen is finishing.
        Device.waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(screen).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static Activity build(ShadowActivity.IntentForResult request) {
        // A missing request fails here with an assertion rather than later with a null pointer.
        assertNotNull(request);
        Activity activity = Device.start(request.intent);
        Device.waitFor(() -> true);
        return activity;
    }

    /**
     * Returns the floating button in btn_more with this label, or null when the menu has none; the
     * remove check relies on that null.
     */
    private static FloatingActionButton menuButton(SmartThemeActivity themes, int label) {
        return Ui.fab(themes, R.id.btn_more, themes.getString(label));
    }

    /**
     * Works only on views whose background is a ColorDrawable.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * The screen's background view loads the picture at uri, or shows it from the loader's memory (which keeps
     * one size a picture: a check right after the change is needed where thumbnails of it are shown too).
     */
    private static void assertBackground(Activity screen, String uri) {
        ImageView background = (ImageView) screen.findViewById(R.id.img_background);
        // A non-null loading URI means a load is still under way; the loader adds a size suffix to
        // it, hence the prefix check with "_". A null URI means the picture was shown from memory,
        // which shows checks instead.
        String loading = ImageLoader.getInstance().getLoadingUriForView(background);
        assertTrue("background is " + loading, loading != null ? loading.startsWith(uri + "_") : shows(background, uri));
        // Waits for the load to finish, after which the view must hold a bitmap.
        Device.waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(background) == null);
        assertTrue(background.getDrawable() instanceof BitmapDrawable);
    }

    private static boolean shows(ImageView view, String uri) {
        Drawable drawable = view.getDrawable();
        // True only when the view's bitmap is one of the bitmaps the memory cache keeps for this
        // URI, whatever size it was cached at.
        return drawable instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) drawable).getBitmap());
    }
}
