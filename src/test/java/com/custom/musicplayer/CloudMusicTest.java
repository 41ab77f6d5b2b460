package com.custom.musicplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.PlaybackManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Hot music online, searched in the catalogue stand-in and streamed through the service. */
@Config(qualifiers = "h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudMusicTest extends AppTest {
    /** The hot tile lists the kept keyword's tracks; a search lists its matches (or none); a tap streams the track. */
    @Test
    public void hotMusicIsSearchedAndATapStreams() throws Exception {
        SmartMainActivity main = openMain();
        click(main, R.id.layout_hot);
        Ui.assertTexts(main, R.id.tv_song, "EDM Sunrise", "EDM Night Drive", "Festival EDM Anthem");
        click(main.searchView.findViewById(android.support.v7.appcompat.R.id.search_button));
        main.searchEditText.setText("no such song");
        Ui.assertTexts(main, R.id.tv_song);
        main.searchEditText.setText("quiet keys");
        Ui.assertTexts(main, R.id.tv_song, "Lo-fi Rain Study", "Piano in the Park");

        Ui.tap(main, R.id.layout_root, "Piano in the Park", R.id.layout_root);
        serveWhenStarted();
        Device.waitFor(() -> PlaybackManager.getInstance().getMediaPlayer() != null);
        assertEquals(DataSource.toDataSource(System.getProperty("musicapi.base") + "/audio/310007.wav"),
                shadowOf(PlaybackManager.getInstance().getMediaPlayer()).getDataSource());
    }

    /** Without a connection the hot tile only says so; once it is back, the tile opens hot music. */
    @Test
    public void offlineHotTileGivesTheMessage() throws Exception {
        SmartMainActivity main = openMain();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(main, R.id.layout_hot);
        assertEquals(main.getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TAG_CLOUD_MUSIC"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(main, R.id.layout_hot);
        Ui.assertTexts(main, R.id.tv_song, "EDM Sunrise", "EDM Night Drive", "Festival EDM Anthem");
    }
}
