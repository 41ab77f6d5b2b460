/*
 * Lists every track on the device and lets the user open a track's options or start playback from
 * it. loadTracks reads the manager's track list on a background serial executor, loading device
 * tracks first if none are held, and passes a shallow copy to showTracks on the UI thread.
 * showTracks stores that copy in tracks, discards the previous one and builds a new SongAdapter
 * each time. refreshData only redraws the adapter and the empty notice from tracks.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import unnamed.MenuConfig;
import unnamed.PlaybackManager;
import unnamed.SongAdapter;
import unnamed.SongActionListener;
import unnamed.TaskExecutor;
import unnamed.Track;

public class FragmentSearchNew extends DBFragment implements MenuConfig {
	public static final String TAG = FragmentSearchNew.class.getSimpleName();
	
	private SmartMainActivity activity;
	private ListView trackListView;
	private TextView emptyView;

	/**
	 * The copy currently shown; it is cleared when replaced or when the fragment is destroyed.
	 */
	private ArrayList<Track> tracks;
	private SongAdapter trackAdapter;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tracks, container, false);
	}

	@Override
	public void setupViews() {
		activity = (SmartMainActivity) getActivity();
		// Setup song list
		trackListView = (ListView) rootView.findViewById(R.id.list_tracks);
		trackListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		if (activity.themeConfig != null) {
			trackListView.setDivider(new ColorDrawable(activity.themeConfig.getDividerColor()));
			trackListView.setDividerHeight(activity.getResources().getDimensionPixelOffset(R.dimen.devider));
		}

		emptyView = (TextView) rootView.findViewById(R.id.tv_no_result);
		emptyView.setTypeface(activity.regularTypeface);
		emptyView.setTextColor(activity.headlineColor);

		loadTracks();
	}

	/**
	 * Does nothing until setupViews has stored the activity; the activity's loading indicator
	 * covers the background read.
	 */
	public void loadTracks() {
		if (activity != null) {
			activity.showLoading();

			TaskExecutor.getInstance().getSerialExecutor().execute(new Runnable() {
				// Stays null when no tracks exist, so showTracks shows the empty notice.
				private ArrayList<Track> loadedTracks;

				@Override
				public void run() {
					// kiem tra danh sach bai hat
					if (activity.appManager.getAllTracks() == null) {
						activity.appManager.loadDeviceTracks(activity);
					}
					ArrayList<Track> tracks = activity.appManager.getAllTracks();

					if (tracks != null && tracks.size() > 0) {
						// A shallow copy, because showTracks and onDestroy clear the shown list
						// and must not empty the manager's list.
						loadedTracks = (ArrayList<Track>) tracks.clone();
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.hideLoading();
							showTracks(loadedTracks);
						}
					});
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (tracks != null) {
			tracks.clear();
			tracks = null;
		}
	}

	public void showTracks(final ArrayList<Track> songs) {
		// Detaching first stops the old adapter from drawing the list that is cleared next.
		trackListView.setAdapter(null);
		if (tracks != null) {
			tracks.clear();
			tracks = null;
		}
		tracks = songs;

		// Null or empty input shows only the notice; otherwise only the list shows.
		emptyView.setVisibility(songs != null && songs.size() > 0 ? View.GONE : View.VISIBLE);
		trackListView.setVisibility(songs != null && songs.size() > 0 ? View.VISIBLE : View.GONE);

		if (songs != null && songs.size() > 0) {
			trackAdapter = new SongAdapter(activity, songs, activity.boldTypeface, activity.regularTypeface, activity.trackImageOptions);
			trackListView.setAdapter(trackAdapter);
			trackAdapter.setListener(new SongActionListener() {
				@Override
				public void onSongChecked(Track song, boolean checked) {
					if (trackAdapter != null) {
						trackAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onSongClick(View view, Track song) {
					// The options receive the live shown list, not a copy.
					activity.showSongOptions(view, FragmentSearchNew.this, song, tracks);
				}

				@Override
				public void onSongLongClick(final Track song) {
					// Search closes before playback starts from the long-pressed song.
					activity.closeSearch();

					// The queue is a copy taken here on the UI thread, so the next showTracks
					// call, which clears the current list there, does not empty the playback queue.
					final ArrayList<Track> queue = (ArrayList<Track>) songs.clone();
					// The background task only posts back to the UI thread, so the queue is set
					// and playback starts there.
					TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
						@Override
						public void run() {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									PlaybackManager.getInstance().setPlaylist(queue);
									activity.onSongChanged(song, true);
								}
							});
						}
					});
				}
			});
		}
	}

	@Override
	public void refreshData() {
		if (activity != null) {
			// Redraws the current adapter without reloading tracks.
			if (trackAdapter != null) {
				trackAdapter.notifyDataSetChanged();
			}
			if (emptyView != null) {
				emptyView.setVisibility(tracks != null && tracks.size() > 0 ? View.GONE : View.VISIBLE);
			}
			activity.refreshLibraryCounts();
		}
	}
}
