/*
 * Shows the playlist that PlaybackManager is playing as a vertical list whose rows can be dragged
 * up and down. The first onVisible after setupViews hands the playlist to showTracks. showTracks
 * copies it on a TaskExecutor thread, pairs each track with its starting position, and builds a
 * SongAdapter2 on the UI thread. The fragment keeps two lists in the same order: tracks, the plain
 * copy, and indexedTracks, the pairs the adapter shows. A finished drag reorders tracks,
 * moveTrackToTop moves an entry in both lists, and refresh redraws through the adapter.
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

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartListenActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.view.ListDividerDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import unnamed.MenuConfig;
import unnamed.PlaybackManager;
import unnamed.SongAdapter2;
import unnamed.TaskExecutor;
import unnamed.Track;

/**
 * List track of selected playlist during playing song
 *
 */
public class FragmentMusicListSongsMusi extends DBFragment implements MenuConfig {

    public static final String TAG = FragmentMusicListSongsMusi.class.getSimpleName();

    private SmartListenActivity activity;

    private DragListView dragListView;

    private SongAdapter2 adapter;

    private ArrayList<Track> tracks;

    /**
     * Pairs of load-time position and track; the adapter is built on this list, so it has to stay
     * in step with tracks index for index.
     */
    private ArrayList<Pair<Long, Track>> indexedTracks = new ArrayList<Pair<Long, Track>>();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_list_songs, container, false);
    }

    @Override
    public void setupViews() {
        activity = (SmartListenActivity) getActivity();
        setupListView();
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Loads only once per fragment. activity is null until setupViews has run, so an early call
        // returns without marking the fragment loaded.
        if (activity == null || isLoaded()) {
            return;
        }

        setLoaded(true);

        showTracks(PlaybackManager.getInstance().getPlaylist());
    }


    private void setupListView() {
        dragListView = (DragListView) rootView.findViewById(R.id.list_song);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        dragListView.getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused while the list moves and resumed once it stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ImageLoader.getInstance().resume();
                } else {
                    ImageLoader.getInstance().pause();
                }
            }
        });

        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drag before showTracks has filled tracks, or on an empty list, changes
                // nothing.
                if (tracks == null || tracks.size() <= 0) {
                    return;
                }
                // Read before the move so the moved track can be compared with the song that is
                // playing now.
                Track oldCurrentSong = PlaybackManager.getInstance().getCurrentSong();

                // The move is a remove at fromPosition followed by an insert at toPosition, so
                // dragging from 0 to 2 turns A,B,C,D into B,C,A,D.
                synchronized (tracks) {
                    try {
                        Track track = tracks.remove(fromPosition);
                        tracks.add(toPosition, track);

                        // Tracks are compared by id, not by reference; when the dragged track is
                        // the current song it is passed to selectSong again.
                        if (oldCurrentSong != null && oldCurrentSong.getId() == track.getId()) {
                            PlaybackManager.getInstance().selectSong(track);
                        }
                        refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // activity was set by setupViews just before setupListView ran, so it is non-null here.
        Drawable divider = activity.getResources().getDrawable(R.drawable.black_divider);
        activity.tintDrawable(divider);

        dragListView.getRecyclerView().addItemDecoration(new ListDividerDecoration(activity, LinearLayoutManager.VERTICAL, divider));
        dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        dragListView.setCanDragHorizontally(false);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(false);
        dragListView.getRecyclerView().setHorizontalScrollBarEnabled(false);
    }

    public void showTracks(final ArrayList<Track> list) {
        // A null or empty playlist leaves the list and adapter as they were.
        if (list == null || list.size() <= 0) {
            return;
        }

        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // ArrayList.clone is shallow: the list is new but shares its Track objects with
                // the playlist, so reordering it here does not reorder PlaybackManager's list.
                tracks = (ArrayList<Track>) list.clone();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    // Each Pair's key is the track's index at load time, so the third track gets
                    // 2, and the key stays with its track when rows move.
                    indexedTracks.add(new Pair<Long, Track>((long) i, tracks.get(i)));
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter and its listener are created on the UI thread because they
                        // touch views.
                        adapter = new SongAdapter2(activity, indexedTracks, activity.boldTypeface, activity.regularTypeface, activity.imageOptions, true);
                        dragListView.setAdapter(adapter, true);
                        adapter.setListener(new SongAdapter2.SongActionListener() {
                            @Override
                            public void onSongClick(Track track) {
                                activity.playSong(track);
                            }

                            @Override
                            public void onSongMenuClick(View anchor, Track track) {
                                // The song menu gets the list that was passed to showTracks, not
                                // the reordered copy.
                                activity.showSongOptions(anchor, FragmentMusicListSongsMusi.this, track, list);
                            }
                        });
                    }
                });
            }
        });
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    /**
     * Finds the track by id and moves it to index 1, just below the first row, in both lists.
     */
    public void moveTrackToTop(Track track) {
        if (indexedTracks == null || indexedTracks.size() <= 0) {
            return;
        }
        int size = indexedTracks.size();
        int oldPosition = -1;
        for (int i = 0; i < size; i++) {
            if (indexedTracks.get(i).second.getId() == track.getId()) {
                oldPosition = i;
                break;
            }
        }
        // A track that is not found (-1), already first (0) or already second (1) changes nothing.
        // A track at 4 lands at 1, and the rows at 1 to 3 each shift down one.
        if (oldPosition < 2) {
            return;
        }
        indexedTracks.add(1, indexedTracks.remove(oldPosition));
        // tracks moves too, so later drags and song choices find the same order as shown.
        tracks.add(1, tracks.remove(oldPosition));
        refresh();
    }

    @Override
    public void refresh() {
        // Until the UI step of showTracks has run there is no adapter, so there is nothing to
        // redraw.
        if (adapter != null && dragListView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both lists are emptied and tracks becomes null, so a drag after this returns early.
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }
        if (indexedTracks != null) {
            indexedTracks.clear();
        }
    }
}
