/*
 * Shows the track list that appManager keeps under id 1 in a list whose rows can be dragged to
 * reorder them. setupViews builds the list, and onVisible starts loadTracks once. loadTracks reads
 * the list on the shared executor and hands it to showTracks on the UI thread. showTracks stores
 * it in the tracks and trackPairs fields, which the drag listener, deleteSongFromFavorite and
 * refreshData then use. A drag reorders tracks and saves list 1 in the background; the adapter is
 * built over trackPairs.
 */
package com.custom.musicplayer.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartMainActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.view.ListDividerDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.Logger;
import unnamed.MenuConfig;
import unnamed.Network;
import unnamed.PlaybackManager;
import unnamed.SongAdapter2;
import unnamed.TaskExecutor;
import unnamed.Track;

public class FragmentFavorite extends DBFragment implements MenuConfig {

    public static final String TAG = FragmentFavorite.class.getSimpleName();

    private DragListView listView;
    private TextView emptyView;

    private SmartMainActivity activity;

    /**
     * The list used for playback and for drags; set only by showTracks, so it is null until the
     * first load finishes.
     */
    private ArrayList<Track> tracks;
    /**
     * The adapter's backing list; each pair holds a key and a track. On load the keys are the
     * track indices 0 to n-1; deleteSongFromFavorite removes pairs and refreshData inserts them.
     */
    private ArrayList<Pair<Long, Track>> trackPairs;

    private SongAdapter2 adapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracks_drag_drop, container, false);
    }

    @Override
    public void setupViews() {
        activity = (SmartMainActivity) getActivity();

        setupList();

        emptyView = (TextView) rootView.findViewById(R.id.tv_no_result);
        emptyView.setTypeface(activity.regularTypeface);
        emptyView.setTextColor(activity.headlineColor);

        // The page marked as shown first loads here; other pages load when their tab calls
        // onVisible.
        if (isFirstVisible()) {
            onVisible();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // onVisible can arrive before setupViews has set activity; then the loaded flag stays
        // unset, so a later call can still load.
        if (activity != null && !isLoaded()) {
            setLoaded(true);
            loadTracks();
        }
    }

    private void setupList() {
        listView = (DragListView) rootView.findViewById(R.id.list_tracks);
        listView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // Image loading pauses while the list moves and resumes once scrolling is idle.
        listView.getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ImageLoader.getInstance().resume();
                } else {
                    ImageLoader.getInstance().pause();
                }
            }
        });
        listView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Moves the dragged track within tracks; for example, from 0 to 2 on [A,B,C],
                // remove gives [B,C] and add gives [B,C,A]. The new order of list 1 is then saved
                // on the executor. Any exception is printed and not rethrown.
                if (null != tracks && (tracks.size() > 0)) {
                    synchronized (tracks) {
                        try {
                            Track track = tracks.remove(fromPosition);
                            tracks.add(toPosition, track);
                            TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    activity.appManager.saveTrackList(activity, 1);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // The divider drawable is tinted through the activity before it is used for row
        // separators.
        Drawable divider = activity.getResources().getDrawable(R.drawable.black_divider);
        activity.tintDrawable(divider);
        listView.getRecyclerView()
                .addItemDecoration(new ListDividerDecoration(activity, LinearLayoutManager.VERTICAL, divider));
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setCanDragHorizontally(false);
        // This overrides the earlier call in this method, so the list ends up with no vertical
        // scroll bar.
        listView.getRecyclerView().setVerticalScrollBarEnabled(false);
        listView.getRecyclerView().setHorizontalScrollBarEnabled(false);
    }

    /**
     * Shows the loading indicator, then on the executor reads list 1. If the list is not cached
     * yet, it loads it and reads it again. It builds pairs keyed by index, so three tracks get
     * keys 0, 1 and 2. The UI thread then hides the indicator and calls showTracks.
     */
    public void loadTracks() {
        if (null != activity) {
            try {
                activity.showLoading();
                TaskExecutor.getInstance().getExecutor().execute(new Runnable() {

                    public ArrayList<Track> tracks;
                    private ArrayList<Pair<Long, Track>> pairs = new ArrayList<Pair<Long, Track>>();

                    @Override
                    public void run() {
                        // This is the Runnable's own tracks field and not the fragment's; the
                        // fragment field changes only when showTracks runs on the UI thread.
                        tracks = activity.appManager.getTrackList(1);
                        if (null == tracks) {
                            activity.appManager.loadTrackList(activity, 1);
                            tracks = activity.appManager.getTrackList(1);
                        }
                        // A null or empty list leaves pairs empty, and showTracks then shows the
                        // empty view.
                        if (tracks != null && tracks.size() > 0) {
                            int size = tracks.size();
                            for (int i = 0; i < size; i++) {
                                pairs.add(new Pair<Long, Track>(Long.valueOf(i), tracks.get(i)));
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                showTracks(tracks, pairs);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-empty list gets a new adapter over pairs, so later edits to trackPairs show after
     * notifyDataSetChanged. A null or empty list hides the list and shows the empty view.
     */
    private void showTracks(ArrayList<Track> songs, ArrayList<Pair<Long, Track>> pairs) {
        tracks = songs;
        trackPairs = pairs;
        if (null != tracks && tracks.size() > 0) {
            listView.setVisibility(View.VISIBLE);

            emptyView.setVisibility(View.GONE);

            adapter = new SongAdapter2(activity, trackPairs, activity.boldTypeface, activity.regularTypeface, activity.trackImageOptions, true);
            listView.setAdapter(adapter, true);
            adapter.setListener(new SongAdapter2.SongActionListener() {
                @Override
                public void onSongClick(Track track) {
                    // An online track cannot start while the device is offline; only the toast
                    // appears.
                    if (!Network.isConnected(activity) && track.isOnline()) {
                        activity.showToastRes(R.string.info_lose_internet);
                        return;

                    }
                    // The playback manager gets a shallow copy, so later drags or edits of tracks
                    // do not reorder the queue that is already playing.
                    PlaybackManager.getInstance().setPlaylist((ArrayList<Track>) tracks.clone());
                    activity.onSongChanged(track, true);
                }

                @Override
                public void onSongMenuClick(View view, Track track) {
                    activity.showSongOptions(view,
                            FragmentFavorite.this,
                            track,
                            songs);
                }
            });

        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the first pair whose track id, as text, equals songId ignoring case; for example,
     * "42" matches id 42. Only trackPairs changes here. The empty view is then decided by the size
     * of tracks.
     */
    public void deleteSongFromFavorite(String songId) {
        Logger.debug(TAG, "===========>deleteSongFromFavorite=" + songId);
        if (null != trackPairs && trackPairs.size() > 0) {
            Iterator<Pair<Long, Track>> iterator = trackPairs.iterator();
            while (iterator.hasNext()) {
                Pair<Long, Track> trackPair = iterator.next();
                Track track = trackPair.second;
                if (null != songId && songId.equalsIgnoreCase(String.valueOf(track.getId()))) {
                    iterator.remove();
                    break;
                }
            }
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }

        if (emptyView != null) {
            emptyView.setVisibility(tracks != null && tracks.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void refreshData() {
        Logger.debug(TAG, "=========>mListTrackObjects=" + ((null != tracks) ? tracks.size() : 0));
        if (null != tracks) {
            if (null != emptyView) {
                if (null != adapter) {
                    int size = tracks.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            Track song = tracks.get(i);
                            try {
                                boolean hasItem = true;
                                int count = trackPairs.size();
                                // A removal leaves gaps in the keys, so a new key is one above the
                                // highest, never an existing one.
                                long key = count;
                                for (int j = 0; j < count; j++) {
                                    Pair<Long, Track> pair = trackPairs.get(j);
                                    key = Math.max(key, pair.first + 1);
                                    Track temp = pair.second;
                                    if (temp.getId() == song.getId()) {
                                        hasItem = false;
                                        break;
                                    }
                                }
                                if (hasItem) {
                                    // Inserted at the track's own index, so the shown order stays
                                    // that of tracks, which a drag moves.
                                    trackPairs.add(i, new Pair<Long, Track>(Long.valueOf(key), song));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    loadTracks();
                }
                emptyView.setVisibility(tracks != null && tracks.size() > 0 ? View.GONE : View.VISIBLE);
            }
        } else {
            loadTracks();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing trackPairs also empties the list the adapter shows, since the adapter holds the
        // same list.
        super.onDestroy();
        if (trackPairs != null) {
            trackPairs.clear();
        }
    }
}
