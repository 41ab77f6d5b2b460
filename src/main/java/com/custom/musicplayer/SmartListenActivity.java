/*
 * Shows the now-playing screen: a three-page pager of playlist, current song and quote above a
 * control bar with play, next, previous, shuffle, repeat and a seek slider. onCreate only reads
 * the back mode and calls loadData; the screen is built in onDataReady, which leaves at once if
 * the playback manager has no playlist or current song. User actions go to the playback service as
 * action strings, while the PlaybackListener callbacks update the buttons, times, slider and a
 * loading overlay. Shuffle and repeat are kept in Prefs, so the icons and the values sent to the
 * service come from the same place. Back passes through an interstitial gated by an app manager
 * flag, then finishes or opens the main screen.
 */
package com.custom.musicplayer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.musicplayer.fragment.FragmentMusicListSongsMusi;
import com.custom.musicplayer.fragment.FragmentMusicListenMusicMusi;
import com.custom.musicplayer.fragment.FragmentMusicQuoteMusi;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.view.CircularProgressBar;
import com.custom.musicplayer.theme.view.LinePageIndicator;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.custom.musicplayer.theme.view.SliderView;
import com.github.clans.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import unnamed.ActivityTransition;
import unnamed.ActionCallback;
import unnamed.Network;
import unnamed.PlaybackListener;
import unnamed.PlaybackManager;
import unnamed.Prefs;
import unnamed.TitledPagerAdapter;
import unnamed.Track;

/**
 * Music player activity
 */
public class SmartListenActivity extends SmartFragmentActivity implements
		View.OnClickListener, PlaybackListener, SmartFragmentActivity.ConnectivityListener {

	public static final String TAG = SmartListenActivity.class
			.getSimpleName();

	private LinearLayout contentLayout;
	private RelativeLayout controlLayout;
	private TextView durationView;
	private TextView currentTimeView;
	private SliderView seekBar;
	private MaterialDesignIconView playButton, nextButton, prevButton;
	private ImageView shuffleButton, repeatButton;

	private ViewPager viewPager;
	private LinePageIndicator pageIndicator;
	private TitledPagerAdapter pagerAdapter;
	private ArrayList<String> titles;

	/**
	 * Read from the launching intent's "type" extra; when true, navigateBack simply finishes
	 * instead of opening the main screen.
	 */
	private boolean finishOnBack;

	/**
	 * fragment variables
	 */
	private FragmentMusicListSongsMusi songsFragment;
	private FragmentMusicListenMusicMusi listenFragment;
	private FragmentMusicQuoteMusi quoteFragment;

	private ArrayList<Track> songs;

	private Menu optionsMenu;

	private CircularProgressBar progressBar;

	/**
	 * Control bar placement: the normal params pin it to the parent bottom, the ad params place it
	 * above the ad layout; the ad show and hide methods swap between them.
	 */
	private RelativeLayout.LayoutParams normalLayoutParams, adLayoutParams;
	/**
	 * Refreshed from the playback manager in onDataReady and on every play state change; the seek
	 * slider and progress math both scale by its duration.
	 */
	public Track currentSong;
	public DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_music_player);

		Intent intent = getIntent();
		if (null != intent) {
			// A missing extra gives false, so the back path then depends only on whether the main
			// screen is open.
			finishOnBack = intent.getBooleanExtra("type", false);
		}

		// setup current screen
		this.currentScreen = "PlayerScreen";
		// All view setup happens in onDataReady rather than here.
		loadData();
	}

	@Override
	public void onDataReady() {
		super.onDataReady();

		setupToolbar();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(backIcon);

		appManager.initImageLoader(this);

		songs = PlaybackManager.getInstance().getPlaylist();
		currentSong = PlaybackManager.getInstance().getCurrentSong();

		// Nothing to play, so leave right away: without a theme the activity just finishes, with
		// one it takes the normal back path, interstitial included. The return keeps the view
		// setup below from running on an empty playlist.
		if (null == songs || songs.size() == 0 || currentSong == null) {
			if (themeConfig == null) {
				finish();
			} else {
				handleBack();
			}
			return;
		} else {
			updateSubtitle();
		}

		// titles must exist before initPages adds one title per page.
		titles = new ArrayList<String>();
		initFragments();
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_rec_music_default)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		viewPager = (ViewPager) findViewById(R.id.pager);
		pageIndicator = ((LinePageIndicator) findViewById(R.id.indicator));
		pageIndicator.setUnselectedColor(bodyColor);
		pageIndicator.setSelectedColor(accentColor);

		progressBar = (CircularProgressBar) findViewById(R.id.progressBar1);
		// The progress bar starts visible; setLoadingVisible at the end of this method decides its
		// final state.
		progressBar.setVisibility(View.VISIBLE);

		controlLayout = (RelativeLayout) findViewById(R.id.layout_control);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);

		currentTimeView = (TextView) findViewById(R.id.tv_current_time);
		currentTimeView.setTypeface(lightTypeface);
		currentTimeView.setTextColor(bodyColor);

		durationView = (TextView) findViewById(R.id.tv_duration);
		durationView.setTypeface(lightTypeface);
		durationView.setTextColor(bodyColor);

		// enable buttons
		initButtons();

		seekBar = (SliderView) findViewById(R.id.seekBar1);
		seekBar.setProcessColor(accentColor);
		seekBar.setBackgroundColor(bodyColor);
		seekBar.setOnValueChangedListener(new SliderView.OnValueChangedListener() {

			@Override
			public void onValueChanged(int value) {
				if (null != currentSong) {
					// Slider values are a percentage of the song duration, e.g. 50 on a duration
					// of 200000 seeks to 100000.
					int seekToAmount = (int) (value * currentSong.getDuration() / 100.0f);
					seekTo(seekToAmount);
				}
			}
		});

		shuffleButton = (ImageView) findViewById(R.id.cb_shuffle);
		shuffleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Toggles the stored flag first, then tints from and sends the value read back
				// from Prefs, so the icon and the service match what was saved.
				Prefs.setShuffle(SmartListenActivity.this,
						!Prefs.isShuffle(SmartListenActivity.this));

				int tintColor = Prefs.isShuffle(SmartListenActivity.this) ? accentColor
						: bodyColor;
				tintViewById(R.id.cb_shuffle, tintColor,
						R.drawable.ic_shuffle_grey600_36dp, false);
				sendServiceBooleanExtra(".action.SHUFFLE",
						Prefs.isShuffle(SmartListenActivity.this));
			}
		});
		tintViewById(R.id.cb_shuffle, (Prefs.isShuffle(this) ? accentColor
				: bodyColor), R.drawable.ic_shuffle_grey600_36dp, false);
		repeatButton = (ImageView) findViewById(R.id.cb_repeat);
		repeatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Repeat cycles 0, 1, 2 and back to 0: from 2 the increment gives 3, which wraps
				// to 0. The new mode is saved before the icon and the service read it.
				int mode = Prefs.getRepeatMode(SmartListenActivity.this) + 1;
				mode = mode > 2 ? 0 : mode;
				Prefs.setRepeatMode(SmartListenActivity.this, mode);
				updateRepeatIcon();
				sendServiceIntExtra(".action.REPEAT",
						Prefs.getRepeatMode(SmartListenActivity.this));
			}
		});
		updateRepeatIcon();
		// register player action receiver for other components in this class
		registerPlayerReceiver(this);
		updatePlayState();

		// Must run after viewPager, pageIndicator and titles are set above.
		initPages();

		// reset background if changed
		resetBackgroundIfChanged();
		setupBackground();
		Prefs.setOnline(this, true);

		// layout params for the control bar without and with the ad container
		normalLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		normalLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		adLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adLayoutParams
				.addRule(RelativeLayout.ABOVE, R.id.layout_ad);

		loadFacebookBanner();
		// registerConnectivityListener
		registerConnectivityListener(this);

		// Passing true hides the content behind the progress bar; see setLoadingVisible.
		setLoadingVisible(PlaybackManager.getInstance().isLoading());
	}

	/**
	 * Find the player buttons, add listeners and colors
	 */
	private void initButtons() {
		FloatingActionButton floatingButton = (FloatingActionButton) findViewById(R.id.fb_play);
		playButton = (MaterialDesignIconView) findViewById(R.id.btn_play);
		floatingButton.setOnClickListener(this);
		floatingButton.setColorNormal(accentColor);
		floatingButton.setColorPressed(accentColor);

		nextButton = (MaterialDesignIconView) findViewById(R.id.btn_next);
		setRippleClick(R.id.layout_next, this);
		setRippleClick(R.id.layout_prev, this);
		prevButton = (MaterialDesignIconView) findViewById(R.id.btn_prev);
		setRippleClick(R.id.layout_shuffle, this);
		setRippleClick(R.id.layout_repeat, this);

		nextButton.setTextColor(accentColor);
		prevButton.setTextColor(accentColor);
		playButton.setTextColor(themeConfig.getFloatingButtonTextColor());
	}

	/**
	 * Update button appearance
	 */
	private void updateRepeatIcon() {
		// Mode 0 uses the body color with the repeat-all icon, so repeat looks off; 1 shows the
		// repeat-one icon and 2 the repeat-all icon, both in the accent color. Any other value
		// leaves the icon unchanged.
		int repeatMode = Prefs.getRepeatMode(this);

		if (repeatMode == 0) {
			tintViewById(R.id.cb_repeat, bodyColor,
					R.drawable.ic_repeat_all_grey600_36dp, false);
		} else if (repeatMode == 1) {
			tintViewById(R.id.cb_repeat, accentColor,
					R.drawable.ic_repeat_one_grey600_36dp, false);
		} else if (repeatMode == 2) {
			tintViewById(R.id.cb_repeat, accentColor,
					R.drawable.ic_repeat_all_grey600_36dp, false);
		}
	}

	/**
	 * Clear filters
	 */
	public void clearIconFilters() {
		// Clears the color filters on the repeat-one and shuffle drawables fetched from resources;
		// any exception is printed and ignored.
		try {
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_repeat_one_grey600_36dp);
			drawable.clearColorFilter();

			drawable = getResources().getDrawable(
					R.drawable.ic_shuffle_grey600_36dp);
			drawable.clearColorFilter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateSubtitle() {
		if (null != currentSong) {
			setActionBarTitle(currentSong.getName());
			getSupportActionBar().setSubtitle(currentSong.getArtist());
		}
	}

	@Override
	public void showAdContainer() {
		super.showAdContainer();

		// Moves the control bar above the ad container and tells the fragments the ad is showing.
		controlLayout.setLayoutParams(adLayoutParams);

		notifyFragments(true);
	}

	@Override
	public void hideAdContainer() {
		super.hideAdContainer();

		// Pins the control bar back to the bottom and tells the fragments the ad is gone.
		controlLayout.setLayoutParams(normalLayoutParams);

		notifyFragments(false);
	}

	private void initPages() {
		// song list
		songsFragment = (FragmentMusicListSongsMusi) Fragment.instantiate(
				SmartListenActivity.this,
				FragmentMusicListSongsMusi.class.getName(), null);
		fragments.add(songsFragment);
		titles.add(getString(R.string.title_playlist));

		// current song
		listenFragment = (FragmentMusicListenMusicMusi) Fragment
				.instantiate(SmartListenActivity.this,
						FragmentMusicListenMusicMusi.class.getName(), null);
		fragments.add(listenFragment);
		// The song page is marked first visible because the pager opens on it at index 1 below.
		listenFragment.setFirstVisible(true);
		titles.add(getString(R.string.title_song));

		// quote
		quoteFragment = (FragmentMusicQuoteMusi) Fragment.instantiate(
				SmartListenActivity.this,
				FragmentMusicQuoteMusi.class.getName(), null);
		fragments.add(quoteFragment);
		titles.add(getString(R.string.title_quote));

		pagerAdapter = new TitledPagerAdapter(getSupportFragmentManager(),
				fragments, titles);
		viewPager.setAdapter(pagerAdapter);

		// The indicator starts on page 1 and page changes are listened to through it; each
		// selected page gets onVisible, so every pager fragment must be a DBFragment for the cast
		// to hold.
		pageIndicator.setViewPager(viewPager, 1);
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				((DBFragment) fragments.get(index)).onVisible();
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		// A limit of 3 with three pages keeps all of them alive, so none is rebuilt on swipe.
		viewPager.setOffscreenPageLimit(3);
		// Passing false jumps to the song page without a scroll animation.
		viewPager.setCurrentItem(1, false);
	}

	private void updatePlayState() {
		try {
			// Exceptions are printed and ignored, so a failure here leaves the earlier texts in
			// place.
			playButton.setText(Html.fromHtml(getString(PlaybackManager
					.getInstance().isPlaying() ? R.string.icon_pause
					: R.string.icon_play)));
			// The loading overlay stays up until the manager reports an audio session.
			setLoadingVisible(!PlaybackManager.getInstance().hasAudioSession());
			durationView.setText(formatDuration(currentSong.getDuration()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_listen, menu);
		optionsMenu = menu;
		if (null != themeConfig) {
			// Icons are set by position: item 1 gets the equalizer icon and item 0 the alarm icon,
			// so this depends on the item order in menu_listen; both are tinted with the overlay
			// text color only when a theme is present.
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_equalizer_white_24dp);
			drawable.setColorFilter(themeConfig.getOverlayTextColor(),
					PorterDuff.Mode.SRC_ATOP);
			menu.getItem(1).setIcon(drawable);

			drawable = getResources().getDrawable(
					R.drawable.ic_access_alarm_white_24dp);
			drawable.setColorFilter(themeConfig.getOverlayTextColor(),
					PorterDuff.Mode.SRC_ATOP);
			menu.getItem(0).setIcon(drawable);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			handleBack();
			break;
		case R.id.action_sleep_mode:
			// Sleep mode and equalizer each go through showInterstitialEveryFive; the target
			// screen opens in its callback, after any ad.
			showInterstitialEveryFive(new ActionCallback() {

				@Override
				public void onComplete() {
					Intent sleepIntent = new Intent(SmartListenActivity.this,
							SmartSleepModeActivity.class);
					startActivity(sleepIntent);
				}
			});
			break;
		case R.id.action_equalizer:
			showInterstitialEveryFive(new ActionCallback() {

				@Override
				public void onComplete() {
					Intent intent = new Intent(SmartListenActivity.this,
							SmartEqualizerActivity.class);
					ActivityTransition.start(SmartListenActivity.this,
							R.anim.slide_in_from_right,
							R.anim.slide_out_to_left, false, intent);
				}
			});
			break;
		default:
			break;
		}
		// super is reached for every item, including those handled above.
		return super.onOptionsItemSelected(item);
	}

	private void handleBack() {
		// The interstitial shows only while interstitialShown is unset. Because the flag is set
		// first, later backs navigate directly.
		if (!appManager.isInterstitialShown()) {
			appManager.setInterstitialShown(true);

			showFacebookInterstitial(new ActionCallback() {

				@Override
				public void onComplete() {
					navigateBack();
				}
			});
		} else {
			navigateBack();
		}
	}

	private void navigateBack() {
		// Finishes when opened with the back flag or when the main screen is already open;
		// otherwise opens the main screen with a left-to-right slide. Icon filters are cleared on
		// both paths.
		if (finishOnBack || appManager.isMainScreenOpen()) {
			finish();
		} else {
			Intent mainIntent = new Intent(this, SmartMainActivity.class);
			ActivityTransition.start(this,
					R.anim.slide_in_from_left, R.anim.slide_out_to_right, true,
					mainIntent);
		}
		this.clearIconFilters();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fb_play:
			sendServiceAction(".action.TOGGLE_PLAYBACK");
			break;
		case R.id.btn_next:
			// Next and previous first tell the song page that playback stopped, then ask the
			// service to change track.
			this.setListenFragmentPlaying(false);
			sendServiceAction(".action.NEXT");
			break;
		case R.id.btn_prev:
			this.setListenFragmentPlaying(false);
			sendServiceAction(".action.PREVIOUS");
			break;
		default:
			break;
		}
	}

	@Override
	public void onPlayStateChanged(boolean isPlaying) {
		playButton.setText(Html.fromHtml(getString(isPlaying ? R.string.icon_pause
				: R.string.icon_play)));
		// Reloads the current song because a state change may come with a new track; the duration,
		// title and song page are refreshed from it.
		currentSong = PlaybackManager.getInstance().getCurrentSong();
		if (null != currentSong) {
			durationView.setText(formatDuration(currentSong.getDuration()));
		}

		updateSubtitle();
		this.setListenFragmentPlaying(isPlaying);
	}

	private void setListenFragmentPlaying(boolean isPlaying) {
		if (listenFragment != null) {
			listenFragment.updateTrackInfo(isPlaying);
		}
	}

	private void refreshListenFragment() {
		// nowplaying list
		if (null != listenFragment) {
			listenFragment.refresh();
		}
	}

	@Override
	public void onPlaybackError() {
		showToastRes(R.string.info_play_song_error);
		sendServiceAction(".action.STOP");
		setLoadingVisible(false);
	}

	@Override
	public void onPlaybackStopped() {
		playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
		seekBar.setValue(0);
		currentTimeView.setText(formatDuration(0));
		durationView.setText(formatDuration(0));

		this.refreshListenFragment();
		if (listenFragment != null) {
			listenFragment.pauseAnimationFlags();
		}
	}

	@Override
	public void onPlaybackProgress(int position) {
		// Positions of 0 or less are ignored. The slider gets the percentage played, e.g. 30000 of
		// 120000 gives 25.
		if (position > 0) {
			if (currentSong != null) {
				currentTimeView.setText(formatDuration(position));
				int value = (int) ((((float) position) / currentSong
						.getDuration()) * 100f);
				seekBar.setValue(value);
			}
		}
	}

	@Override
	public void onPlaybackStarted() {
		// The loading overlay shows from start until onPlaybackPrepared or onPlaybackError hides
		// it.
		setLoadingVisible(true);
		this.refreshListenFragment();
		if (null != quoteFragment) {
			quoteFragment.loadQuote();
		}
	}

	@Override
	public void onPlaybackPrepared() {
		setLoadingVisible(false);
	}

	// true hides the content and shows the progress bar
	private void setLoadingVisible(boolean isLoading) {
		contentLayout.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	public void playSong(Track track) {
		// An online track cannot start without a connection; tracks not marked online skip this
		// check.
		if(!Network.isConnected(this) && track.isOnline()){
			showToastRes(R.string.info_lose_internet);
			return;
		}
		Track currentTrack = PlaybackManager.getInstance().getCurrentSong();
		// Tapping the song that is already current does nothing; tracks are matched by id.
		boolean same = currentTrack != null
				&& currentTrack.getId() == track.getId();
		if (!same) {
			// If the manager cannot select the track, a shallow copy of the songs page list
			// becomes the new playlist and selection is tried once more; if that also fails,
			// nothing plays.
			boolean selected = PlaybackManager.getInstance().selectSong(track);
			if (selected) {
				sendServiceAction(".action.PLAY");
			} else {
				if (this.songsFragment != null) {
					ArrayList<Track> list = this.songsFragment.getTracks();
					if (list != null && list.size() > 0) {
						PlaybackManager.getInstance().setPlaylist(
								(ArrayList<Track>) list.clone());
						if (PlaybackManager.getInstance().selectSong(track)) {
							sendServiceAction(".action.PLAY");
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageOptions = null;
		if (titles != null) {
			titles.clear();
			titles = null;
		}
	}

	@Override
	public void onSongUpdated() {
		// Re-syncs the repeat and shuffle icons from Prefs.
		updateRepeatIcon();
		int tintColor = Prefs.isShuffle(this) ? accentColor
				: bodyColor;
		tintViewById(R.id.cb_shuffle, tintColor,
				R.drawable.ic_shuffle_grey600_36dp, false);
	}

	@Override
	public void onPlayerAction(String action, String key) {
		super.onPlayerAction(action, key);
		// Favorite changes refresh both the song page and the playlist page; the action match
		// ignores case.
		if (action
				.equalsIgnoreCase(".action.ACTION_ADD_FAVORITE")
				|| action
						.equalsIgnoreCase(".action.ACTION_REMOVE_FAVORITE")) {
			if (listenFragment != null) {
				listenFragment.refresh();
			}
			if (songsFragment != null) {
				songsFragment.refresh();
			}
		}
	}

	@Override
	public void onConnectivityChanged(boolean isConnected) {
		// Only reconnection acts: the banner is reloaded and each fragment refreshes its ad.
		// Losing the connection changes nothing here.
		if (isConnected) {
			this.loadFacebookBanner();

			// notify to all fragments the connectivity is changed
			if (fragments != null && fragments.size() > 0) {
				for (Fragment fragment : fragments) {
					((DBFragment) fragment).refreshAd();
				}
			}
		}
	}
}
