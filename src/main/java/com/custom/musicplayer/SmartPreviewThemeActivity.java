/*
 * Shows a theme, picked by its id, on a mock home screen before the user commits to it. onCreate
 * reads the id and calls loadData. onDataReady then looks the theme up, switches the inherited
 * colours and themeConfig to it, blanks the stored background and repaints the tiles, menu rows,
 * icons and library counts. Cancel and the back key restore the stored state and the background
 * saved on entry. Apply marks this theme as the only selected one and saves it on a background
 * thread. Every exit, after a theme is found, opens SmartThemeActivity.
 */
package com.custom.musicplayer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musicplayer.theme.view.MaterialDesignIconView;

import java.util.ArrayList;

import unnamed.ActivityTransition;
import unnamed.EqualizerState;
import unnamed.Logger;
import unnamed.Playlist;
import unnamed.Prefs;
import unnamed.TaskExecutor;
import unnamed.Track;

public class SmartPreviewThemeActivity extends SmartFragmentActivity implements View.OnClickListener {

	public static final String TAG = SmartPreviewThemeActivity.class.getSimpleName();

	private TextView songCountView;
	private TextView artistCountView;
	private TextView albumCountView;
	private TextView playlistCountView;
	private TextView favoriteCountView;
	/**
	 * Looked up in onDataReady and null when no theme has the requested id; the apply task reads
	 * this field from its worker thread.
	 */
	private EqualizerState theme;
	/**
	 * The background preference as it was before the preview blanked it; only navigateBack(true)
	 * writes it back.
	 */
	private String savedBackground;
	private int themeId;
	private TextView applyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_theme);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives -1; with no intent at all the field keeps its default of 0.
			this.themeId = intent.getIntExtra("value", -1);
		}
		currentScreen = "PreviewScreen";
		// The rest of the setup waits for onDataReady, which depends on the loaded theme list.
		loadData();
	}

	@Override
	public void onDataReady() {
		super.onDataReady();
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		this.theme = dataManager.findThemeById(this.themeId);
		if (this.theme == null) {
			// Nothing was changed or saved yet, so there is nothing to restore.
			navigateBack(false);
			return;
		}
		getSupportActionBar().setTitle(theme.getTitle());
		// These assignments come before the second setupToolbar call, so that call runs with the
		// previewed theme's colours and config.
		primaryDarkColor = theme.getMainColorDark();
		primaryColor = theme.getMainColor();
		themeConfig = this.theme;
		setupToolbar();
		// Keep the previous background so it can be restored when the preview is cancelled
		this.savedBackground = Prefs.getBackground(this);
		// The preference is blanked before setupBackground runs, and the theme's own background is
		// shown later through displayBackground.
		Prefs.setBackground(this, "");
		setupBackground();
		this.menuIcon = getResources().getDrawable(R.drawable.ic_menu_white_24dp);
		this.menuIcon.setColorFilter(this.theme.getOverlayTextColor(), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(this.menuIcon);
		setupStatusBar();
		TextView cancelButton = (TextView) findViewById(R.id.btn_cancel);
		cancelButton.setTypeface(regularTypeface);
		cancelButton.setTextColor(this.theme.getOverlayTextColor());
		cancelButton.setBackgroundColor(this.theme.getMainColor());
		cancelButton.setOnClickListener(this);
		this.applyButton = (TextView) findViewById(R.id.btn_apply);
		this.applyButton.setTypeface(regularTypeface);
		this.applyButton.setTextColor(this.theme.getOverlayTextColor());
		this.applyButton.setBackgroundColor(this.theme.getMainColor());
		this.applyButton.setOnClickListener(this);
		this.applyButton.setText(R.string.title_apply);
		setRippleClick(R.id.layout_ripple_cancel, this);
		setRippleClick(R.id.layout_ripple_apply, this);
		Logger.debug(TAG, "==========>theme=" + this.theme.getBackground());
		displayBackground(this.theme.getBackground());
		applyTheme();
		applyProgressDialogTheme();
	}

	private void applyTheme() {
		// The three ID arrays are indexed together, and getHomeTileColors must hold at least as
		// many entries as HOME_TEXT_IDS.
		ArrayList<Integer> tileColors = this.theme.getHomeTileColors();
		int count = HOME_TEXT_IDS.length;
		for (int i = 0; i < count; i++) {
			TextView fTxtView = (TextView) findViewById(HOME_TEXT_IDS[i]);
			fTxtView.setTypeface(boldTypeface);
			fTxtView.setSelected(true);
			fTxtView.setTextColor(this.theme.getHomeHeadlineColor());
			fTxtView = (TextView) findViewById(HOME_COUNT_IDS[i]);
			fTxtView.setTypeface(regularTypeface);
			fTxtView.setSelected(true);
			fTxtView.setTextColor(this.theme.getHomeBodyColor());
			// Tile i takes colour i, so the fourth tile, at index 3, gets the fourth entry of
			// getHomeTileColors.
			findViewById(HOME_LAYOUT_IDS[i]).setBackgroundColor(tileColors.get(i));
		}
		count = MENU_TEXT_IDS.length;
		// getHomeMenuColors must hold at least as many entries as MENU_TEXT_IDS.
		ArrayList<Integer> menuColors = this.theme.getHomeMenuColors();
		for (int i = 0; i < count; i++) {
			TextView fTxtView = (TextView) findViewById(MENU_TEXT_IDS[i]);
			fTxtView.setTypeface(regularTypeface);
			fTxtView.setSelected(true);
			fTxtView.setTextColor(this.theme.getHomeHeadlineColor());
			findViewById(MENU_LAYOUT_IDS[i]).setBackgroundColor(menuColors.get(i));
		}
		count = ICON_IDS.length;
		for (int i = 0; i < count; i++) {
			View itemView = findViewById(ICON_IDS[i]);
			// Icons are either ImageViews tinted with the matching ICON_DRAWABLES entry or
			// MaterialDesignIconViews recoloured through their text colour; any other view type is
			// left as it is.
			if (itemView instanceof ImageView) {
				tintViewById(ICON_IDS[i], this.theme.getIconColor(), ICON_DRAWABLES[i], false);
			} else if (itemView instanceof MaterialDesignIconView) {
				((MaterialDesignIconView) itemView).setTextColor(this.theme.getIconColor());
			}
		}
		this.songCountView = (TextView) findViewById(R.id.tv_number_song);
		this.artistCountView = (TextView) findViewById(R.id.tv_number_artist);
		this.albumCountView = (TextView) findViewById(R.id.tv_number_album);
		this.playlistCountView = (TextView) findViewById(R.id.tv_number_playlist);
		this.favoriteCountView = (TextView) findViewById(R.id.tv_number_favorite);
		// The count views have to be bound before this call, because refreshLibraryCounts does
		// nothing while songCountView is null.
		refreshLibraryCounts();
	}

	@Override
	public void refreshLibraryCounts() {
		int count;
		// Only the first view is checked, since applyTheme binds all five count views together.
		if (this.songCountView != null) {
			ArrayList<Track> listSongs = dataManager.getAllTracks();
			// A null list counts as zero items, and the same rule holds for each list below.
			if (listSongs != null) {
				count = listSongs.size();
			} else {
				count = 0;
			}
			setCountText(R.string.format_number_music, R.string.format_number_musics, count, this.songCountView);
			ArrayList listArtists = dataManager.getEntryList(4);
			if (listArtists != null) {
				count = listArtists.size();
			} else {
				count = 0;
			}
			setCountText(R.string.format_artist, R.string.format_artists, count, this.artistCountView);
			ArrayList listAlbums = dataManager.getEntryList(3);
			if (listAlbums != null) {
				count = listAlbums.size();
			} else {
				count = 0;
			}
			setCountText(R.string.format_album, R.string.format_albums, count, this.albumCountView);
			ArrayList<Playlist> listPlaylist = dataManager.getPlaylists();
			if (listPlaylist != null) {
				count = listPlaylist.size();
			} else {
				count = 0;
			}
			Logger.debug(TAG, "===========>mListPlaylist=" + count);
			setCountText(R.string.format_playlist, R.string.format_playlists, count, this.playlistCountView);
			ArrayList<Track> listFavorites = dataManager.getTrackList(1);
			if (listFavorites != null) {
				count = listFavorites.size();
			} else {
				count = 0;
			}
			setCountText(R.string.format_number_music, R.string.format_number_musics, count, this.favoriteCountView);
		}
	}

	/**
	 * Passing true restores the stored config and the background saved on entry. Passing false, after
	 * apply or when no theme matched, keeps the stored theme. Both paths return to SmartThemeActivity.
	 */
	private void navigateBack(boolean restorePrevious) {
		if (restorePrevious) {
			// Writes the stored selected theme back with false, which replaces the preview state
			// shown on this screen.
			Prefs.saveState(this, dataManager.getSelectedTheme(this), false);
			Prefs.setBackground(this, this.savedBackground);
		}
		Intent mIntent = new Intent(this, SmartThemeActivity.class);
		ActivityTransition.start(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, mIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key discards the preview in the same way as the cancel button.
			navigateBack(true);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_cancel:
			navigateBack(true);
			break;

		case R.id.btn_apply:
			// Apply does not restore savedBackground, so the background the user had before the
			// preview is dropped.
			saveTheme();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs the writes on a background executor, leaving exactly the previewed theme enabled. The
	 * Prefs writes finish before loadBackgroundFiles. Hiding the loader and navigating are posted
	 * back to the UI thread.
	 */
	private void saveTheme() {
		showLoading();
		TaskExecutor.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				// Clearing every flag first leaves the previewed theme as the only selected entry
				// once the next line runs.
				for (EqualizerState preset : dataManager.getThemes()) {
					preset.setSelected(false);
				}
				theme.setSelected(true);
				Prefs.setBackground(SmartPreviewThemeActivity.this, "");
				Prefs.setColorTheme(SmartPreviewThemeActivity.this, theme.getId());
				Prefs.saveState(SmartPreviewThemeActivity.this, theme, true);
				// This runs after the three Prefs writes, so the background files are loaded from
				// the newly saved theme.
				dataManager.loadBackgroundFiles(SmartPreviewThemeActivity.this);
				// Views can only be touched on the UI thread, so hiding the loader and leaving the
				// screen are posted back to it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideLoading();
						navigateBack(false);
					}
				});
			}
		});
	}
}
