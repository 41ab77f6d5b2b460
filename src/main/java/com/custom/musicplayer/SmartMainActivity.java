/*
 * Runs the app's main screen and wires the mini player, the navigation drawer, the search box and
 * the page fragments to the shared PlaybackManager. onCreate only sets flags, builds the
 * image-loading options and calls loadData; every view and listener is set up later in
 * onDataReady. After that, playback callbacks update the mini player, seek bar and cover images,
 * and drawer clicks go through selectMenuPage. That method either shows a tagged fragment in
 * content_frame or starts another activity. Search text is handled on a worker thread and the
 * results are handed back on the UI thread. The Back key and the toolbar home button share
 * handleBackNavigation, which unwinds nested fragments before falling back to the default
 * behaviour.
 */
package com.custom.musicplayer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.custom.musicplayer.fragment.FragmentAll;
import com.custom.musicplayer.fragment.FragmentAllVideoData;
import com.custom.musicplayer.fragment.FragmentCloudMusic;
import com.custom.musicplayer.fragment.FragmentHistory;
import com.custom.musicplayer.fragment.FragmentHome;
import com.custom.musicplayer.fragment.FragmentPlaylist;
import com.custom.musicplayer.fragment.FragmentSearchNew;
import com.custom.musicplayer.fragment.FragmentTrackInGroup;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.view.CircularProgressBar;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.custom.musicplayer.theme.view.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.ActivityTransition;
import unnamed.CameraUtil;
import unnamed.DrawerItemView;
import unnamed.EqualizerState;
import unnamed.Logger;
import unnamed.MusicLibrary;
import unnamed.Network;
import unnamed.PlaybackListener;
import unnamed.PlaybackManager;
import unnamed.Prefs;
import unnamed.SearchListener;
import unnamed.StringUtils;
import unnamed.TaskExecutor;
import unnamed.Track;

public class SmartMainActivity extends SmartFragmentActivity implements View.OnClickListener,
        PlaybackListener, SearchListener, SmartFragmentActivity.ConnectivityListener {

    /**
     * Used as the log tag for the artwork URI debug line in updateCoverImages.
     */
    public static final String logTag = SmartMainActivity.class.getSimpleName();
    private RelativeLayout leftLayout;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Holds every item added through addMenuItem, in the order added. highlightMenuItem scans this
     * list to mark the selected page.
     */
    private ArrayList<DrawerItemView> drawerMenuItems = new ArrayList<>();
    private LinearLayout menuContainer;
    /**
     * Holds the drawer page id now shown; 1 is home and matches the highlightMenuItem(1) call in
     * initDrawer. selectMenuPage compares against it to skip reselecting a page. Pages that only
     * start another activity set it back to 1.
     */
    private int currentPage = 1;

    /**
     * These option sets are built once in onCreate and shared by this activity's image loads. They
     * are public, so other classes can read them, and onDestroy sets them to null.
     */
    public DisplayImageOptions trackImageOptions;
    public DisplayImageOptions headerImageOptions;
    public DisplayImageOptions circleImageOptions;
    private MaterialRippleLayout prevLayout;
    private MaterialRippleLayout nextLayout;
    private MaterialRippleLayout playLayout;

    private ActionBarTitleHelper titleHelper;

    /**
     * This pair is built in initSmallPlayer and swapped in by showAdContainer and hideAdContainer.
     * The mini player then sits either above the ad layout or at the bottom of the parent.
     */
    private RelativeLayout.LayoutParams topLayoutParams;
    private RelativeLayout.LayoutParams bottomLayoutParams;
    private LinearLayout childListenLayout;// small player
    private TextView smallSingerText;
    private TextView smallSongTitle;
    private ImageView smallTrackImage;
    private SeekBar seekBar;

    private RelativeLayout smallControlLayout;
    /**
     * Holds a copy of the track last shown in the mini player. ensurePlaybackQueue uses it to
     * start that track when the PlaybackManager has no current song.
     */
    private Track lastShownTrack;

    /**
     * setLoading shows this spinner while the prev, play and next ripple layouts are hidden, and
     * hides it again.
     */
    private CircularProgressBar loadingProgress;
    private MaterialDesignIconView smallPlayButton;
    private ImageView circleSongImage;
    private TextView circleSongText;
    private ImageView coverImage;
    private FragmentHome homeFragment;
    private Menu optionsMenu;
    public DisplayImageOptions videoImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This flag is set to true here and cleared in finish.
        appManager.setMainScreenOpen(true);
        Prefs.setOpenedMain(this, true);
        currentScreen = "MainScreen";
        // Each option set shows its own placeholder while loading and caches in memory and on
        // disk. resetViewBeforeLoading(false) keeps the old image in the view until the new one
        // arrives.
        trackImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_rec_music_default)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
        videoImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_video_default)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();

        headerImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.music_header_bg)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
        // The corner radius of 1000 px is far larger than a small image view, so the rounded
        // corners meet. The artwork in circleSongImage then shows as a round shape.
        circleImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_circle_music_default)
                .resetViewBeforeLoading(false)
                .displayer(new RoundedBitmapDisplayer(1000))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
        setBackConfirmEnabled(true);
        // Views are not built here. The base class calls onDataReady when loading finishes, and
        // that is where the layout is wired up.
        loadData();
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        // setupToolbar must run before initDrawer, because ActionBarTitleHelper reads
        // getSupportActionBar in its constructor.
        setupToolbar();
        setActionBarTitleRes(R.string.title_home);
        initSmallPlayer();
        loadFacebookBanner();
        initDrawer();
        initFragments();
        registerPlayerReceiver(this);
        resetBackgroundIfChanged();
        setupBackground();
        showRateDialog();
        registerConnectivityListener(this);
        // Cast without a check: fragment_home must be a FragmentHome in activity_main.
        // refreshLibraryCounts depends on this field being set here.
        homeFragment = (FragmentHome) getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        homeFragment.applyTheme();

        // This block restores the mini player. If a song is already current, it goes through
        // onSongChanged with play set to true. That only syncs the play icon, unless the player
        // has no MediaPlayer yet.
        Track track = PlaybackManager.getInstance().getCurrentSong();
        if (track != null) {
            onSongChanged(track, true);
            updateCoverImages(track);
        } else {
            // With no current song, it picks the track saved in Prefs or, if none is found, the
            // first library track. It shows that track without starting it. Example: a library of
            // 3 tracks with an unknown saved id shows tracks.get(0), paused.
            ArrayList<Track> tracks = appManager.getAllTracks();
            if (tracks != null && tracks.size() > 0) {
                Track target = appManager.findTrackById(Prefs.getTrackId(this));
                if (target == null) {
                    target = tracks.get(0);
                }
                // ArrayList.clone is a shallow copy. The playback queue gets its own list, so
                // later changes to the library list's order or size do not reach it.
                PlaybackManager.getInstance().setPlaylist((ArrayList<Track>) tracks.clone());
                onSongChanged(target, false);
                updateCoverImages(target);
            }
        }
    }

    @Override
    public void showAdContainer() {
        // While the ad container is shown, the mini player is moved above layout_ad so the ad does
        // not cover it.
        super.showAdContainer();
        childListenLayout.setLayoutParams(topLayoutParams);
    }

    @Override
    public void hideAdContainer() {
        super.hideAdContainer();
        childListenLayout.setLayoutParams(bottomLayoutParams);
    }

    /**
     * A locked drawer cannot be swiped open, and the home icon becomes the back arrow.
     * onOptionsItemSelected reads this lock mode to decide whether the home button opens the
     * drawer or goes back.
     */
    public void setDrawerLocked(boolean locked) {
        if (locked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setHomeAsUpIndicator(backIcon);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setHomeAsUpIndicator(menuIcon);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This clears the main-screen-open flag set in onCreate.
        appManager.setMainScreenOpen(false);
    }

    /**
     * Finds and themes the mini player views, hooks up click handling, and prepares both
     * layout-param variants. Anything that touches seekBar, smallPlayButton or the ripple layouts
     * needs this method to have run first.
     */
    private void initSmallPlayer() {
        childListenLayout = (LinearLayout) findViewById(R.id.layout_child_listen);
        smallControlLayout = (RelativeLayout) findViewById(R.id.layout_small_control);
        smallControlLayout.setBackgroundColor(primaryColor);
        smallPlayButton = (MaterialDesignIconView) findViewById(R.id.btn_small_play);
        MaterialDesignIconView smallNextButton = (MaterialDesignIconView) findViewById(R.id.btn_small_next);
        MaterialDesignIconView smallPrevButton = (MaterialDesignIconView) findViewById(R.id.btn_small_prev);
        prevLayout = (MaterialRippleLayout) findViewById(R.id.layout_prev);
        nextLayout = (MaterialRippleLayout) findViewById(R.id.layout_next);
        playLayout = (MaterialRippleLayout) findViewById(R.id.layout_play);
        setRippleClick(R.id.layout_play, this);
        setRippleClick(R.id.layout_next, this);
        setRippleClick(R.id.layout_prev, this);
        smallNextButton.setTextColor(themeConfig.getIconColor());
        smallPrevButton.setTextColor(themeConfig.getIconColor());
        smallPlayButton.setTextColor(themeConfig.getIconColor());
        loadingProgress = (CircularProgressBar) findViewById(R.id.img_status_loading);
        loadingProgress.setColor(headlineColor);
        // Tapping the mini player body, outside the buttons, reaches onClick and opens the full
        // listen screen.
        childListenLayout.setOnClickListener(this);

        smallSongTitle = (TextView) findViewById(R.id.tv_small_song);
        smallSongTitle.setTypeface(boldTypeface);
        smallSongTitle.setTextColor(headlineColor);
        smallSingerText = (TextView) findViewById(R.id.tv_small_singer);
        smallSingerText.setTypeface(regularTypeface);
        smallSingerText.setTextColor(bodyColor);
        smallTrackImage = (ImageView) findViewById(R.id.img_small_track);
        seekBar = (SeekBar) findViewById(R.id.small_seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Progress set from code, by onPlaybackProgress or the reset
                // in updateSmallPlayer, arrives with fromUser false and must not seek again.
                if (fromUser) {
                    try {
                        MediaPlayer player = PlaybackManager.getInstance().getMediaPlayer();
                        Track track = PlaybackManager.getInstance().getCurrentSong();
                        if (player != null && track != null) {
                            // The progress is a percentage of the track duration. Example:
                            // duration 200000 and progress 25 give 200000 * 25 / 100.0 = 50000.
                            // The float math avoids the int overflow that duration * progress
                            // could hit.
                            int positionInMs = (int) (track.getDuration() * progress / 100.0f);
                            seekTo(positionInMs);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Only the progress layer is tinted with the accent colour; the background layer keeps its
        // own colour. The layout must give the progress drawable a layer with id progressshape
        // that is a ClipDrawable.
        LayerDrawable layerDraw = (LayerDrawable) seekBar.getProgressDrawable();
        final Drawable process = layerDraw.findDrawableByLayerId(R.id.progressshape);
        ((ClipDrawable) process).setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        // Both variants share the same height. The top one is placed above layout_ad, and the
        // bottom one is anchored to the parent's bottom edge.
        topLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.height_child_listen_music));
        topLayoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_ad);

        bottomLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.height_child_listen_music));
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    @Override
    public void onSongChanged(Track track, boolean playOnLoaded) {
        updateSmallPlayer(track);
        if (playOnLoaded) {
            Track current = PlaybackManager.getInstance().getCurrentSong();
            // Tracks are matched by id, not by reference, because the same song can arrive as
            // different Track objects, such as the copy in lastShownTrack.
            boolean isCurrentTrack = current != null && current.getId() == track.getId();
            if (!isCurrentTrack) {
                // The PLAY action is sent only when selectSong reports the track is ready. A false
                // result leaves the service untouched and the icon as it was.
                boolean readyToPlay = PlaybackManager.getInstance().selectSong(track);
                if (readyToPlay) {
                    sendServiceAction(".action.PLAY");
                }
            } else {
                try {
                    MediaPlayer mediaPlayer = PlaybackManager.getInstance().getMediaPlayer();
                    if (mediaPlayer != null) {
                        // The icon shows the action a tap would take: play while paused, pause
                        // while playing.
                        int resId = !mediaPlayer.isPlaying() ? R.string.icon_play
                                : R.string.icon_pause;
                        smallPlayButton.setText(Html.fromHtml(getString(resId)));
                    } else {
                        smallPlayButton.setText(Html.fromHtml(getString(R.string.icon_play)));
                        boolean readyToPlay = PlaybackManager.getInstance().selectSong(track);
                        if (readyToPlay) {
                            sendServiceAction(".action.PLAY");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    smallPlayButton.setText(Html.fromHtml(getString(R.string.icon_play)));
                    sendServiceAction(".action.STOP");
                }

            }
        }
    }

    /**
     * Does nothing for a null track, so callers can pass getCurrentSong directly. It shows the
     * artwork, title and artist, resets the seek bar, and refreshes the history and home
     * fragments.
     */
    private void updateSmallPlayer(final Track track) {
        if (track != null) {
            lastShownTrack = null;
            lastShownTrack = track.copy();
            if (childListenLayout.getVisibility() != View.VISIBLE) {
                childListenLayout.setVisibility(View.VISIBLE);
            }
            String imageUrl = track.getArtworkUrl();
            if (!StringUtils.isEmpty(imageUrl)) {
                imageUrl = imageUrl.startsWith("http") ? imageUrl
                        : "file://" + imageUrl;
                ImageLoader.getInstance().displayImage(imageUrl, smallTrackImage,
                        trackImageOptions);
            } else {
                Uri albumArtUri = track.getContentUri();
                // With no artwork URL, the content URI is tried, unless the track is already
                // marked as failed to load. The default drawable is set directly in either
                // fallback case.
                if (albumArtUri != null && !track.isLoadFailed()) {
                    String uri = albumArtUri.toString();
                    ImageLoader.getInstance().displayImage(uri, smallTrackImage, trackImageOptions);
                } else {
                    smallTrackImage.setImageResource(R.drawable.ic_rec_music_default);
                }
            }
            // Setting the selected state lets TextViews with marquee ellipsizing scroll long
            // names.
            smallSongTitle.setSelected(true);
            smallSingerText.setSelected(true);
            String trackName = track.getName();
            // The name is parsed as HTML, so entities or tags in a track name are rendered rather
            // than shown literally.
            smallSongTitle.setText(Html.fromHtml(trackName));
            String artist = track.getArtist();
            // The placeholder artist "<unknown>" is matched in any letter case and replaced by the
            // localized unknown title.
            if (!StringUtils.isEmpty(artist) && !artist.equalsIgnoreCase("<unknown>")) {
                smallSingerText.setText(artist);
            } else {
                smallSingerText.setText(R.string.title_unknown);
            }
            // This reset arrives at the seek bar listener with fromUser false, so it does not seek
            // the player back to 0.
            seekBar.setProgress(0);
            FragmentHistory fragmentHistory = (FragmentHistory) getSupportFragmentManager().findFragmentByTag("TAG_HISTORY");
            if (fragmentHistory != null)
                fragmentHistory.refreshData();
            refreshLibraryCounts();
        }
    }

    /**
     * Runs only when the PlaybackManager has no current song. It fills an empty queue from the
     * library, then starts the track last shown in the mini player. The play button and the listen
     * screen then have something to act on after a restart that restored a track without playing
     * it.
     */
    private void ensurePlaybackQueue() {
        if (PlaybackManager.getInstance().getCurrentSong() == null) {
            ArrayList<Track> playlist = PlaybackManager.getInstance().getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                ArrayList<Track> tracks = appManager.getAllTracks();
                if (tracks != null && tracks.size() > 0) {
                    PlaybackManager.getInstance().setPlaylist((ArrayList<Track>) tracks.clone());
                }
            }
            if (lastShownTrack != null)
                onSongChanged(lastShownTrack, true);
        }
    }

    private void openListenScreen() {
        ensurePlaybackQueue();
        Intent intent = new Intent(SmartMainActivity.this, SmartListenActivity.class);
        // The listen activity reads the boolean "type" extra.
        intent.putExtra("type", true);
        startActivity(intent);
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The status bar colour is the fixed main_color. The drawer panel below takes the theme's
        // primaryDarkColor.
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.main_color));

        leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        leftLayout.setBackgroundColor(primaryDarkColor);
        drawerLayout.setDrawerListener(new DrawerStateListener());

        drawerLayout.setDrawerTitle(Gravity.START, getString(R.string.app_name));
        titleHelper = new ActionBarTitleHelper();
        titleHelper.showHomeTitle();

        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);
        // The toggle draws no indicator of its own. setDrawerLocked sets menuIcon or backIcon as
        // the home icon instead.
        drawerToggle.setDrawerIndicatorEnabled(false);

        menuContainer = (LinearLayout) findViewById(R.id.layout_menu_left);

        DrawerItemView drawerItem;
        int size = TAB_FLAGS.length;
        // TAB_TYPES, TAB_TITLES and TAB_ICONS are read by the same index as TAB_FLAGS, so they
        // must be at least as long as TAB_FLAGS.
        for (int i = 0; i < size; i++) {
            drawerItem = new DrawerItemView(this, TAB_TYPES[i],
                    getString(TAB_TITLES[i]), TAB_FLAGS[i], TAB_ICONS[i]);
            drawerItem.setDividerVisible(false);
            addMenuItem(drawerItem);
        }

        // The numbers 17 and 10 match the selectMenuPage cases for picking a background image and
        // for opening settings. These items are not selectable, so they never stay highlighted.
        drawerItem = new DrawerItemView(this, 17,
                getString(R.string.title_add_your_background), 0, R.string.icon_gallery);
        drawerItem.setSelectable(false);
        addMenuItem(drawerItem);

        drawerItem = new DrawerItemView(this, 10,
                getString(R.string.title_settings), 0, R.string.icon_setting);
        drawerItem.setSelectable(false);
        addMenuItem(drawerItem);
        initCircleCover();
        setDrawerLocked(false);
        // Highlights home, matching the initial currentPage of 1.
        highlightMenuItem(1);
    }

    private void initCircleCover() {
        coverImage = (ImageView) findViewById(R.id.img_cover);
        circleSongImage = (ImageView) findViewById(R.id.img_circle_song);
        circleSongText = (TextView) findViewById(R.id.tv_circle_song);
        circleSongText.setTypeface(regularTypeface);
        circleSongText.setTextColor(accentColor);
        circleSongText.setSelected(true);
    }

    /**
     * Drawer clicks and searches land here. Selecting the current page again only closes the
     * drawer. Otherwise the page is recorded and highlighted. Next, the top fragment is popped,
     * and the chosen page is either shown as a tagged fragment or opened as another activity.
     */
    public void selectMenuPage(int page) {
        if (page == this.currentPage) {
            if (drawerLayout.isDrawerOpen(leftLayout)) {
                drawerLayout.closeDrawer(leftLayout);
            }
            return;
        }
        this.currentPage = page;
        highlightMenuItem(page);
        FragmentAll fragmentAll = (FragmentAll) getSupportFragmentManager().findFragmentByTag("TAG_ALL_MUSIC");
        // currentPage is already updated at this point. If the all-music fragment exists, page 7
        // switches it to tab 3 instead of adding it again. Page 3 with the history fragment
        // present likewise goes to its page 0.
        if (fragmentAll != null && this.currentPage == 7) {
            fragmentAll.selectTab(3);
            return;
        }
        FragmentHistory fragmentHistory = (FragmentHistory) getSupportFragmentManager().findFragmentByTag("TAG_HISTORY");
        if (fragmentHistory != null && this.currentPage == 3) {
            fragmentHistory.selectPage(0);
            return;
        }

        // The fragment now on top is popped before anything else happens. This also runs for pages
        // that then open another activity or, for page 19, stop without adding a fragment.
        popFragment(null);
        Bundle data = null;
        // Pages 10 and 11 put nothing in the bundle, so data stays null for them. Every other case
        // gets an empty bundle, which some cases fill with a type number.
        if (page != 10 && page != 11) {
            data = new Bundle();
        }
        switch (page) {
            case 1:
                setActionBarTitleRes(R.string.title_home);
                break;
            case 2:
                setActionBarTitleRes(R.string.title_all_songs);
                showFragmentById("TAG_ALL_MUSIC", R.id.content_frame, FragmentAll.class.getName(), R.id.fragment_home, data);
                break;
            case 3:
                setActionBarTitleRes(R.string.title_favorite);
                data.putInt("type", 6);
                showFragmentById("TAG_HISTORY", R.id.content_frame, FragmentHistory.class.getName(), R.id.fragment_home, data);
                break;
            case 4:
                // Pages 4, 5 and 7 all show the all-music fragment under the same tag. Only the
                // type number in the bundle differs: 4, 3 and 2.
                data.putInt("type", 4);
                showFragmentById("TAG_ALL_MUSIC", R.id.content_frame, FragmentAll.class.getName(), R.id.fragment_home, data);
                break;
            case 5:
                data.putInt("type", 3);
                showFragmentById("TAG_ALL_MUSIC", R.id.content_frame, FragmentAll.class.getName(), R.id.fragment_home, data);
                break;
            case 6:
                setActionBarTitleRes(R.string.title_playlist);
                showFragmentById("TAG_PLAYLIST", R.id.content_frame, FragmentPlaylist.class.getName(), R.id.fragment_home, data);
                break;
            case 7:
                data.putInt("type", 2);
                showFragmentById("TAG_ALL_MUSIC", R.id.content_frame, FragmentAll.class.getName(), R.id.fragment_home, data);
                break;
            case 8:
                showFragmentById("TAG_HISTORY", R.id.content_frame, FragmentHistory.class.getName(), R.id.fragment_home, data);
                break;
            case 10:
                // No fragment replaces home for activity pages, so currentPage goes back to 1. The
                // next drawer choice is then not taken as a repeat. The activity starts only after
                // showInterstitialEveryFive calls onComplete.
                currentPage = 1;
                showInterstitialEveryFive(new ActionCallback() {
                    @Override
                    public void onComplete() {
                        Intent intent = new Intent(SmartMainActivity.this, SmartSettingActivity.class);
                        ActivityTransition.start(SmartMainActivity.this, R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left, true, intent);
                    }
                });
                break;
            case 11:
                currentPage = 1;
                showInterstitialEveryFive(new ActionCallback() {
                    @Override
                    public void onComplete() {
                        Intent intent = new Intent(SmartMainActivity.this, SmartEqualizerActivity.class);
                        ActivityTransition.start(SmartMainActivity.this, R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left, false, intent);
                    }
                });
                break;
            case 14:
                currentPage = 1;
                showInterstitialEveryFive(new ActionCallback() {
                    @Override
                    public void onComplete() {
                        Intent socialIntent = new Intent(SmartMainActivity.this, SmartSocialActivity.class);
                        ActivityTransition.start(SmartMainActivity.this, R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left, false, socialIntent);
                    }
                });
                break;
            case 15:
                currentPage = 1;
                showInterstitialEveryFive(new ActionCallback() {
                    @Override
                    public void onComplete() {
                        Intent sleepIntent = new Intent(SmartMainActivity.this, SmartSleepModeActivity.class);
                        ActivityTransition.start(SmartMainActivity.this, R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left, false, sleepIntent);
                    }
                });
                break;
            case 16:
                setActionBarTitleRes(R.string.title_search_music);
                showFragmentById("TAG_SEARCH_MUSIC", R.id.content_frame, FragmentSearchNew.class.getName(), R.id.fragment_home, data);
                // Moves input focus to the search box after the search fragment is requested.
                focusSearch();
                break;
            case 17:
                currentPage = 1;
                // The number 10 passes through to both the gallery picker and the photo options.
                // Without a usable camera, the gallery opens directly.
                if (!CameraUtil.isAvailable(this)) {
                    openGallery(10);
                } else {
                    showPhotoOptions(10);
                }
                break;
            case 13:
                currentPage = 1;
                ArrayList<EqualizerState> themes = appManager.getThemes();
                if (themes != null && themes.size() > 0) {
                    // Stores the selected theme's place in the theme list. indexOf gives -1 when
                    // that theme is not in the list.
                    appManager.setSelectedThemeIndex(themes.indexOf(appManager.getSelectedTheme(SmartMainActivity.this)));
                }
                showInterstitialEveryFive(new ActionCallback() {
                    @Override
                    public void onComplete() {
                        Intent intent = new Intent(SmartMainActivity.this, SmartThemeActivity.class);
                        ActivityTransition.start(SmartMainActivity.this, R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left, true, intent);
                    }
                });
                break;
            case 18:
                setActionBarTitleRes(R.string.title_video);
                showFragmentById("TAG_VIDEO_TRACK", R.id.content_frame, FragmentAllVideoData.class.getName(), R.id.fragment_home, data);
                break;
            case 19:
                // With no connection, only a toast is shown and no cloud fragment is added. The
                // pop above has already run; currentPage falls back to home so Hot can be chosen again.
                if (!Network.isConnected(this)) {
                    currentPage = 1;
                    showToastRes(R.string.info_lose_internet);
                    return;
                }
                setActionBarTitleRes(R.string.title_hot_music);
                showFragmentById("TAG_CLOUD_MUSIC", R.id.content_frame, FragmentCloudMusic.class.getName(), R.id.fragment_home, data);
                break;
        }
    }

    @Override
    public void refreshLibraryCounts() {
        // homeFragment is null until onDataReady assigns it, so calls before then do nothing.
        if (homeFragment != null)
            homeFragment.refreshData();
    }

    @Override
    public void onSongUpdated() {
        refreshLibraryCounts();
        updateSmallPlayer(PlaybackManager.getInstance().getCurrentSong());
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DBFragment) {
                    ((DBFragment) fragment).refreshData();
                }
            }
        }
    }

    /**
     * Holds the action bar and the title in use when showHomeTitle ran. It must be created after
     * setupToolbar, since the constructor reads getSupportActionBar once.
     */
    private class ActionBarTitleHelper {
        private final ActionBar actionBar;
        private CharSequence homeTitle;
        private CharSequence currentTitle;

        public ActionBarTitleHelper() {
            actionBar = getSupportActionBar();
        }

        /**
         * Enables the home button, which becomes the drawer or back icon, and hides the app logo.
         * It records the activity's current title for the restore methods.
         */
        public void showHomeTitle() {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            homeTitle = getTitle();
            currentTitle = homeTitle;
        }

        public void restoreCurrentTitle() {
            actionBar.setTitle(currentTitle);
        }

        public void restoreHomeTitle() {
            actionBar.setTitle(homeTitle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first collapses an expanded search view, then tries handleBackNavigation. Only if
        // both have nothing to undo does the default Back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchView != null && !searchView.isIconified()) {
                searchView.setIconified(true);
                return true;
            } else if (handleBackNavigation()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unwinds one level of in-app navigation and returns true if it did. The checks run in a fixed
     * order: the video fragment's own Back handling, then the playlist detail, then the group
     * detail page, then any other popped fragment. False means nothing was shown over home.
     */
    private boolean handleBackNavigation() {
        FragmentAllVideoData videoData = (FragmentAllVideoData) getSupportFragmentManager().findFragmentByTag("TAG_VIDEO_TRACK");
        if (videoData != null) {
            if (videoData.handleBack()) {
                return true;
            }
        }
        FragmentPlaylist fragmentPlaylist = (FragmentPlaylist) getSupportFragmentManager().findFragmentByTag("TAG_PLAYLIST");
        if (fragmentPlaylist != null && fragmentPlaylist.hidePlaylistDetail()) {
            setDrawerLocked(false);
            setActionBarTitleRes(R.string.title_playlist);
            return true;
        }
        FragmentTrackInGroup fragmentTrackInGroup = (FragmentTrackInGroup) getSupportFragmentManager().findFragmentByTag("TAG_DETAIL_TRACK");
        if (fragmentTrackInGroup != null) {
            setDrawerLocked(false);
            // Returning from a group detail restores the drawer page the group belongs to.
            // Example: a group type of 4 sets currentPage to 4 and highlights menu item 4.
            currentPage = fragmentTrackInGroup.getGroupType();
            popFragment(null);
            highlightMenuItem(currentPage);
            return true;
        }
        // Any other popped fragment leads back to the home state. The search icon, elevation, page
        // 1 highlight, unlocked drawer and home title are restored together.
        if (popFragment(null)) {
            setSearchVisible(true);
            setupActionBarElevation();
            currentPage = 1;
            highlightMenuItem(1);
            setDrawerLocked(false);
            setActionBarTitleRes(R.string.title_home);
            return true;
        }
        return false;
    }

    /**
     * Closes the drawer if open, then selects every item whose id equals id and deselects the
     * rest. An id with no item leaves nothing selected.
     */
    public void highlightMenuItem(int id) {
        if (drawerLayout.isDrawerOpen(leftLayout)) drawerLayout.closeDrawer(leftLayout);
        if (drawerMenuItems != null && drawerMenuItems.size() > 0) {
            for (DrawerItemView item : drawerMenuItems) {
                if (item.getId() == id) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        }
    }

    /**
     * Adds the view to the drawer container in call order, with full width and natural height.
     * Clicking an item passes its id to selectMenuPage.
     */
    public void addMenuItem(final DrawerItemView item) {
        drawerMenuItems.add(item);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menuContainer.addView(item.getView(), layoutParams);
        item.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuPage(item.getId());
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle is created in onDataReady, so it can still be null here or on a
        // configuration change.
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Forwards each drawer event to the toggle. It shows the home title while the drawer is open
     * and the saved title when it closes. Both open and close rebuild the options menu.
     */
    private class DrawerStateListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerOpened(View drawerView) {
            drawerToggle.onDrawerOpened(drawerView);
            titleHelper.restoreHomeTitle();
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            drawerToggle.onDrawerClosed(drawerView);
            titleHelper.restoreCurrentTitle();
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            drawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            drawerToggle.onDrawerStateChanged(newState);
        }
    }

    @Override
    public void onAppExit() {
        // Marks the user offline. The player and library singletons are released only when no
        // MediaPlayer exists. Failures are printed and do not stop the exit.
        super.onAppExit();
        Prefs.setOnline(this, false);
        try {
            if (PlaybackManager.getInstance().getMediaPlayer() == null) {
                PlaybackManager.getInstance().destroy();
                MusicLibrary.getInstance().release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Keeps the menu so setSearchVisible can change the search item later. setupSearch
        // registers this activity as the SearchListener.
        this.optionsMenu = menu;
        setupSearch(menu, R.id.action_search, this);
        return true;
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu.
     */
    public void setSearchVisible(boolean isVisible) {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_search).setVisible(isVisible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the click. With its indicator disabled, the home
        // button is then handled below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The lock mode decides what the home button does: locked closed means back, unlocked
            // opens the drawer. Any other mode falls through to the default handling.
            int drawerLockMode = drawerLayout.getDrawerLockMode(leftLayout);
            if (drawerLockMode == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                return handleBackNavigation();
            } else if (drawerLockMode == DrawerLayout.LOCK_MODE_UNLOCKED) {
                if (!drawerLayout.isDrawerOpen(leftLayout)) {
                    drawerLayout.openDrawer(leftLayout);
                }
                return true;
            }
        } else if (id == R.id.action_search) {
            // Expanding the search view is what triggers onSearchOpened.
            if (searchView != null)
                searchView.setIconified(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private FragmentSearchNew findSearchFragment() {
        return (FragmentSearchNew) getSupportFragmentManager()
                .findFragmentByTag("TAG_SEARCH_MUSIC");
    }

    @Override
    public void onQuerySubmitted(String query) {
        // While the cloud music fragment is present, submitted queries are ignored and only text
        // changes reach it.
        boolean isInSearchCloudTab = getSupportFragmentManager().findFragmentByTag("TAG_CLOUD_MUSIC") != null;
        if (!isInSearchCloudTab) {
            dispatchSearch(query);
        }
    }

    @Override
    public void onQueryChanged(String query) {
        boolean isInSearchCloudTab = getSupportFragmentManager().findFragmentByTag("TAG_CLOUD_MUSIC") != null;
        if (!isInSearchCloudTab) {
            dispatchSearch(query);
        } else if (!StringUtils.isEmpty(query)) {
            FragmentCloudMusic fragmentCloudMusic = (FragmentCloudMusic) getSupportFragmentManager().findFragmentByTag("TAG_CLOUD_MUSIC");
            if (fragmentCloudMusic != null)
                fragmentCloudMusic.search(query);
        }
    }

    /**
     * Empty queries are dropped. The video fragment is looked up once, at dispatch time. Its
     * presence decides whether the worker searches videos or music, even if the fragment is
     * removed before the worker runs.
     */
    private void dispatchSearch(final String query) {
        if (!StringUtils.isEmpty(query)) {
            // The fragment manager is read here on the main thread. The library search runs on a
            // worker thread; its results are handed to fragments only through runOnUiThread.
            final FragmentAllVideoData videoData = (FragmentAllVideoData) getSupportFragmentManager().findFragmentByTag("TAG_VIDEO_TRACK");
            TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (videoData != null) {
                        searchVideoTracks(query);
                    } else {
                        searchMusic(query);
                    }
                }
            });
        }
    }

    /**
     * Runs on the worker thread. The library search happens here, and only the display step moves
     * to the UI thread.
     */
    private void searchMusic(String query) {
        final ArrayList results = appManager.searchTracks(query);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentSearchNew fsn = findSearchFragment();
                // If no search fragment exists, page 16 is opened first. The fragment is then
                // looked up again, and that lookup is null-checked in case it is not yet findable.
                if (fsn == null) {
                    selectMenuPage(16);
                }
                fsn = findSearchFragment();
                if (fsn != null)
                    fsn.showTracks(results);
            }
        });
    }

    private void searchVideoTracks(String query) {
        final ArrayList results = appManager.searchVideos(this, query);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The video fragment is looked up again on the UI thread, because it may have been
                // removed while the search ran.
                FragmentAllVideoData videoData = (FragmentAllVideoData) getSupportFragmentManager().findFragmentByTag("TAG_VIDEO_TRACK");
                if (videoData != null)
                    videoData.showVideos(results);
            }
        });
    }

    /**
     * Prepares the screen for the mode in effect when search expands. In cloud music, only the
     * hint changes. With the video fragment, it gets ready and both title and hint switch to video
     * search. Otherwise the music search page is opened if needed, and its track list is loaded.
     */
    @Override
    public void onSearchOpened() {
        boolean isInSearchCloudTab = getSupportFragmentManager().findFragmentByTag("TAG_CLOUD_MUSIC") != null;
        if (isInSearchCloudTab) {
            if (searchEditText != null)
                searchEditText.setHint(R.string.title_search_music);
        } else {
            FragmentAllVideoData videoData = (FragmentAllVideoData) getSupportFragmentManager().findFragmentByTag("TAG_VIDEO_TRACK");
            if (videoData != null) {
                videoData.prepareSearch();
                setActionBarTitleRes(R.string.title_search_video);
                if (searchEditText != null)
                    searchEditText.setHint(R.string.title_search_video);
            } else {
                // Any open group detail fragment is popped before the search page is shown.
                if (findSearchFragment() == null) {
                    FragmentTrackInGroup detailTrack = (FragmentTrackInGroup) getSupportFragmentManager()
                            .findFragmentByTag("TAG_DETAIL_TRACK");
                    if (detailTrack != null) {
                        detailTrack.getGroupType();
                        popFragment(null);
                    }
                    selectMenuPage(16);
                }
                FragmentSearchNew fsn = findSearchFragment();
                if (fsn != null)
                    fsn.loadTracks();
                setActionBarTitleRes(R.string.title_search_music);
                if (searchEditText != null)
                    searchEditText.setHint(R.string.title_search_music);
            }
        }
    }

    @Override
    public void onSearchClosed() {

    }

    @Override
    protected void onDestroy() {
        // Drops references to the track copy and the image option sets when the activity is
        // destroyed.
        super.onDestroy();
        lastShownTrack = null;
        trackImageOptions = null;
        videoImageOptions = null;
        headerImageOptions = null;
        circleImageOptions = null;
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        int resId = !playing ? R.string.icon_play : R.string.icon_pause;
        smallPlayButton.setText(Html.fromHtml(getString(resId)));
        updateSmallPlayer(PlaybackManager.getInstance().getCurrentSong());
        if (playing)
            setLoading(false);
    }

    @Override
    public void onPlaybackStopped() {
        smallPlayButton.setText(Html.fromHtml(getString(R.string.icon_play)));
    }

    @Override
    public void onPlaybackStarted() {
        // Shows the new song's artwork. The spinner then stays up until onPlaybackPrepared or a
        // playing state hides it.
        updateCoverImages(PlaybackManager.getInstance().getCurrentSong());
        setLoading(true);
    }

    @Override
    public void onPlaybackCompleted() {

    }

    @Override
    public void onPlaybackPrepared() {
        setLoading(false);
    }

    @Override
    public void onPlaybackError() {
    }

    /**
     * Converts the position into a percentage of the duration. Example: pos 50000 with duration
     * 200000 gives 25. A pos of 0 is skipped. With a zero duration, the float division gives
     * Infinity, which becomes Integer.MAX_VALUE, and setProgress clamps that to the bar's maximum.
     */
    @Override
    public void onPlaybackProgress(int pos) {
        Track track = PlaybackManager.getInstance().getCurrentSong();
        if (pos > 0 && track != null) {
            int rate = (int) ((pos / (float) track.getDuration()) * 100.0f);
            seekBar.setProgress(rate);
        }
    }

    @Override
    public void onConnectivityChanged(boolean isOnline) {
        // The banner is loaded again only when the connection comes back. Going offline leaves it
        // as it is.
        if (isOnline)
            loadFacebookBanner();
    }

    @Override
    public void onPlayerAction(String action, String trackKey) {
        super.onPlayerAction(action, trackKey);
        // A favourite change is applied to the history fragment by key, and the other listed
        // fragments reload in full. Playlist deletions remove just the given track, while
        // additions reload the playlist. The home counts are refreshed for favourite and playlist
        // actions, but not for history.
        if (action.equalsIgnoreCase(".action.ACTION_ADD_FAVORITE")
                || action.equalsIgnoreCase(".action.ACTION_REMOVE_FAVORITE")) {
            FragmentHistory fragmentHistory = (FragmentHistory) getSupportFragmentManager().findFragmentByTag("TAG_HISTORY");
            if (fragmentHistory != null)
                fragmentHistory.onFavoritesChanged(action, trackKey);
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (!(fragment instanceof FragmentHistory)) {
                        ((DBFragment) fragment).refreshData();
                    }
                }
            }
            refreshLibraryCounts();
        } else if (action.equalsIgnoreCase(".action.ACTION_HISTORY")) {
            FragmentHistory fragmentHistory = (FragmentHistory) getSupportFragmentManager().findFragmentByTag("TAG_HISTORY");
            if (fragmentHistory != null)
                fragmentHistory.refreshData();
        } else if (action.equalsIgnoreCase(".action.ACTION_ADD_TO_PLAYLIST")
                || action.equalsIgnoreCase(".action.ACTION_DELETE_TO_PLAYLIST")) {
            FragmentPlaylist fragmentPlaylist = (FragmentPlaylist) getSupportFragmentManager().findFragmentByTag("TAG_PLAYLIST");
            if (fragmentPlaylist != null) {
                if (action.equalsIgnoreCase(".action.ACTION_DELETE_TO_PLAYLIST")) {
                    fragmentPlaylist.removeTrack(trackKey);
                } else {
                    fragmentPlaylist.refreshData();
                }
            }
            refreshLibraryCounts();
        }
    }

    /**
     * Shows the group detail fragment under TAG_DETAIL_TRACK, the tag that handleBackNavigation
     * and onSearchOpened look for. The name is passed on to showFragment.
     */
    public void openTrackDetail(String name) {
        showFragment("TAG_DETAIL_TRACK", R.id.content_frame,
                FragmentTrackInGroup.class.getName(), name, new Bundle());
    }

    /**
     * Does nothing before initSmallPlayer has run. INVISIBLE keeps the buttons' space, so the
     * spinner replaces them without the bar's layout shifting.
     */
    public void setLoading(boolean isLoading) {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            playLayout.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
            nextLayout.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
            prevLayout.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Refreshes the all-music fragment's songs, then loads the artwork into the round drawer image
     * and the header cover. It uses the same URL rules as updateSmallPlayer. A null track, or one
     * with neither artwork nor content URI, gets the default images.
     */
    private void updateCoverImages(final Track track) {
        FragmentAll fragmentAll = (FragmentAll) getSupportFragmentManager().findFragmentByTag("TAG_ALL_MUSIC");
        if (fragmentAll != null) {
            fragmentAll.refreshSongs();
        }
        if (track != null) {
            circleSongText.setText(track.getName());
            String imageUrl = track.getArtworkUrl();
            if (!StringUtils.isEmpty(imageUrl)) {
                imageUrl = imageUrl.startsWith("http") ? imageUrl
                        : "file://" + imageUrl;
                ImageLoader.getInstance().displayImage(imageUrl, circleSongImage,
                        circleImageOptions);
                ImageLoader.getInstance().displayImage(imageUrl, coverImage,
                        headerImageOptions);
            } else {
                Uri albumArtUri = track.getContentUri();
                if (albumArtUri != null) {
                    String uri = albumArtUri.toString();
                    Logger.debug(logTag, "========>uri=" + uri);
                    // Only the round image has a failure listener, which puts its default drawable
                    // back. The header relies on headerImageOptions for its placeholder.
                    ImageLoader.getInstance().displayImage(uri, circleSongImage, circleImageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            circleSongImage.setImageResource(R.drawable.ic_circle_music_default);
                        }
                    });
                    ImageLoader.getInstance().displayImage(uri, coverImage,
                            headerImageOptions);
                } else {
                    circleSongImage.setImageResource(R.drawable.ic_circle_music_default);
                    coverImage.setImageResource(R.drawable.music_header_bg);
                }
            }
        } else {
            circleSongImage.setImageResource(R.drawable.ic_circle_music_default);
            coverImage.setImageResource(R.drawable.music_header_bg);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_child_listen:
                openListenScreen();
                break;
            case R.id.btn_small_play:
                // The queue is filled first, so a track restored but not started in onDataReady
                // can be toggled into playback.
                ensurePlaybackQueue();
                sendServiceAction(".action.TOGGLE_PLAYBACK");
                break;
            case R.id.btn_small_next:
                sendServiceAction(".action.NEXT");
                break;
            case R.id.btn_small_prev:
                sendServiceAction(".action.PREVIOUS");
                break;
        }
    }
}
