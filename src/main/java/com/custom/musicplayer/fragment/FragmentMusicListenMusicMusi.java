/*
 * Shows the song now playing: its title, artist, a favorite heart, an add-to-playlist button, an
 * ad slot and a cover image that turns like a record. updateTrackInfo runs from onVisible and is
 * public. It reads the current song from PlaybackManager, fills the texts and the heart, and
 * decides whether the disk or the ad shows. While needsRefresh is set it also loads the cover and
 * starts a new rotation. Once needsRefresh is clear, later calls only flip animationPaused, which
 * the custom RotateAnimation reads on every frame to freeze or resume. resetAnimationFlags,
 * pauseAnimationFlags and refresh set needsRefresh again so the next update reloads.
 */
package com.custom.musicplayer.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartListenActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.google.android.gms.ads.AdSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import unnamed.ActionCallback;
import unnamed.MenuConfig;
import unnamed.Network;
import unnamed.PlaybackManager;
import unnamed.StringUtils;
import unnamed.Track;

public class FragmentMusicListenMusicMusi extends DBFragment implements View.OnClickListener, MenuConfig {

    public static final String TAG = FragmentMusicListenMusicMusi.class.getSimpleName();

    private SmartListenActivity activity;

    private ImageView coverImage;

    private RelativeLayout diskLayout;

    private TextView titleText, artistText;

    private MaterialDesignIconView favoriteIcon;

    /**
     * Built in setupViews: shows ic_disk while an image loads, caches images in memory and on
     * disk, and draws them through RoundedBitmapDisplayer.
     */
    private DisplayImageOptions displayOptions;

    /**
     * The rotation now running; each startDiskRotation replaces it and onDestroy cancels it.
     */
    private RotateAnimation diskAnimation;

    /**
     * Elapsed animation time to hold while paused; 0 means no freeze point has been recorded, and
     * the next paused frame records one.
     */
    private long pausedOffset = 0;

    /**
     * needsRefresh makes the next updateTrackInfo reload the cover and start a new rotation;
     * animationPaused is read on every animation frame to hold the disk still.
     */
    private boolean needsRefresh, animationPaused;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_listen_music, container, false);
    }

    @Override
    public void setupViews() {
        activity = (SmartListenActivity) getActivity();

        coverImage = (ImageView) rootView.findViewById(R.id.img_track);
        diskLayout = (RelativeLayout) rootView.findViewById(R.id.layout_disk);

        titleText = (TextView) rootView.findViewById(R.id.tv_current_song);
        artistText = (TextView) rootView.findViewById(R.id.tv_current_singer);

        titleText.setTypeface(activity.boldTypeface);
        titleText.setTextColor(activity.headlineColor);

        artistText.setTypeface(activity.regularTypeface);
        artistText.setTextColor(activity.bodyColor);

        // Places a MEDIUM_RECTANGLE ad through the DBFragment base; refreshAd repeats this with
        // the same size.
        setupAd(activity, AdSize.MEDIUM_RECTANGLE);

        favoriteIcon = (MaterialDesignIconView) rootView.findViewById(R.id.icon_favorite);
        favoriteIcon.setOnClickListener(this);
        favoriteIcon.setTextColor(activity.headlineColor);

        rootView.findViewById(R.id.icon_add_playlist).setOnClickListener(this);
        activity.tintViewById(R.id.icon_add_playlist, activity.headlineColor, R.drawable.ic_playlist_white_48dp, false);

        displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).showImageOnLoading(R.drawable.ic_disk)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(1000))
                .considerExifParams(true).build();

        // Set so that the first updateTrackInfo loads a cover and starts the rotation.
        needsRefresh = true;

        // If onVisible ran before setupViews, activity was still null and nothing loaded, so it is
        // called again here.
        if (isFirstVisible()) {
            onVisible();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Only the first visible call after setupViews fills the screen; later changes need
        // updateTrackInfo or refresh.
        if (activity == null || isLoaded()) {
            return;
        }
        setLoaded(true);
        // false means not playing, so disk visibility follows playback and the ad.
        updateTrackInfo(false);
    }

    @Override
    public void refreshAd() {
        super.refreshAd();
        if (activity != null) {
            setupAd(activity, AdSize.MEDIUM_RECTANGLE);
        }
    }

    @Override
    public void updateDiskVisibility() {
        if (activity == null) {
            return;
        }
        boolean isPlaying = PlaybackManager.getInstance().isPlaying();

        // The ad is hidden while music plays and shown otherwise, but only once an ad view has
        // been added to the container.
        if (adContainer != null && adContainer.getChildCount() > 0) {
            adContainer.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (diskLayout != null) {
            // The disk becomes invisible only when the device is online, nothing is playing and an
            // ad is present, so the ad takes its place; in every other case the disk shows.
            if (Network.isConnected(activity) && !isPlaying && adContainer.getChildCount() > 0) {
                diskLayout.setVisibility(View.INVISIBLE);
            } else {
                diskLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showDiskLayout() {
        super.showDiskLayout();
        if (diskLayout != null) {
            diskLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The next updateTrackInfo reloads, and the new rotation is not held.
     */
    public void resetAnimationFlags() {
        needsRefresh = true;
        animationPaused = false;
    }

    /**
     * The next updateTrackInfo reloads with animationPaused already true, though startDiskRotation
     * then sets the flag again from the MediaPlayer's state when a player exists.
     */
    public void pauseAnimationFlags() {
        needsRefresh = true;
        animationPaused = true;
    }

    /**
     * While playing, the disk is always shown and a running rotation resumes. Otherwise disk
     * visibility follows playback and the ad, and a running rotation freezes.
     */
    public void updateTrackInfo(boolean isPlaying) {
        if (activity == null) {
            return;
        }

        if (isPlaying) {
            showDiskLayout();
        } else {
            updateDiskVisibility();
        }

        // Without a current song nothing below runs, so the texts, heart and cover keep what they
        // showed before.
        final Track track = PlaybackManager.getInstance().getCurrentSong();
        if (track != null) {
            // The heart is filled when appManager's list 1 holds the track's id.
            boolean isFavorite = activity.appManager.containsTrack(1, track.getId());
            favoriteIcon.setText(Html.fromHtml(activity.getString(isFavorite ? R.string.icon_heart : R.string.icon_heart_outline)));

            // Selected so that a marquee ellipsize set in the layout can scroll long names.
            artistText.setSelected(true);
            titleText.setSelected(true);
            titleText.setText(String.format(activity.getString(R.string.format_current_song), track.getName()));
            artistText.setText(String.format(activity.getString(R.string.format_current_singer), track.getArtist()));

            // Replaces the artist text set above: an empty artist or the literal "<unknown>", in
            // any letter case, shows the title_unknown string instead.
            String singer = track.getArtist();
            if (StringUtils.isEmpty(singer) || singer.equalsIgnoreCase("<unknown>")) {
                artistText.setText(String.format(activity.getString(R.string.format_current_singer), activity.getString(R.string.title_unknown)));
            } else {
                artistText.setText(String.format(activity.getString(R.string.format_current_singer), track.getArtist()));
            }

            if (needsRefresh) {
                // A track with a file path gets its cover through loadCoverImage; needsRefresh
                // stays set when the duration is 0 or less, so the next call tries again.
                if (!StringUtils.isEmpty(track.getPath())) {
                    loadCoverImage();
                    final long duration = track.getDuration();
                    if (duration > 0) {
                        needsRefresh = false;
                        startDiskRotation(duration);
                    }
                } else {
                    // Without a path the content URI is shown, unless an earlier load of it
                    // failed; in that case needsRefresh is cleared whether or not the duration
                    // allows a rotation.
                    String contentUri = track.getContentUri().toString();
                    if (!StringUtils.isEmpty(contentUri) && !track.isLoadFailed()) {
                        needsRefresh = false;
                        ImageLoader.getInstance().displayImage(contentUri, coverImage, displayOptions, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);

                                // Marks the track so that later calls skip this URI and show
                                // ic_disk straight away.
                                track.setLoadFailed(true);
                                coverImage.setImageResource(R.drawable.ic_disk);
                            }
                        });
                        final long duration = track.getDuration();
                        if (duration > 0) {
                            startDiskRotation(duration);
                        }
                    } else {
                        coverImage.setImageResource(R.drawable.ic_disk);
                    }
                }
            } else {
                // No reload here; only the paused state follows isPlaying. Pausing resets
                // pausedOffset to 0 so the next frame records a fresh freeze point at the current
                // angle, instead of reusing the point from an earlier pause.
                animationPaused = !isPlaying;
                if (animationPaused) {
                    pausedOffset = 0;
                }
            }
        }
    }

    /**
     * Replaces any running rotation with a new one that starts at the position matching the
     * playback time.
     */
    private void startDiskRotation(long duration) {
        long startOffset = 0;
        if (diskAnimation != null) {
            coverImage.clearAnimation();
            diskAnimation.cancel();
            diskAnimation = null;
        }

// check current time to fix current disk rotate
        int rotateTime = (int) (duration / 30000.0f);
        float startAngle = 0;
        // rotateTime counts whole turns at one per 30 seconds of track, truncated. A 180000 ms
        // track gives 6 turns and a toAngle of 2160; a track under 30000 ms gives 0 turns, so the
        // disk stays still.
        float toAngle = 360 * rotateTime;
        try {
            // The player's position sets where the rotation starts, and its playing state sets
            // animationPaused; on an exception startOffset stays 0 and the flag keeps its value.
            MediaPlayer mediaPlayer = PlaybackManager.getInstance().getMediaPlayer();
            if (mediaPlayer != null) {
                startOffset = mediaPlayer.getCurrentPosition();
                animationPaused = !mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final long offset = startOffset;
        // The new rotation records its own freeze point; an earlier pause's offset would hold it
        // at the old angle.
        pausedOffset = 0;
        // Rotates around the view's centre, 0.5 of its own width and height.
        diskAnimation = new RotateAnimation(startAngle, toAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
            private boolean started = false;

            @Override
            public boolean getTransformation(long currentTime, Transformation outTransformation) {

                // On the first frame the start time is moved back by the playback position. At
                // 60000 ms into a 180000 ms track, the animation begins a third of the way through
                // its duration.
                if (!started) {
                    started = true;
                    setStartTime(currentTime - offset);
                }

                // The first paused frame records the elapsed time. Each paused frame then resets
                // the start time so the elapsed time stays at that value and the angle holds. Once
                // unpaused, the start time is left alone, so the disk carries on from the held
                // angle.
                if (animationPaused && pausedOffset == 0) {
                    pausedOffset = currentTime - getStartTime();
                }

                if (animationPaused) {
                    setStartTime(currentTime - pausedOffset);
                }

                return super.getTransformation(currentTime, outTransformation);
            }
        };

        // The duration is the track length, so the turns run out when the track ends.
        diskAnimation.setDuration(duration);
        coverImage.startAnimation(diskAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        displayOptions = null;
        if (diskAnimation != null) {
            diskAnimation.cancel();
            diskAnimation = null;
        }
    }

    @Override
    public void onClick(View view) {
        final Track track = PlaybackManager.getInstance().getCurrentSong();
        switch (view.getId()) {
            case R.id.icon_favorite:
                if (track != null) {
                    // The same list-1 check used for the heart decides whether a tap adds or
                    // removes; the icon changes only when the callback reports completion.
                    if (!activity.appManager.containsTrack(1, track.getId())) {
                        activity.addToFavorite(track, new ActionCallback() {
                            @Override
                            public void onComplete() {
                                favoriteIcon.setText(Html.fromHtml(getString(R.string.icon_heart)));
                                activity.sendBroadcastAction(".action.ACTION_ADD_FAVORITE");
                            }
                        });
                    } else {
                        activity.appManager.removeTrackFromList(activity, track, 1, new ActionCallback() {
                            @Override
                            public void onComplete() {
                                favoriteIcon.setText(Html.fromHtml(getString(R.string.icon_heart_outline)));
                                // The removal broadcast carries the track id as a string; the add
                                // broadcast carries no id.
                                activity.sendPlayerBroadcast(".action.ACTION_REMOVE_FAVORITE", String.valueOf(track.getId()));
                            }
                        });
                    }
                }
                break;
            case R.id.icon_add_playlist:
                if (track != null) {
                    activity.showAddToPlaylist(track, new ActionCallback() {
                        @Override
                        public void onComplete() {
                            activity.sendBroadcastAction(".action.ACTION_ADD_TO_PLAYLIST");
                        }
                    });
                }
                break;
        }

    }

    @Override
    public void refresh() {
        super.refresh();
        // favoriteIcon is null before setupViews, so refresh then does nothing, not even set the
        // flags.
        if (favoriteIcon != null) {
            Track track = PlaybackManager.getInstance().getCurrentSong();
            if (track != null) {
                boolean isFavorite = activity.appManager.containsTrack(1, track.getId());
                favoriteIcon.setText(Html.fromHtml(getString(isFavorite ? R.string.icon_heart : R.string.icon_heart_outline)));
            }

            // Makes the next updateTrackInfo reload the cover and restart the rotation.
            resetAnimationFlags();
        }

    }

    /**
     * Reads the current song without a null check, so it needs one; updateTrackInfo calls it only
     * after finding a current song.
     */
    public void loadCoverImage() {
        if (coverImage == null) {
            return;
        }
        final Track track = PlaybackManager.getInstance().getCurrentSong();

        String artworkUrl = track.getArtworkUrl();
        if (!StringUtils.isEmpty(artworkUrl)) {
            if (!artworkUrl.startsWith("http")) {
                artworkUrl = "file://" + artworkUrl;
            }
            ImageLoader.getInstance().displayImage(artworkUrl, coverImage, displayOptions);
        } else {
            // With no artwork URL the content URI is shown, or ic_disk when the track has none.
            Uri contentUri = track.getContentUri();
            if (contentUri != null) {
                artworkUrl = contentUri.toString();
                ImageLoader.getInstance().displayImage(artworkUrl, coverImage, displayOptions);
            } else {
                coverImage.setImageResource(R.drawable.ic_disk);
            }
        }
    }
}
