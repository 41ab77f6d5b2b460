/*
 * Opens the home screen after the first run and checks the song, artist, album and favourite
 * counts against the bundled data. It also checks the text colours and each tile's background
 * colour in the default theme. It then walks the navigation. A tile and the third drawer item each
 * add a tagged fragment that back removes, leaving home visible with its title. A final back shows
 * the exit prompt, whose positive button finishes the activity.
 */
package com.custom.musicplayer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home and navigation. */
public class HomeTest extends AppTest {
    /** The home tiles and their colours in the default theme (id 7, "Midnight Blue") of encrypted20.db. */
    private static final int[] TILES = {R.id.layout_all_songs, R.id.layout_hot, R.id.layout_all_artist,
            R.id.layout_all_album, R.id.layout_all_favorite, R.id.layout_all_playlist,
            R.id.layout_videos, R.id.layout_equalizer, R.id.layout_theme, R.id.layout_share};
    /**
     * Paired by index with TILES, so both arrays must hold the same ten entries in the same order.
     */
    private static final String[] COLORS = {"#3949AB", "#3949AB", "#00897B", "#8E24AA", "#D81B60", "#F4511E",
            "#5C6BC0", "#26A69A", "#AB47BC", "#EC407A"};

    @Test
    public void homeShowsCountsInThemeColoursAndNavigates() throws Exception {
        SmartMainActivity main = openMain();
        // Counts above one take a plural word. The favourite count of zero is expected as "0
        // song".
        assertEquals("5 songs", text(main, R.id.tv_number_song));
        assertEquals("3 artists", text(main, R.id.tv_number_artist));
        assertEquals("3 albums", text(main, R.id.tv_number_album));
        assertEquals("0 song", text(main, R.id.tv_number_favorite));
        assertEquals(Color.parseColor("#E8EAF6"), ((TextView) main.findViewById(R.id.tv_number_song)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FFFFFF"), ((TextView) main.findViewById(R.id.tv_all_song)).getCurrentTextColor());
        for (int i = 0; i < TILES.length; i++) {
            // The tile's resource entry name is the failure message, so a wrong colour names the
            // tile that has it.
            assertEquals(main.getResources().getResourceEntryName(TILES[i]), Color.parseColor(COLORS[i]),
                    ((ColorDrawable) main.findViewById(TILES[i]).getBackground()).getColor());
        }

        // a tile opens its page, back returns home
        click(main, R.id.layout_all_album);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TAG_ALL_MUSIC"));
        back(main);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TAG_ALL_MUSIC"));
        // After back removes the page, the home fragment must be shown again, not merely the page
        // gone.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_home).isVisible());

        // the drawer's third item is the history page
        ViewGroup drawer = (ViewGroup) main.findViewById(R.id.layout_menu_left);
        // Index 2 of the drawer's children is the third item, the history entry.
        click(drawer.getChildAt(2).findViewById(R.id.layout_root));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TAG_HISTORY"));
        back(main);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TAG_HISTORY"));
        assertEquals(main.getString(R.string.title_home), main.getSupportActionBar().getTitle());

        // back at home asks before the app exits
        back(main);
        // The most recent dialog is the exit prompt raised by the back press just before.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.info_exit), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
    }
}
