/*
 * Robolectric tests that open the main activity, go to the videos page and check the lists it
 * shows and the video player activity that a tap starts. The player's VideoView is read through
 * Robolectric's ShadowVideoView, so the path and state it was given can be checked without real
 * playback. Both tests start from openMain, from the base test class. The path helper builds the
 * file each video is expected to play from: the external storage Movies folder, then the album,
 * then the title.
 */
package com.custom.musicplayer;

import android.os.Environment;
import android.widget.VideoView;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The videos page and the video player. */
@Config(qualifiers = "h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest extends AppTest {
    /** All videos sort from their menu; a tap stops the music and plays the list from that video, the next at its end. */
    @Test
    public void tappedVideoPlaysThenTheNextAndMusicStops() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_videos);
        Ui.assertTexts(main, R.id.tv_song, "Beach Day.mp4", "Mountain Walk.mp4", "Birthday Party.mp4");
        click(Ui.fab(main, R.id.btn_menu, null));
        // Index 1 of list_sort is the menu's second sort entry, which must give the order asserted
        // next.
        click(Ui.fab(main, R.id.btn_menu, main.getResources().getStringArray(R.array.list_sort)[1]));
        Ui.assertTexts(main, R.id.tv_song, "Mountain Walk.mp4", "Birthday Party.mp4", "Beach Day.mp4");

        // Clearing first makes getNextStartedService below return the service started by the tap,
        // not one started while the main activity opened.
        shadowOf(main).clearStartedServices();
        Ui.tap(main, R.id.layout_root, "Birthday Party.mp4", R.id.layout_root);
        SmartVideoActivity player = next(main, SmartVideoActivity.class);
        assertEquals(main.getPackageName() + ".action.STOP", shadowOf(main).getNextStartedService().getAction());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(path("Family", "Birthday Party"), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("Birthday Party.mp4", player.getSupportActionBar().getTitle());
        // Calling the completion listener by hand stands for the end of playback. The player must
        // then move to the video after Birthday Party in the sorted order, which is Beach Day.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(path("Holiday", "Beach Day"), video.getVideoPath());
        assertEquals("Beach Day.mp4", player.getSupportActionBar().getTitle());
    }

    /** An album opens its videos; a heart adds a video to the favourites tab and a second heart there removes it; search finds a video. */
    @Test
    public void albumsFavouritesAndSearch() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_videos);
        Ui.tab(main, 1);
        Ui.assertTexts(main, R.id.tv_name, "Holiday", "Family");
        Ui.tap(main, R.id.layout_root, "Holiday", R.id.layout_img);
        Ui.assertTexts(main, R.id.tv_song, "Beach Day.mp4", "Mountain Walk.mp4");
        Ui.tap(main, R.id.layout_root, "Mountain Walk.mp4", R.id.img_favorite);
        Ui.tab(main, 2);
        Ui.assertTexts(main, R.id.tv_song, "Mountain Walk.mp4");
        Ui.tap(main, R.id.layout_root, "Mountain Walk.mp4", R.id.img_favorite);
        Ui.assertTexts(main, R.id.tv_song);

        // The search button must be clicked to open the search box before any text can go in.
        click(main.searchView.findViewById(android.support.v7.appcompat.R.id.search_button));
        // A lower-case query is used, so the test expects the match to ignore case against
        // "Birthday Party".
        main.searchEditText.setText("party");
        Ui.assertTexts(main, R.id.tv_song, "Birthday Party.mp4");
    }

    private static String path(String album, String title) {
        // For example, path("Holiday", "Beach Day") is the absolute path of Movies/Holiday/Beach
        // Day.mp4 under the external storage directory.
        return new File(Environment.getExternalStorageDirectory(), "Movies/" + album + "/" + title + ".mp4").getAbsolutePath();
    }
}
