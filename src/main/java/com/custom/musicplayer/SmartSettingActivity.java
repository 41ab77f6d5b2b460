/*
 * Settings screen for the app language, the theme and the sleep timer. onCreate calls loadData,
 * and onDataReady styles the views and fills them from Prefs and themeConfig. Clicks on the theme
 * and sleep-mode rows open those screens only after showInterstitialEveryFive calls back. The
 * language row opens a single-choice dialog, and a choice is stored and applied at once by
 * resetting the locale and reloading the visible texts. onResume refreshes the screen only when
 * the user comes back from a pause. The back key and the home button both return to
 * SmartMainActivity.
 */
package com.custom.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import unnamed.ActivityTransition;
import unnamed.ActionCallback;
import unnamed.MenuConfig;
import unnamed.Prefs;

public class SmartSettingActivity extends SmartFragmentActivity implements View.OnClickListener, MenuConfig,
		SmartFragmentActivity.ConnectivityListener {

	public static final String TAG = SmartSettingActivity.class.getSimpleName();

	private TextView languageView;
	private TextView sleepTimerView;
	private TextView themeNameView;

	/**
	 * Indexes both list_languages and LANGUAGE_CODES, so those two arrays must stay in the same
	 * order; it comes from the stored language and is then changed by the dialog.
	 */
	private int selectedLanguageIndex;
	private TextView themeButton;
	private TextView languageButton;
	private TextView sleepModeButton;

	/**
	 * Set in onPause so that onResume skips the first resume after onCreate and only refreshes
	 * when the user returns.
	 */
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		dataManager.initImageLoader(this);
		currentScreen = "SettingScreen";
		loadData();
	}

	@Override
	public void onDataReady() {
		super.onDataReady();
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setActionBarTitleRes(R.string.title_settings);
		getSupportActionBar().setHomeAsUpIndicator(backIcon);
		setupBackground();
		findViewById(R.id.divider).setBackgroundColor(themeConfig.getDividerColor());
		findViewById(R.id.divider1).setBackgroundColor(themeConfig.getDividerColor());
		findViewById(R.id.divider2).setBackgroundColor(themeConfig.getDividerColor());
		this.languageView = (TextView) findViewById(R.id.tv_language);
		this.languageView.setTypeface(boldTypeface);
		this.languageView.setTextColor(headlineColor);
		this.sleepTimerView = (TextView) findViewById(R.id.tv_video);
		this.sleepTimerView.setTypeface(boldTypeface);
		this.sleepTimerView.setTextColor(headlineColor);
		this.themeNameView = (TextView) findViewById(R.id.tv_theme);
		this.themeNameView.setTypeface(boldTypeface);
		this.themeNameView.setTextColor(headlineColor);
		this.themeButton = (TextView) findViewById(R.id.btn_change_theme);
		this.themeButton.setTypeface(regularTypeface);
		this.themeButton.setTextColor(headlineColor);
		this.languageButton = (TextView) findViewById(R.id.btn_language);
		this.languageButton.setTypeface(regularTypeface);
		this.languageButton.setTextColor(headlineColor);
		this.sleepModeButton = (TextView) findViewById(R.id.btn_sleep_mode);
		this.sleepModeButton.setTypeface(regularTypeface);
		this.sleepModeButton.setTextColor(headlineColor);
		setRippleClick(R.id.layout_ripple_language, this);
		setRippleClick(R.id.layout_ripple_theme, this);
		setRippleClick(R.id.layout_ripple_sleep_mode, this);
		showCurrentSettings();
		loadFacebookBanner();
		registerConnectivityListener(this);
	}

	private void showCurrentSettings() {
		// The result is used directly as an array index, so indexOfLanguage must return a position
		// inside list_languages.
		this.selectedLanguageIndex = indexOfLanguage(Prefs.getLanguage(this));
		this.languageView.setText(getResources().getStringArray(R.array.list_languages)[this.selectedLanguageIndex]);
		if (themeConfig != null) {
			this.themeNameView.setText(themeConfig.getTitle());
		}
		showSleepTime(Prefs.getSleepTime(this));
	}

	public void showSleepTime(int minutes) {
		// Example: 0 shows title_off, 1 uses format_minute with "1", and 30 uses format_minutes
		// with "30"; any negative value also takes the singular branch.
		if (minutes == 0) {
			this.sleepTimerView.setText(R.string.title_off);
		} else if (minutes <= 1) {
			this.sleepTimerView.setText(String.format(getString(R.string.format_minute), String.valueOf(minutes)));
		} else {
			this.sleepTimerView.setText(String.format(getString(R.string.format_minutes), String.valueOf(minutes)));
		}
	}

	public void applySelectedLanguage() {
		// The comparison must run before Prefs.setLanguage, or the stored code would always match
		// and clearCountLabels would never fire.
		if (!LANGUAGE_CODES[this.selectedLanguageIndex].equalsIgnoreCase(Prefs.getLanguage(this))) {
			if (dataManager != null)
				dataManager.clearCountLabels();
		}
		this.languageView.setText(getResources().getStringArray(R.array.list_languages)[this.selectedLanguageIndex]);
		// The new code is stored and the locale is set before the texts below are reloaded, so
		// getString resolves them in the new language.
		Prefs.setLanguage(this, LANGUAGE_CODES[this.selectedLanguageIndex]);
		setLocale(LANGUAGE_CODES[this.selectedLanguageIndex]);
		// Reload the texts in the newly selected language
		setActionBarTitleRes(R.string.title_settings);
		this.themeButton.setText(R.string.title_skin);
		this.languageButton.setText(R.string.title_languages);
		this.sleepModeButton.setText(R.string.title_sleep_mode);
		showSleepTime(Prefs.getSleepTime(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			handleBackPress();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void handleBackPress() {
		Intent intent = new Intent(this, SmartMainActivity.class);
		// SmartMainActivity is started with the boolean extra "type" set to false.
		intent.putExtra("type", false);
		ActivityTransition.start(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.paused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is false on the first resume, because onCreate has already started loading the
		// data.
		if (this.paused) {
			this.paused = false;
			if (themeConfig != null) {
				// A null view means onDataReady has not bound the views yet even though a theme
				// config exists, so the full setup is run instead.
				if(this.sleepTimerView!=null){
					showSleepTime(Prefs.getSleepTime(this));
				}else{
					onDataReady();
				}
			} else {
				// Without a theme config the data is loaded again, and the screen is built when
				// onDataReady follows.
				loadData();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.layout_theme:
			showThemeScreen();
			break;

		case R.id.layout_language:
			showLanguageDialog();
			break;

		case R.id.layout_sleep_mode:
			showSleepModeScreen();
			break;

		default:
			break;
		}
	}

	private void showThemeScreen() {
		// The new screen only opens from onComplete, after the interstitial logic hands control
		// back.
		showInterstitialEveryFive(new ActionCallback() {
			
			@Override
			public void onComplete() {
				Intent mIntent = new Intent(SmartSettingActivity.this, SmartThemeActivity.class);
				mIntent.putExtra("startFrom", 17);
				ActivityTransition.start(SmartSettingActivity.this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, mIntent);
			}
		});
	}

	private void showSleepModeScreen() {
		showInterstitialEveryFive(new ActionCallback() {
			
			@Override
			public void onComplete() {
				Intent mIntent = new Intent(SmartSettingActivity.this, SmartSleepModeActivity.class);
				ActivityTransition.start(SmartSettingActivity.this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, mIntent);
			}
		});
	}

	private void showLanguageDialog() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.backgroundColor(this.primaryDarkColor);
		builder.title(R.string.title_languages);
		builder.titleColor(headlineColor);
		builder.items(R.array.list_languages);
		builder.autoDismiss(true);
		builder.itemsColor(headlineColor);
		builder.widgetColor(accentColor);
		// The current language is preselected; the callback stores the chosen index before
		// applySelectedLanguage reads it, and returning true accepts the choice.
		builder.itemsCallbackSingleChoice(this.selectedLanguageIndex, new MaterialDialog.ListCallbackSingleChoice() {

			@Override
			public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
				selectedLanguageIndex = which;
				dialog.dismiss();
				applySelectedLanguage();
				return true;
			}
		});
		builder.build().show();
	}

	@Override
	public void onConnectivityChanged(boolean isConnected) {
		if(isConnected){
			loadFacebookBanner();
		}
	}
}
