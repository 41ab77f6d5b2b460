/*
 * Shows video albums in a grid and, after one is picked, that album's videos in a list, with a
 * back button switching between the two modes. setupViews wires the views and loads on first
 * visibility, and onVisible uses the loaded flag to fill the grid only once. An album click goes
 * through showAlbumVideos to showVideos, and hideVideoList reverses it. Playing a video stops the
 * audio service, stores a copy of the list as the video queue and opens the video activity at the
 * clicked index. Favorite changes complete through app manager callbacks, then update the item and
 * refresh a parent FragmentAllVideoData.
 */
package com.custom.musicplayer.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartMainActivity;
import com.custom.musicplayer.SmartVideoActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.github.clans.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.MenuConfig;
import unnamed.PhotoItem;
import unnamed.VideoAdapter;
import unnamed.VideoAlbum;
import unnamed.VideoGroupAdapter;

public class FragmentVideoAlbum extends DBFragment implements MenuConfig {
	public static final String TAG = FragmentVideoAlbum.class
			.getSimpleName();
	private SmartMainActivity activity;
	private VideoGroupAdapter albumAdapter;
	/**
	 * Replaced with a new adapter each time an album is opened.
	 */
	private VideoAdapter videoAdapter;
	private TextView emptyView;
	private ArrayList<VideoAlbum> albums;
	/**
	 * Its visibility marks video-list mode; hideVideoList checks it to know whether there is
	 * anything to close.
	 */
	private FloatingActionButton backButton;
	private GridView albumGridView;
	private ListView videoListView;
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_album_video, container, false);
	}

	@Override
	public void setupViews() {
		activity = (SmartMainActivity) getActivity();
		// Initialize list views
		albumGridView = (GridView) rootView.findViewById(R.id.grid_album);
		videoListView = (ListView) rootView.findViewById(R.id.list_videos);
		videoListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		albumGridView
				.setOnScrollListener(new PauseOnScrollListener(ImageLoader
						.getInstance(), true, true));
		if (activity.themeConfig != null) {
			videoListView.setDivider(new ColorDrawable(activity.themeConfig
					.getDividerColor()));
			videoListView.setDividerHeight(activity.getResources()
					.getDimensionPixelOffset(R.dimen.devider));
		}
		// Back button
		backButton = (FloatingActionButton) rootView.findViewById(R.id.btn_back);
		if (activity.themeConfig != null) {
			videoListView.setDivider(new ColorDrawable(activity.themeConfig
					.getDividerColor()));
			videoListView.setDividerHeight(activity.getResources()
					.getDimensionPixelOffset(R.dimen.devider));
			final Drawable drawable = activity.getResources().getDrawable(
					R.drawable.ic_replay_white_36dp);
			// SRC_ATOP tints the back icon with the theme's icon color while keeping its shape.
			drawable.setColorFilter(activity.themeConfig.getIconColor(),
					PorterDuff.Mode.SRC_ATOP);
			backButton.setImageDrawable(drawable);
		}
		backButton.setColorNormal(activity.accentColor);
		backButton.setColorPressed(activity.accentColor);
		backButton.setColorRipple(activity.getResources().getColor(
				R.color.db_ripple_material_dark));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideVideoList();
			}
		});
		// Text view when have no result
		emptyView = (TextView) rootView.findViewById(R.id.tv_no_result);
		emptyView.setTypeface(activity.regularTypeface);
		emptyView.setTextColor(activity.headlineColor);
		// Loading may be deferred; onVisible can be called later instead.
		if (isFirstVisible()) {
			onVisible();
		}
	}

	@Override
	public void onVisible() {
		super.onVisible();
		// Once the loaded flag is set, later calls skip reloading the albums.
		if (!isLoaded()) {
			if (activity != null) {
				setLoaded(true);
				showAlbums(activity.appManager.getVideoAlbums());
			}
		}
	}

	private void showAlbumVideos(VideoAlbum album) {
		backButton.setVisibility(View.VISIBLE);
		albumGridView.setVisibility(View.GONE);
		// The empty text is switched to the no-video message for list mode; hideVideoList restores
		// the album message.
		emptyView.setText(R.string.info_no_video);
		showVideos(album.getItems());
	}

	/**
	 * Returns true only when it actually left list mode; the grid is shown again only if albums
	 * exist.
	 */
	public boolean hideVideoList() {
		boolean handled = false;
		if (backButton != null && backButton.getVisibility() == View.VISIBLE) {
			videoListView.setVisibility(View.GONE);
			emptyView.setText(R.string.info_no_album);
			backButton.setVisibility(View.GONE);
			emptyView
					.setVisibility(albums == null || albums.size() <= 0 ? View.VISIBLE
							: View.GONE);
			albumGridView
					.setVisibility(albums == null || albums.size() <= 0 ? View.GONE
							: View.VISIBLE);
			handled = true;
		}
		return handled;
	}

	private void showAlbums(final ArrayList<VideoAlbum> albums) {
		// The grid's adapter is detached before the previous album list is cleared.
		albumGridView.setAdapter(null);
		if (this.albums != null) {
			this.albums.clear();
			this.albums = null;
		}
		this.albums = albums;
		if (this.albums != null && this.albums.size() > 0) {
			emptyView.setVisibility(View.GONE);
			// Calculate width of album item
			int width = (activity.getScreenWidth() - 3 * activity
					.getResources().getDimensionPixelOffset(
							R.dimen.dialog_margin)) / 2;
			albumAdapter = new VideoGroupAdapter(activity,
					albums, activity.boldTypeface, activity.regularTypeface,
					activity.bgImageOptions, width);
			albumGridView.setAdapter(albumAdapter);
			albumAdapter.setListener(new VideoGroupAdapter.OnVideoGroupClickListener() {
				@Override
				public void onGroupClick(VideoAlbum album) {
					showAlbumVideos(album);
				}
			});
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refreshData() {
		if (albumAdapter != null) {
			albumAdapter.notifyDataSetChanged();
		}
		if (videoAdapter != null) {
			videoAdapter.notifyDataSetChanged();
		}
	}

	private void showVideos(final ArrayList<PhotoItem> videos) {
		// Old adapter detached first; a null or empty list leaves the list hidden and shows the
		// empty text.
		videoListView.setAdapter(null);
		emptyView
				.setVisibility(videos == null || videos.size() <= 0 ? View.VISIBLE
						: View.GONE);
		videoListView
				.setVisibility(videos == null || videos.size() <= 0 ? View.GONE
						: View.VISIBLE);
		if (videos != null && videos.size() > 0) {
			videoAdapter = new VideoAdapter(activity, videos,
					activity.boldTypeface, activity.regularTypeface,
					activity.videoImageOptions);
			videoListView.setAdapter(videoAdapter);
			videoAdapter.setListener(new VideoAdapter.OnVideoActionListener() {
				@Override
				public void onVideoClick(PhotoItem video) {
					// Audio playback is stopped before the video activity starts.
					activity.sendServiceAction(".action.STOP");
					Intent intent = new Intent(activity,
							SmartVideoActivity.class);
					// The clicked item's position in this album's list becomes the start index.
					intent.putExtra("index", videos.indexOf(video));
					// A shallow copy, so the queue is a separate ArrayList from the adapter's
					// list.
					activity.appManager.setVideoQueue((ArrayList<PhotoItem>) videos.clone());
					activity.startActivity(intent);
				}

				@Override
				public void onFavoriteClick(final PhotoItem video) {
					// The item's favorite flag changes only in onComplete, after the app manager
					// finishes the add or remove.
					if (video.isFavorite()) {
						activity.appManager.removeVideo(activity, video.getMediaId(),
								new ActionCallback() {
									@Override
									public void onComplete() {
										updateVideoFavorite(video, false);
									}
								});
					} else {
						activity.appManager.addVideo(activity,
								video, new ActionCallback() {
									@Override
									public void onComplete() {
										updateVideoFavorite(video, true);
									}
								});
					}
				}
			});
		}
	}

	/**
	 * Update favorite status of a video
	 */
	private void updateVideoFavorite(PhotoItem video, boolean isFavorite) {
		// Updates the item, tells the app manager, then refreshes the parent only when it is a
		// FragmentAllVideoData.
		video.setFavorite(isFavorite);
		activity.appManager.setVideoFavorite(video, isFavorite);
		Fragment fragment = getParentFragment();
		if (fragment != null && fragment instanceof FragmentAllVideoData) {
			((FragmentAllVideoData) fragment).refreshData();
		}
	}
}
