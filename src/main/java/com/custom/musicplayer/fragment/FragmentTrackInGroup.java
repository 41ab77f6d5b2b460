/*
 * Shows the tracks of whichever group the activity's app manager reports as opened, in a list
 * under a parallax header that holds artwork, a track count and play-all and sort buttons.
 * setupViews builds the list and header and then calls onVisible. onVisible reads the opened
 * group, takes its songs for each of three group types, and passes them to showTracks, which binds
 * the header and a SongAdapter. The tracks field is shared by sorting, shuffle play, refresh and
 * the adapter callbacks. Sorting runs on a background executor and hops back to the UI thread to
 * hide loading and refresh.
 */
package com.custom.musicplayer.fragment;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartMainActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.poliveira.apps.parallaxlistview.ParallaxListView;

import java.util.ArrayList;
import java.util.Random;

import unnamed.DescribedPlaylist;
import unnamed.FolderPlaylist;
import unnamed.MenuConfig;
import unnamed.MusicPlaylist;
import unnamed.PlaybackManager;
import unnamed.SelectableAdapter;
import unnamed.SongActionListener;
import unnamed.SongAdapter;
import unnamed.StringUtils;
import unnamed.TaskExecutor;
import unnamed.Track;

public class FragmentTrackInGroup extends DBFragment implements
		View.OnClickListener, MenuConfig, SongActionListener {
	public static final String TAG = FragmentTrackInGroup.class.getSimpleName();
	private ParallaxListView trackListView;
	private SelectableAdapter trackAdapter;
	private ArrayList<Track> tracks;
	private SmartMainActivity activity;
	private TextView noResultView;
	private RelativeLayout headerView;
	private ImageView playlistImage, backgroundImage;
	private TextView trackCountView;
	/**
	 * Picks the starting track in playShuffle; it is set to null in onDestroy.
	 */
	private Random random = new Random();
	/**
	 * Group read in onVisible; getGroupType reads its runtime type, so it is null until onVisible
	 * has run.
	 */
	private Object groupSource;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_track_in_group, container,
				false);
	}

	@Override
	public void setupViews() {
		activity = (SmartMainActivity) getActivity();
		trackListView = (ParallaxListView) rootView.findViewById(R.id.list_tracks);
		// With both flags true, image loading pauses while the list scrolls and while it flings.
		trackListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		// Divider color and height are set only when a theme config exists; otherwise the layout's
		// divider is kept.
		if (activity.themeConfig != null) {
			trackListView.setDivider(new ColorDrawable(activity.themeConfig
					.getDividerColor()));
			trackListView
					.setDividerHeight(activity.getResources()
							.getDimensionPixelOffset(R.dimen.devider));
		}
		// Text view when have no result
		noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);
		noResultView.setTypeface(activity.regularTypeface);
		noResultView.setTextColor(activity.headlineColor);
		setupHeader();
		// Runs after setupHeader because showTracks needs headerView, noResultView and
		// trackListView to be assigned.
		onVisible();
	}

	private void setupHeader() {
		// Inflated with no parent; the header is attached to the list only as its parallax view in
		// showTracks.
		headerView = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.item_header_detail_playlist, null);
		trackCountView = (TextView) headerView
				.findViewById(R.id.tv_number_song);
		trackCountView.setTypeface(activity.regularTypeface);
		trackCountView.setTextColor(activity.accentColor);
		playlistImage = (ImageView) headerView.findViewById(R.id.img_playlist);
		backgroundImage = (ImageView) headerView.findViewById(R.id.img_bg);
		// PlayAll button
		FloatingActionButton floatingButton = (FloatingActionButton) headerView
				.findViewById(R.id.fb_play);
		MaterialDesignIconView playIcon = (MaterialDesignIconView) headerView
				.findViewById(R.id.btn_play);
		// Both header buttons share this fragment as listener, and onClick tells them apart by
		// view id.
		floatingButton.setOnClickListener(this);
		floatingButton.setColorNormal(activity.accentColor);
		floatingButton.setColorPressed(activity.accentColor);
		// Sort by button
		floatingButton = (FloatingActionButton) headerView
				.findViewById(R.id.fb_sortby);
		MaterialDesignIconView sortIcon = (MaterialDesignIconView) headerView
				.findViewById(R.id.btn_sortby);
		floatingButton.setOnClickListener(this);
		floatingButton.setColorNormal(activity.accentColor);
		floatingButton.setColorPressed(activity.accentColor);
		if (activity.themeConfig != null) {
			playIcon.setTextColor(activity.themeConfig.getIconColor());
			sortIcon.setTextColor(activity.themeConfig.getIconColor());
		}
	}

	@Override
	public void onVisible() {
		// Stays null when no group is open or the group is none of the three types, which makes
		// showTracks show the empty state.
		ArrayList<Track> tracks = null;
		groupSource = activity.appManager.getOpenedGroup();
		if (groupSource != null) {
			if (groupSource instanceof DescribedPlaylist) {
				tracks = ((DescribedPlaylist) groupSource).getSongs();
			} else if (groupSource instanceof FolderPlaylist) {
				tracks = ((FolderPlaylist) groupSource).getSongs();
			} else if (groupSource instanceof MusicPlaylist) {
				tracks = ((MusicPlaylist) groupSource).getSongs();
			}
		}
		showTracks(tracks);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		random = null;
	}

	private void showTracks(ArrayList<Track> tracks) {
		// Stored even when null or empty, so refresh, sort and shuffle see the same state as the
		// screen.
		this.tracks = tracks;
		// Show no result when the list of tracks is empty
		noResultView
				.setVisibility(tracks == null || tracks.size() <= 0 ? View.VISIBLE
						: View.GONE);
		if (tracks != null && tracks.size() > 0) {
			// Bind header data
			bindHeader();
			trackListView.setVisibility(View.VISIBLE);
			SongAdapter adapter = new SongAdapter(activity,
					tracks, activity.boldTypeface, activity.regularTypeface,
					activity.trackImageOptions);
			trackListView.setParallaxView(headerView);
			trackListView.setAdapter(adapter);
			adapter.setListener(this);
			// Kept for refreshData, which notifies it after sorting, and for onSongLongClick,
			// which copies its items.
			trackAdapter = adapter;
		} else {
			trackListView.setVisibility(View.GONE);
		}
	}

	public void bindHeader() {
		// Skips binding if called before setupViews and setupHeader have assigned these views.
		if (activity != null && trackCountView != null
				&& backgroundImage != null && playlistImage != null) {
			// Passes singular and plural format resources with the count so the activity can pick
			// the wording.
			activity.setCountText(R.string.format_number_music,
                    R.string.format_number_musics, tracks != null ? tracks.size() : 0,
					trackCountView);
			// Bind artwork
			Track track = tracks.get(0);
			String artworkUrl = track.getArtworkUrl();
			if (!StringUtils.isEmpty(artworkUrl)) {
				if (!artworkUrl.startsWith("http")) {
					artworkUrl = "file://" + artworkUrl;
				}
				ImageLoader.getInstance().displayImage(artworkUrl,
						playlistImage, activity.circleImageOptions);
				ImageLoader.getInstance().displayImage(artworkUrl,
						backgroundImage, activity.headerImageOptions);
			} else {
				// Without an artwork URL the track's content URI is tried; only the circle image
				// gets a failure listener that shows the default icon.
				Uri uri = track.getContentUri();
				if (uri != null) {
					String albumArtUri = uri.toString();
					ImageLoader.getInstance().displayImage(albumArtUri,
							playlistImage, activity.circleImageOptions,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									super.onLoadingFailed(imageUri, view,
											failReason);
									playlistImage
											.setImageResource(R.drawable.ic_circle_music_default);
								}
							});
					ImageLoader.getInstance().displayImage(albumArtUri,
							backgroundImage, activity.headerImageOptions);
				} else {
					// Neither an artwork URL nor a content URI: both images fall back to bundled
					// drawables.
					playlistImage
							.setImageResource(R.drawable.ic_circle_music_default);
					backgroundImage
							.setImageResource(R.drawable.music_header_bg);
				}
			}
		}
	}

	@Override
	public void refreshData() {
		if (trackAdapter != null) {
			trackAdapter.notifyDataSetChanged();
		}
		if (noResultView != null) {
			// Show no result when the list of tracks is empty
			noResultView
					.setVisibility(tracks == null || tracks.size() <= 0 ? View.VISIBLE
							: View.GONE);
		}
		activity.refreshLibraryCounts();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fb_play:
			playShuffle();
			break;
		case R.id.fb_sortby:
			showSortDialog();
			break;
		}
	}

	public void showSortDialog() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(
				activity);
		// A color of 0 is treated as unset, leaving the dialog's default background.
		if (activity.primaryDarkColor != 0) {
			builder.backgroundColor(activity.primaryDarkColor);
		}
		builder.title(R.string.title_sort);
		builder.titleColor(activity.headlineColor);
		builder.items(R.array.list_sort);
		builder.itemsColor(activity.bodyColor);
		builder.positiveColor(activity.accentColor);
		// The only button is labeled cancel; autoDismiss closes the dialog and its callback does
		// nothing beyond the default.
		builder.positiveText(R.string.title_cancel);
		builder.autoDismiss(true);
		builder.typeface(activity.regularTypeface,
				activity.regularTypeface);
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
			}
		});
		builder.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View itemView,
					int which, CharSequence text) {
				// which is the position of the chosen entry in the list_sort array.
				sortTracks(which);
			}
		});
		builder.build().show();
	}

	public void sortTracks(final int sortby) {
		// Loading is hidden on the UI thread whether or not a sort happened.
		activity.showLoading();
		TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
			// Written on the worker thread and read in the UI runnable; stays false for lists of
			// zero or one track, so no refresh follows.
			public boolean sorted;

			@Override
			public void run() {
				if (tracks != null && tracks.size() >= 2) {
					sorted = activity.appManager.sortTracks(tracks,
							sortby);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.hideLoading();
						if (sorted) {
							refreshData();
							// Scrolls back to the top 100 ms after the refresh is requested
							// instead of immediately.
							trackListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									trackListView.setSelection(0);
								}
							}, 100);
						}
					}
				});
			}
		});
	}

	private void playShuffle() {
		if (tracks != null && tracks.size() > 0) {
			// nextInt(size) returns 0 to size-1; with 5 tracks the start index is between 0 and 4.
			int index = random.nextInt(tracks.size());
			PlaybackManager.getInstance().setPlaylist(
					(ArrayList<Track>) tracks.clone());
			activity.onSongChanged(tracks.get(index), true);
		}
	}

	/**
	 * Besides returning a code (5, 7, 4, or 1 when no matching group is set), it sets the action
	 * bar title for the matched group type.
	 */
	public int getGroupType() {
		if (groupSource != null) {
			if (groupSource instanceof DescribedPlaylist) {
				activity.setActionBarTitleRes(R.string.title_album);
				return 5;
			} else if (groupSource instanceof FolderPlaylist) {
				activity.setActionBarTitleRes(R.string.title_folder);
				return 7;
			} else if (groupSource instanceof MusicPlaylist) {
				activity.setActionBarTitleRes(R.string.title_artist);
				return 4;
			}
		}
		return 1;
	}

	@Override
	public void onSongLongClick(Track track) {
		// Plays the pressed track with a copy of the adapter's items as the playlist; trackAdapter
		// is set only once a non-empty list was shown.
		PlaybackManager.getInstance().setPlaylist((ArrayList<Track>) trackAdapter.getItems().clone());
		activity.onSongChanged(track, true);
	}

	@Override
	public void onSongChecked(Track track, boolean addToFavorite) {
		if (trackAdapter != null) {
			trackAdapter.notifyDataSetChanged();
		}
		if (activity != null) {
			if (addToFavorite) {
				// Adding sends an action with no track id; removing sends the track id as a
				// string.
				activity.sendBroadcastAction(".action.ACTION_ADD_FAVORITE");
			} else {
				activity.sendPlayerBroadcast(
                        ".action.ACTION_REMOVE_FAVORITE",
                        String.valueOf(track.getId()));
			}
		}
	}

	@Override
	public void onSongClick(View mediaButton, Track track) {
		// The full track list is passed along with the chosen track.
		activity.showSongOptions(mediaButton, this, track, tracks);
	}
}
