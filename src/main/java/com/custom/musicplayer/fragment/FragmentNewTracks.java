/*
 * Lists the tracks of one list type, taken from the "type" argument, using appManager's cached
 * track lists. loadTracks shows the progress bar, has appManager load the list if it is not
 * cached, and copies it on a TaskExecutor thread. showTracks then puts the copy in a SongAdapter
 * on the UI thread, or shows the empty text. The fragment is the adapter's listener. A long press
 * plays a track with the full list as the playlist, a tap opens the song menu, and checking a row
 * sends favorite broadcasts and tells a FragmentHistory parent.
 */
package com.custom.musicplayer.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartMainActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.view.CircularProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import unnamed.MenuConfig;
import unnamed.Network;
import unnamed.PlaybackManager;
import unnamed.SelectableAdapter;
import unnamed.SongAdapter;
import unnamed.SongActionListener;
import unnamed.TaskExecutor;
import unnamed.Track;

public class FragmentNewTracks extends DBFragment implements MenuConfig, SongActionListener {

    public static final String TAG = FragmentNewTracks.class.getSimpleName();

    private SmartMainActivity activity;

    private ListView listView;

    private TextView emptyText;

    private ArrayList<Track> tracks;

    private SelectableAdapter adapter;

    /**
     * The list type from the "type" argument: 0 when there are no arguments, and -1 when the
     * bundle lacks the key.
     */
    private int type;

    private CircularProgressBar progressBar;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracks, container, false);
    }

    @Override
    public void setupViews() {
        activity = (SmartMainActivity) getActivity();

        listView = (ListView) rootView.findViewById(R.id.list_tracks);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        if (activity.themeConfig != null) {
            listView.setDivider(new ColorDrawable(activity.themeConfig.getDividerColor()));
        }
        listView.setDividerHeight(activity.getResources().getDimensionPixelOffset(R.dimen.devider));

        emptyText = (TextView) rootView.findViewById(R.id.tv_no_result);
        emptyText.setTypeface(activity.regularTypeface);
        emptyText.setTextColor(activity.headlineColor);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        progressBar.setColor(activity.headlineColor);

        // Covers an onVisible that ran before setupViews, while activity was still null and
        // nothing loaded.
        if (isFirstVisible()) {
            loadTracks();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (activity == null || isLoaded()) {
            return;
        }
        setLoaded(true);
        loadTracks();
    }

    /**
     * Needs setupViews to have run, since progressBar is used right away.
     */
    public void loadTracks() {
        progressBar.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {

            private ArrayList<Track> loadedTracks;

            @Override
            public void run() {

                // A list that appManager already holds is read as it is, without loading it again.
                if (activity.appManager.getTrackList(type) == null) {
                    activity.appManager.loadTrackList(activity, type);
                }

                ArrayList<Track> list = activity.appManager.getTrackList(type);
                if (list != null && list.size() > 0) {
                    // A shallow copy, so showTracks can later clear it without emptying
                    // appManager's list; a null or empty list leaves loadedTracks null.
                    loadedTracks = (ArrayList<Track>) list.clone();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        showTracks(loadedTracks);
                    }
                });
            }
        });
    }

    private void showTracks(ArrayList<Track> _tracks) {
        // The adapter is detached before the old list is cleared, so the ListView is not showing a
        // list that is being emptied.
        listView.setAdapter(null);
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }
        tracks = _tracks;
        // A null or empty list shows only the empty text; otherwise only the list shows, with a
        // new SongAdapter. When the list turns empty, adapter still refers to the last
        // SongAdapter.
        emptyText.setVisibility(_tracks != null && _tracks.size() > 0 ? View.GONE : View.VISIBLE);
        listView.setVisibility(_tracks != null && _tracks.size() > 0 ? View.VISIBLE : View.GONE);
        if (_tracks != null && _tracks.size() > 0) {
            SongAdapter songAdapter = new SongAdapter(activity, _tracks, activity.boldTypeface, activity.regularTypeface, activity.trackImageOptions);
            listView.setAdapter(songAdapter);
            songAdapter.setListener(this);
            adapter = songAdapter;
        }
    }

    @Override
    public synchronized void refresh() {
        if (activity != null) {
            loadTracks();
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", -1);
        }
    }

    @Override
    public void onSongLongClick(final Track track) {
        // When the device is offline and the track is online, a toast shows and nothing plays;
        // local tracks still play without a connection.
        if (!Network.isConnected(activity) && track.isOnline()) {
            activity.showToastRes(R.string.info_lose_internet);
            return;
        }
        // The playlist becomes a copy of appManager's full list for this type, not the copy shown
        // here, and only when that list is non-empty.
        ArrayList<Track> tracks = activity.appManager.getTrackList(type);
        if (tracks != null && tracks.size() > 0) {
            PlaybackManager.getInstance().setPlaylist((ArrayList<Track>) tracks.clone());
            activity.onSongChanged(track, true);
        }
    }

    @Override
    public void onSongChecked(Track track, boolean isChecked) {
        // A FragmentHistory parent is told directly, with the same action name and the track id as
        // a string.
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof FragmentHistory) {
            if (track != null) {
                ((FragmentHistory) parent).onFavoritesChanged(isChecked ? ".action.ACTION_ADD_FAVORITE" : ".action.ACTION_REMOVE_FAVORITE", String.valueOf(track.getId()));
            }
        }

        if (activity != null) {
            if (isChecked) {
                activity.sendBroadcastAction(".action.ACTION_ADD_FAVORITE");
            } else {
                activity.sendPlayerBroadcast(".action.ACTION_REMOVE_FAVORITE", String.valueOf(track.getId()));
            }
        }
    }

    @Override
    public void onSongClick(View v, Track track) {
        // The menu gets the shown list, which is null until the first load has finished.
        activity.showSongOptions(v, this, track, tracks);
    }
}
