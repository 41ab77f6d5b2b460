/*
 * Searches the online catalogue off the UI thread and lists the tracks in a ListView through a
 * SongAdapter. setupViews finds the views, colours them from the activity's theme, then searches
 * for the stored keyword. search stores each query, shows the spinner and queues the request.
 * showTracks swaps the adapter on the UI thread. The tracks field it fills is what the song
 * callbacks later pass to the activity for playback or for the options menu.
 */
package com.custom.musicplayer.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import unnamed.Network;
import unnamed.PlaybackManager;
import unnamed.Prefs;
import unnamed.SongActionListener;
import unnamed.SongAdapter;
import unnamed.SoundCloudClient;
import unnamed.TaskExecutor;
import unnamed.Track;

/**
 * Hot music online: searches the online catalogue, first for the kept keyword and then for each
 * query the activity passes to search, lists the tracks found, and a tap streams one through the
 * service.
 */
public class FragmentCloudMusic extends DBFragment implements SongActionListener {

    public static final String TAG = FragmentCloudMusic.class.getSimpleName();

    private SmartMainActivity activity;

    private ListView listView;

    private TextView emptyText;

    private ArrayList<Track> tracks;

    private SongAdapter adapter;

    private CircularProgressBar progressBar;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracks, container, false);
    }

    @Override
    public void setupViews() {
        activity = (SmartMainActivity) getActivity();

        listView = (ListView) rootView.findViewById(R.id.list_tracks);
        // The two true arguments pause image loading both while the list scrolls and while it is
        // flung, so row images load once it settles.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // Without a theme config the layout's divider colour stays, but the height is set in
        // either case.
        if (activity.themeConfig != null) {
            listView.setDivider(new ColorDrawable(activity.themeConfig.getDividerColor()));
        }
        listView.setDividerHeight(activity.getResources().getDimensionPixelOffset(R.dimen.devider));

        emptyText = (TextView) rootView.findViewById(R.id.tv_no_result);
        emptyText.setTypeface(activity.regularTypeface);
        emptyText.setTextColor(activity.headlineColor);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        progressBar.setColor(activity.headlineColor);

        // Must come after the lookups above, since search uses activity and progressBar.
        search(Prefs.getKeyword(activity));
    }

    /**
     * Lists the online tracks matching the query, which is kept as the keyword the page opens
     * with. Searches run one after another, so the last query's results are shown last.
     */
    public void search(final String query) {
        // Offline, nothing is stored or fetched and the current list stays as it was.
        if (!Network.isConnected(activity)) {
            activity.showToastRes(R.string.info_lose_internet);
            return;
        }
        Prefs.setKeyword(activity, query);
        progressBar.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().getSerialExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Asks for up to 50 results from offset 0. found may be null, which showTracks
                // treats the same as no results.
                final ArrayList<Track> found = SoundCloudClient.searchTracks(query, 0, 50);
                if (found != null) {
                    for (Track track : found) {
                        // The search results don't carry the online flag, and only online tracks
                        // are streamed.
                        track.setOnline(true);
                    }
                }
                // Views may only be changed on the UI thread, so hiding the spinner and listing
                // the results are posted back to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        showTracks(found);
                    }
                });
            }
        });
    }

    private void showTracks(ArrayList<Track> _tracks) {
        // The old adapter is detached first, so after an empty or null result the list holds no
        // stale rows.
        listView.setAdapter(null);
        tracks = _tracks;
        emptyText.setVisibility(_tracks != null && _tracks.size() > 0 ? View.GONE : View.VISIBLE);
        listView.setVisibility(_tracks != null && _tracks.size() > 0 ? View.VISIBLE : View.GONE);
        // Example: null or 0 results show the empty text and hide the list; 3 results hide the
        // text and bind a new adapter.
        if (_tracks != null && _tracks.size() > 0) {
            adapter = new SongAdapter(activity, _tracks, activity.boldTypeface, activity.regularTypeface, activity.trackImageOptions);
            listView.setAdapter(adapter);
            adapter.setListener(this);
        }
    }

    @Override
    public void onSongLongClick(Track track) {
        if (!Network.isConnected(activity)) {
            activity.showToastRes(R.string.info_lose_internet);
            return;
        }
        // The queue is a copy, so the next search does not change it.
        PlaybackManager.getInstance().setPlaylist((ArrayList<Track>) tracks.clone());
        activity.onSongChanged(track, true);
    }

    @Override
    public void onSongChecked(Track track, boolean isChecked) {
        // adapter stays null until a search returns at least one track, so a check before then is
        // ignored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongClick(View v, Track track) {
        // Unlike a long press, this makes no connection check and no copy; the live result list is
        // passed.
        activity.showSongOptions(v, this, track, tracks);
    }
}
