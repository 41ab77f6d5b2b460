/*
 * Home screen with colored tiles that show counts and open menu pages. setupViews finds the count
 * views and calls applyTheme. applyTheme styles each HOME tile and each MENU tile and wires its
 * click to selectMenuPage, then colors the icons and fills the counts. Counts come only from lists
 * already cached in appManager. Icon colors are applied again when the screen resumes after a
 * pause.
 */
package com.custom.musicplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartMainActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;

import java.util.ArrayList;

import unnamed.MenuConfig;
import unnamed.MusicPlaylist;
import unnamed.Playlist;
import unnamed.Track;

public class FragmentHome extends DBFragment implements MenuConfig {

    public static final String TAG = FragmentHome.class.getSimpleName();

    private SmartMainActivity activity;

    /**
     * Set in onPause, so onResume recolors the icons only on a return and not on the first resume.
     */
    private boolean paused;

    private TextView numberSongs;
    private TextView numberArtists;
    private TextView numberAlbums;
    private TextView numberPlaylists;
    private TextView numberFavorites;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void setupViews() {
        activity = (SmartMainActivity) getActivity();

        numberSongs = (TextView) rootView.findViewById(R.id.tv_number_song);
        numberArtists = (TextView) rootView.findViewById(R.id.tv_number_artist);
        numberAlbums = (TextView) rootView.findViewById(R.id.tv_number_album);
        numberPlaylists = (TextView) rootView.findViewById(R.id.tv_number_playlist);
        numberFavorites = (TextView) rootView.findViewById(R.id.tv_number_favorite);
        applyTheme();
    }

    public void applyTheme() {

        // Without a theme, no tile is styled or wired and no count is filled in.
        if (activity != null && activity.themeConfig != null) {
            ArrayList<Integer> colors = activity.themeConfig.getHomeTileColors();
            // The loop length comes from HOME_TEXT_IDS, so HOME_COUNT_IDS, HOME_LAYOUT_IDS,
            // ITEM_TYPES and the tile colors need at least as many entries.
            int size = HOME_TEXT_IDS.length;
            for (int i = 0; i < size; i++) {
                // set color text
                TextView number = (TextView) rootView.findViewById(HOME_COUNT_IDS[i]);
                number.setTypeface(activity.regularTypeface);
                number.setSelected(true);
                number.setTextColor(activity.themeConfig.getHomeBodyColor());

                TextView textView = (TextView) rootView.findViewById(HOME_TEXT_IDS[i]);
                textView.setTypeface(activity.boldTypeface);
                textView.setSelected(true);
                textView.setTextColor(activity.themeConfig.getHomeHeadlineColor());

                // set color background
                View layout = rootView.findViewById(HOME_LAYOUT_IDS[i]);
                layout.setBackgroundColor(colors.get(i));

                // The listener captures a final copy of the index; the loop variable itself cannot
                // be used inside the anonymous class.
                final int position = i;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.selectMenuPage(ITEM_TYPES[position]);
                    }
                });
            }

            // The same steps for the smaller menu tiles, with MENU_LAYOUT_IDS, GRID_TYPES and the
            // menu colors indexed in step with MENU_TEXT_IDS.
            size = MENU_TEXT_IDS.length;
            colors = activity.themeConfig.getHomeMenuColors();
            for (int i = 0; i < size; i++) {
                TextView textView = (TextView) rootView.findViewById(MENU_TEXT_IDS[i]);
                textView.setTypeface(activity.regularTypeface);
                textView.setSelected(true);
                textView.setTextColor(activity.themeConfig.getHomeHeadlineColor());

                // set color background
                View layout = rootView.findViewById(MENU_LAYOUT_IDS[i]);
                layout.setBackgroundColor(colors.get(i));

                final int position = i;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.selectMenuPage(GRID_TYPES[position]);
                    }
                });
            }


            applyIconColors();

            refreshData();
        }
    }

    @Override
    public void refreshData() {
        // Before setupViews the count views are null and nothing happens. Each list is read from
        // appManager without loading, and a list that is not loaded counts as 0. Favorites come
        // from list 1, the same list FragmentFavorite shows, and use the song count wording.
        if (null != numberSongs) {
            ArrayList<Track> songs = activity.appManager.getAllTracks();
            activity.setCountText(R.string.format_number_music, R.string.format_number_musics, songs != null ? songs.size() : 0, numberSongs);
            ArrayList<MusicPlaylist> artists = (ArrayList<MusicPlaylist>) activity.appManager.getEntryList(4);
            activity.setCountText(R.string.format_artist, R.string.format_artists, artists != null ? artists.size() : 0, numberArtists);
            ArrayList<MusicPlaylist> albums = (ArrayList<MusicPlaylist>) activity.appManager.getEntryList(3);
            activity.setCountText(R.string.format_album, R.string.format_albums, albums != null ? albums.size() : 0, numberAlbums);
            ArrayList<Playlist> playlists = activity.appManager.getPlaylists();
            activity.setCountText(R.string.format_playlist, R.string.format_playlists, playlists != null ? playlists.size() : 0, numberPlaylists);
            ArrayList<Track> favoriteSongs = activity.appManager.getTrackList(1);
            activity.setCountText(R.string.format_number_music, R.string.format_number_musics, favoriteSongs != null ? favoriteSongs.size() : 0, numberFavorites);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            applyIconColors();
        }
    }

    /**
     * For each entry in ICON_IDS, an ImageView is tinted with ICON_DRAWABLES at the same index,
     * and a MaterialDesignIconView gets the color as its text color. Views of any other type are
     * left unchanged.
     */
    private void applyIconColors() {
        if (activity.themeConfig != null) {
            int size = ICON_IDS.length;
            int color = activity.themeConfig.getIconColor();
            for (int i = 0; i < size; i++) {
                View view = rootView.findViewById(ICON_IDS[i]);
                if (view instanceof ImageView) {
                    activity.tintViewById(ICON_IDS[i], color, ICON_DRAWABLES[i], false);
                } else if (view instanceof MaterialDesignIconView) {
                    ((MaterialDesignIconView) view).setTextColor(color);
                }
            }
        }
    }
}
