/*
 * Shows the user's playlists in a list under an add-playlist header, and switches in place to a
 * drag-reorderable track list for one chosen playlist. Playlists are fetched on a background
 * serial executor, loaded first if the app manager holds none, and a shallow copy is handed back
 * to the UI thread to bind the list. Choosing a playlist stores it in selectedPlaylist, swaps
 * which list is visible and fills trackPairs from its tracks for the drag adapter. A finished drag
 * moves the track in both the playlist's tracks and its id list, refreshes the views and saves all
 * playlists in the background. When the arguments give a positive id, each reload that finds
 * playlists reopens that playlist, and hidePlaylistDetail never returns to the list.
 */
package com.custom.musicplayer.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartMainActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.view.CircularProgressBar;
import com.custom.musicplayer.theme.view.ListDividerDecoration;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.custom.musicplayer.theme.view.MaterialRippleLayout;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ActionCallback;
import unnamed.MenuConfig;
import unnamed.Network;
import unnamed.PlaybackManager;
import unnamed.Playlist;
import unnamed.PlaylistAdapter;
import unnamed.SelectableAdapter;
import unnamed.SongAdapter2;
import unnamed.TaskExecutor;
import unnamed.Track;

public class FragmentPlaylist extends DBFragment implements MenuConfig {
	public static final String TAG = FragmentPlaylist.class.getSimpleName();

	private SmartMainActivity activity;
	private ListView playlistListView;
	private View headerView;
	private TextView emptyView;
	private CircularProgressBar progressBar;

	/**
	 * The copy of the manager's playlists that is bound to the list; showPlaylists and onDestroy
	 * clear it, which leaves the manager's list intact only because it is a copy.
	 */
	private ArrayList<Playlist> playlists;

	/**
	 * The playlist last tapped, or found from the arguments; the track view, the options dialog
	 * and drag reordering all act on it.
	 */
	protected Playlist selectedPlaylist;
	/**
	 * The open playlist's tracks as returned by getTracks; drag reordering changes this list in
	 * place, and the empty notice is judged from it.
	 */
	private ArrayList<Track> currentTracks;

	/**
	 * Rows for the drag adapter, each pairing a numeric key with a track; showTracks numbers them
	 * 0 to n-1 and refreshData gives appended tracks fresh keys.
	 */
	private ArrayList<Pair<Long, Track>> trackPairs = new ArrayList<Pair<Long, Track>>();

	private DragListView dragListView;
	private SongAdapter2 trackAdapter;
	private SelectableAdapter playlistAdapter;

	/**
	 * Id of a playlist to open directly; it stays 0 without arguments and is -1 when the key is
	 * missing, and any value of zero or below starts on the playlist list.
	 */
	private long playlistId;

	@Override
	public void readArguments() {
		super.readArguments();

		Bundle args = getArguments();
		if (args != null) {
			playlistId = args.getLong("type", -1);
		}
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_playlist_home, container, false);
	}

	@Override
	public void setupViews() {
		activity = (SmartMainActivity) getActivity();
		// Setup playlist
		playlistListView = (ListView) rootView.findViewById(R.id.list_playlist);
		// Pauses image loading while the list is scrolled or flung and resumes it when scrolling
		// stops.
		playlistListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		// Without a theme the list keeps its default divider.
		if (activity.themeConfig != null) {
			playlistListView.setDivider(new ColorDrawable(activity.themeConfig.getDividerColor()));
			playlistListView.setDividerHeight(activity.getResources().getDimensionPixelOffset(R.dimen.devider));
		}

		// Setup Track
		setupDragList();

		emptyView = (TextView) rootView.findViewById(R.id.tv_no_result);
		emptyView.setTypeface(activity.regularTypeface);
		emptyView.setTextColor(activity.headlineColor);

		progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
		progressBar.setColor(activity.headlineColor);

		// The header goes in before reloadPlaylists can set an adapter, since ListView on older
		// platform versions rejects headers added after setAdapter.
		setupHeader();
		reloadPlaylists();
	}

	/**
	 * Configures the track list: image loading paused while scrolling, drag handling that writes
	 * the new order back to the playlist, theme-tinted dividers and vertical-only dragging.
	 */
	private void setupDragList() {
		dragListView = (DragListView) rootView.findViewById(R.id.list_detail_playlist);
		dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
		dragListView.getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Same pause and resume rule as the playlist ListView, done by hand because
				// PauseOnScrollListener is an AbsListView listener and cannot attach to a
				// RecyclerView.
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
				// An empty or unset track list has nothing to reorder, so the drag result is
				// ignored.
				if (currentTracks != null && currentTracks.size() > 0) {
					// Locks the list while the track and its id move, so both steps complete
					// together for anyone else synchronizing on it.
					synchronized (currentTracks) {
						try {
							// Remove-then-insert at the target index: dragging from 0 to 2 in A,
							// B, C gives B, C then inserting A at 2 gives B, C, A; the id list
							// gets the same move so the saved order matches.
							Track song = currentTracks.remove(fromPosition);
							currentTracks.add(toPosition, song);
							selectedPlaylist.getTrackIds().add(toPosition, selectedPlaylist.getTrackIds().remove(fromPosition));
							// Redraws the views from the new order before the playlists are saved.
							refreshData();

							// Saving runs off the UI thread on the serial executor.
							TaskExecutor.getInstance().getSerialExecutor().execute(new Runnable() {
								@Override
								public void run() {
									// save data
									activity.appManager.savePlaylists(activity);
								}
							});
						} catch (Exception e) {
							// A failure here, such as a position outside the list, is only
							// printed; the save is never queued if it throws before reaching it.
							e.printStackTrace();
						}
					}
				}
			}
		});

		// The shared divider drawable is tinted to the theme before being used as the row
		// separator.
		Drawable divider = activity.getResources().getDrawable(R.drawable.black_divider);
		activity.tintDrawable(divider);
		dragListView.getRecyclerView().addItemDecoration(new ListDividerDecoration(activity, LinearLayoutManager.VERTICAL, divider));
		dragListView.setLayoutManager(new LinearLayoutManager(getContext()));

		// Rows can only be dragged up or down.
		dragListView.setCanDragHorizontally(false);
		// These calls override the vertical scrollbar enabled at the top of the method, so neither
		// scrollbar shows.
		dragListView.getRecyclerView().setVerticalScrollBarEnabled(false);
		dragListView.getRecyclerView().setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Builds the header row with the add-playlist button, styled with the activity's bold typeface
	 * and headline color.
	 */
	private void setupHeader() {
		headerView = LayoutInflater.from(activity).inflate(R.layout.item_header_playlist, null);
		playlistListView.addHeaderView(headerView);

		MaterialRippleLayout layout = (MaterialRippleLayout) headerView.findViewById(R.id.layout_header_playlist);
		activity.setRippleListener(layout, null);

		TextView addText = (TextView) headerView.findViewById(R.id.tv_add_new_playlist);
		addText.setTypeface(activity.boldTypeface);
		addText.setTextColor(activity.headlineColor);

		MaterialDesignIconView addIcon = (MaterialDesignIconView) headerView.findViewById(R.id.img_add_playlist);
		addIcon.setTextColor(activity.headlineColor);

		headerView.findViewById(R.id.btn_add_playlist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// false with no playlist opens the dialog for creating a playlist.
				showPlaylistEditor(false, null);
			}
		});
	}

	/**
	 * Switches from a playlist's tracks back to the playlist list and returns true; returns false
	 * and changes nothing when the tracks are not showing or the fragment was opened for a fixed
	 * playlist.
	 */
	public boolean hidePlaylistDetail() {
		boolean handled = false;
		if (playlistId <= 0 && dragListView.getVisibility() == View.VISIBLE) {
			// Scrolling to the top before hiding means the reused adapter starts at the first row
			// the next time a playlist opens.
			dragListView.getRecyclerView().scrollToPosition(0);
			dragListView.setVisibility(View.GONE);
			playlistListView.setVisibility(View.VISIBLE);
			headerView.setVisibility(View.VISIBLE);
			// The empty notice belongs to the track view, so it is hidden with it.
			emptyView.setVisibility(View.GONE);
			handled = true;
		}
		return handled;
	}

	/**
	 * Locks the drawer and titles the action bar with the playlist's name while its tracks show,
	 * then fills the drag list through showTracks.
	 */
	private void showPlaylistDetail(Playlist playlist) {
		activity.setDrawerLocked(true);
		activity.getSupportActionBar().setTitle(playlist.getName());

		dragListView.setVisibility(View.VISIBLE);
		playlistListView.setVisibility(View.GONE);
		headerView.setVisibility(View.GONE);

		showTracks(playlist);
	}

	/**
	 * Refetches playlists in the background and rebinds the list on the UI thread; does nothing
	 * before setupViews has found the list view.
	 */
	private void reloadPlaylists() {
		if (playlistListView != null) {
			// While a playlist's tracks are on screen the spinner is not shown and the playlist
			// list stays hidden, so the track view is undisturbed.
			if (dragListView.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
				playlistListView.setVisibility(View.GONE);
			}

			TaskExecutor.getInstance().getSerialExecutor().execute(new Runnable() {
				// Stays null when there are no playlists, so showPlaylists receives null and binds
				// no adapter.
				private ArrayList<Playlist> loadedPlaylists;

				@Override
				public void run() {
					ArrayList<Playlist> playlists = activity.appManager.getPlaylists();
					// Null means playlists were never loaded; tracks are loaded first, then
					// playlists, and the list is read again.
					if (playlists == null) {
						activity.appManager.loadTrackList(activity, 5);
						activity.appManager.loadPlaylists(activity);
						playlists = activity.appManager.getPlaylists();
					}

					if (playlists != null && playlists.size() > 0) {
						// A shallow copy, because showPlaylists and onDestroy later clear the
						// bound list and must not empty the manager's own list.
						loadedPlaylists = (ArrayList<Playlist>) playlists.clone();
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							// The playlist list reappears only if the user is not viewing a
							// playlist's tracks.
							if (dragListView.getVisibility() != View.VISIBLE) {
								playlistListView.setVisibility(View.VISIBLE);
							}
							showPlaylists(loadedPlaylists);
						}
					});
				}
			});
		}
	}

	/**
	 * Replaces the bound playlists and adapter; with null or empty input the list keeps only its
	 * header and playlistAdapter keeps its previous value.
	 */
	private void showPlaylists(final ArrayList<Playlist> playlists) {
		// Detaching first stops the old adapter from drawing the list that is cleared next.
		playlistListView.setAdapter(null);
		if (this.playlists != null) {
			this.playlists.clear();
			this.playlists = null;
		}
		this.playlists = playlists;
		if (this.playlists != null && this.playlists.size() > 0) {
			PlaylistAdapter adapter = new PlaylistAdapter(activity, playlists, activity.boldTypeface, activity.regularTypeface);
			playlistListView.setAdapter(adapter);
			adapter.setListener(new PlaylistAdapter.PlaylistClickListener() {
				@Override
				public void onPlaylistClick(Playlist playlist) {
					// The selection is stored before the detail opens so drag and song handlers
					// see this playlist.
					selectedPlaylist = playlist;
					showPlaylistDetail(playlist);
				}

				@Override
				public void onMenuClick(View view, Playlist playlist) {
					// Stores the selection so the options dialog acts on the row whose menu was
					// tapped.
					selectedPlaylist = playlist;
					showPlaylistOptions(view);
				}
			});
			playlistAdapter = adapter;

			// With a fixed id, every reload reopens that playlist, so a refresh after a drag
			// rebuilds the track rows from the playlist.
			if (playlistId > 0) {
				selectedPlaylist = activity.appManager.findPlaylist(playlistId);
				if (selectedPlaylist != null) {
					showPlaylistDetail(selectedPlaylist);
				}
			}
		}
	}

	/**
	 * Binds a playlist's tracks to the drag list, creating the adapter once and afterwards only
	 * swapping its item list; tracks A, B, C become rows (0,A), (1,B), (2,C).
	 */
	private void showTracks(Playlist playlist) {
		currentTracks = playlist.getTracks();
		emptyView.setVisibility(currentTracks != null && currentTracks.size() > 0 ? View.GONE : View.VISIBLE);

		trackPairs.clear();

		if (trackAdapter != null) {
			// Notified right after clearing, so an empty playlist leaves a reused adapter showing
			// no rows.
			trackAdapter.notifyDataSetChanged();
		}

		if (currentTracks != null && currentTracks.size() > 0) {
			int count = currentTracks.size();
			for (int i = 0; i < count; i++) {
				trackPairs.add(new Pair(Long.valueOf(i), currentTracks.get(i)));
			}

			if (trackAdapter == null) {
				trackAdapter = new SongAdapter2(activity, trackPairs, activity.boldTypeface, activity.regularTypeface, activity.trackImageOptions,
						true);
				dragListView.setAdapter(trackAdapter, true);
				trackAdapter.setListener(new SongAdapter2.SongActionListener() {
					@Override
					public void onSongMenuClick(View view, Track song) {
						// The options receive the live track list and playlist, not copies.
						activity.showSongOptionsInPlaylist(view, FragmentPlaylist.this, song, currentTracks, selectedPlaylist);
					}

					@Override
					public void onSongClick(Track song) {
						// kiem tra co dang ngoai tuyen khong
						if (!Network.isConnected(activity) && song.isOnline()) {
							// An online track cannot play without a connection, so only a notice
							// is shown.
							activity.showToastRes(R.string.info_lose_internet);
						} else {
							// clone playlist
							PlaybackManager.getInstance().setPlaylist((ArrayList<Track>) currentTracks.clone());
							// Playback starts after the queue was set to a copy of currentTracks,
							// so later drag reorders here leave the playing queue unchanged.
							activity.onSongChanged(song, true);
						}
					}
				});
			} else {
				// A reused adapter gets the refilled trackPairs as its rows.
				trackAdapter.setItemList(trackPairs);
			}
		}
	}

	/**
	 * After the user confirms, deletes the playlist through the manager, then reloads the list and
	 * library counts.
	 */
	private void confirmDeletePlaylist(final Playlist playlist) {
		activity.showConfirmDialog(R.string.title_confirm, R.string.info_delete_playlist, R.string.title_delete, R.string.title_cancel,
				new ActionCallback() {
					@Override
					public void onComplete() {
						activity.appManager.deletePlaylist(activity, playlist);
						reloadPlaylists();
						activity.refreshLibraryCounts();
					}
				});
	}

	/**
	 * true with a playlist comes from the rename option, false with null from the header's add
	 * button; either way completion reloads the list and counts.
	 */
	private void showPlaylistEditor(boolean showModifyLayout, final Playlist playlist) {
		activity.showPlaylistDialog(showModifyLayout, playlist, new ActionCallback() {
			@Override
			public void onComplete() {
				reloadPlaylists();
				activity.refreshLibraryCounts();
			}
		});
	}

	/**
	 * Drops the first row whose track id, as text, equals id ignoring case, only while the tracks
	 * are showing; currentTracks is not touched here.
	 */
	public void removeTrack(String id) {
		if (trackPairs != null && trackPairs.size() > 0 && dragListView.getVisibility() == View.VISIBLE) {
			Iterator<Pair<Long, Track>> iterator = trackPairs.iterator();
			while (iterator.hasNext()) {
				Pair<Long, Track> pair = iterator.next();
				Track song = pair.second;
				if (id != null && id.equalsIgnoreCase(String.valueOf(song.getId()))) {
					iterator.remove();
					break;
				}
			}

			if (trackAdapter != null) {
				trackAdapter.notifyDataSetChanged();
			}
		}

		if (dragListView != null && dragListView.getVisibility() == View.VISIBLE) {
			// The empty notice is judged from currentTracks, not from the remaining rows.
			emptyView.setVisibility(currentTracks != null && currentTracks.size() > 0 ? View.GONE : View.VISIBLE);
		}

		// The playlist list is redrawn too, whichever view is showing.
		if (playlistAdapter != null) {
			playlistAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads the playlists and, while the tracks are showing, appends a row for each track of
	 * currentTracks that has none yet, matched by id; rows are never removed or reordered here.
	 */
	@Override
	public void refreshData() {
		// Update UI content
		if (emptyView != null) {
			reloadPlaylists();

			if (dragListView.getVisibility() == View.VISIBLE) {
				if (currentTracks != null && currentTracks.size() > 0) {
					int count = currentTracks.size();
					for (int i = 0; i < count; i++) {
						Track song = currentTracks.get(i);
						int len = trackPairs.size();
						long key = len;
						// found stays true only when no row holds this track's id; a match sets it
						// false and stops the scan.
						boolean found = true;
						for (int j = 0; j < len; j++) {
							Pair<Long, Track> pair = trackPairs.get(j);
							key = Math.max(key, pair.first + 1);
							Track songTmp = pair.second;
							if (songTmp.getId() == song.getId()) {
								found = false;
								break;
							}
						}
						if (found) {
							// The key is one above the highest key, at least the pair count, so a
							// removal's gap never gives a key in use. With keys 1 and 2 left, the
							// appended track gets key 3.
							trackPairs.add(new Pair<Long, Track>(Long.valueOf(key), song));
						}
					}
				}
				// Redraws the rows after any appends.
				if (trackAdapter != null) {
					trackAdapter.notifyDataSetChanged();
				}

				// The empty notice follows the selected playlist's own tracks.
				if (selectedPlaylist != null) {
					ArrayList<Track> tracks = selectedPlaylist.getTracks();
					emptyView.setVisibility(tracks != null && tracks.size() > 0 ? View.GONE : View.VISIBLE);

					// If the adapter has no rows but the playlist has tracks, the rows are rebuilt
					// from scratch.
					if ((trackAdapter == null || trackAdapter.getItemCount() == 0) && tracks != null && tracks.size() > 0) {
						showTracks(selectedPlaylist);
					}
				}
			}

			// update queue size
			activity.refreshLibraryCounts();
		}
	}

	/**
	 * Offers play, rename and delete for selectedPlaylist; dialogListSelect holds each row's
	 * action code by index, so tapping row 1 looks up 33 and opens the rename editor.
	 */
	public void showPlaylistOptions(View view) {
		final ArrayList<String> dialogListItem = new ArrayList<String>();
		final ArrayList<Integer> dialogListSelect = new ArrayList<Integer>();
		dialogListItem.add(getString(R.string.title_play_playlist));
		dialogListSelect.add(32);
		dialogListItem.add(getString(R.string.title_rename_playlist));
		dialogListSelect.add(33);
		dialogListItem.add(getString(R.string.title_delete_playlist));
		dialogListSelect.add(34);

		String[] items = dialogListItem.toArray(new String[dialogListItem.size()]);
		MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
		// Zero means no custom dark color, so the dialog keeps its default background.
		if (activity.primaryDarkColor != 0) {
			builder.backgroundColor(activity.primaryDarkColor);
		}
		builder.title(R.string.title_options);
		builder.titleColor(activity.headlineColor);
		builder.items(items);
		builder.itemsColor(activity.bodyColor);
		builder.positiveColor(activity.accentColor);
		builder.positiveText(R.string.title_cancel);
		// The single button is labelled cancel; autoDismiss closes the dialog on it and on any
		// item.
		builder.autoDismiss(true);
		builder.typeface(activity.regularTypeface, activity.regularTypeface);

		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
			}
		});
		builder.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View itemView, final int which, CharSequence text) {
				// The tapped row's index picks its action code from the parallel list.
				switch (dialogListSelect.get(which)) {
				case 32: {
					if (selectedPlaylist != null) {
						ArrayList<Track> tracks = selectedPlaylist.getTracks();
						// A playlist with tracks replaces the queue with a copy and starts its
						// first track; an empty one only shows a notice.
						if (tracks != null && tracks.size() > 0) {
							PlaybackManager.getInstance().setPlaylist((ArrayList<Track>) tracks.clone());
							activity.onSongChanged(tracks.get(0), true);
						} else {
							activity.showToastRes(R.string.info_nosong_playlist);
						}
					}
					break;
				}
				case 33: {
					if (selectedPlaylist != null) {
						showPlaylistEditor(true, selectedPlaylist);
					}
					break;
				}
				case 34: {
					if (selectedPlaylist != null) {
						confirmDeletePlaylist(selectedPlaylist);
					}
					break;
				}
				default:
					break;
				}
			}
		});

		builder.build().show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the fragment's own copy of the playlists and its track rows.
		if (playlists != null) {
			playlists.clear();
			playlists = null;
		}
		if (trackPairs != null) {
			trackPairs.clear();
		}
	}
}
