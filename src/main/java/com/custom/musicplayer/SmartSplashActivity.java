package com.custom.musicplayer;

import android.Manifest;
import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musicplayer.theme.view.CircularProgressBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Locale;

import unnamed.ActionCallback;
import unnamed.ActivityTransition;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.Network;
import unnamed.Prefs;
import unnamed.StringUtils;
import unnamed.TaskExecutor;

/**
 * Startup screen. Order of steps: onResume checks Google Play services, then the
 * appManager.hasStorage(this) check and the storage permission, then the logo flip, then background work,
 * then one of three screens opens.
 */
@SuppressWarnings("deprecation")
public class SmartSplashActivity extends SmartFragmentActivity {
	public static final String TAG = SmartSplashActivity.class.getSimpleName();

	private CircularProgressBar progressBar;
	private ImageView logoView;
	private Handler handler = new Handler();
	private boolean servicesChecked;
	private boolean animationStarted;

	// Google Play Service API
	private GoogleApiAvailability apiAvailability;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved language is set before super.onCreate, so it is already stored when the base
		// activity's onCreate runs.
		Logger.setEnabled(false);
		setDefaultLanguage();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		appManager.initImageLoader(this);

		progressBar = (CircularProgressBar) findViewById(R.id.progressBar1);
		progressBar.setColor(headlineColor);

		TextView tvCopyright = (TextView) findViewById(R.id.tv_copyright);
		tvCopyright.setTypeface(boldTypeface);
		tvCopyright.setTextColor(headlineColor);

		logoView = (ImageView) findViewById(R.id.img_logo);
		tintViewById(R.id.img_logo, headlineColor, R.drawable.logo_splash, false);

		setupBackground();
		Log.d(TAG, "==========>hash=" + Network.getSignatureHash(this));

		currentScreen = "SplashScreen";
		Prefs.setOnline(this, true);
	}

	/**
	 * When appManager.hasStorage(this) is false, the user can open memory card settings or exit. Otherwise
	 * startup goes on here only if requestStoragePermission started no prompt; a prompt resumes
	 * through onRequestPermissionsResult.
	 */
	private void checkStorage() {
		if (!appManager.hasStorage(this)) {
			buildConfirmDialogRes(-1, R.string.title_info, R.string.title_settings, R.string.title_cancel, R.string.info_error_sdcard,
					new ActionCallback() {
						@Override
						public void onComplete() {
							// Cleared before leaving so that onResume runs the whole check again
							// on return from settings.
							servicesChecked = false;
							startActivityForResult(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS), 0);
						}
					}, new ActionCallback() {
						@Override
						public void onComplete() {
							onAppExit();
							finish();
						}
					}).show();
		} else {
			if (!requestStoragePermission()) {
				startLoading();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the check from repeating on every resume; paths that leave for settings or the
		// services dialog clear the flag so the check runs again on return.
		if (!servicesChecked) {
			// GET GOOGLE PLAY SERVICE STATUS
			servicesChecked = true;
			checkPlayServices();
		}
	}

	private void checkPlayServices() {
		apiAvailability = GoogleApiAvailability.getInstance();
		try {
			final int errorCode = apiAvailability.isGooglePlayServicesAvailable(this);
			if (errorCode == ConnectionResult.SUCCESS) {
				checkStorage();
			} else if (apiAvailability.isUserResolvableError(errorCode)) {
				// Cleared so the check repeats when onResume fires on return from the screen the
				// dialog opens. The dialog itself pauses nothing, so dismissing it goes on here.
				servicesChecked = false;
				// Start a dialog from which the user can install/update the Google Play Services to the latest version
				apiAvailability.showErrorDialogFragment(this, errorCode, 1000, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissed without acting: startup goes on without the services, as for
						// an unresolvable error.
						servicesChecked = true;
						checkStorage();
					}
				});
			} else {
				// If Google Play services is not available entirely
				// show the error and go on
				showToast(apiAvailability.getErrorString(errorCode));
				// An unresolvable error is only reported; startup goes on without the services.
				checkStorage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when StringUtils.isEmpty holds for the saved language. Picks the LANGUAGE_CODES entry
	 * whose COUNTRY_CODES entry matches the device country, ignoring case, or the first entry if
	 * none matches. For example, country "fr" matching COUNTRY_CODES[2] "FR" saves
	 * LANGUAGE_CODES[2]. LANGUAGE_CODES must not be empty and COUNTRY_CODES needs at least as many
	 * entries.
	 */
	private void setDefaultLanguage() {
		if (StringUtils.isEmpty(Prefs.getLanguage(this))) {
			String language = LANGUAGE_CODES[0];
			int length = LANGUAGE_CODES.length;
			String countryCode = Locale.getDefault().getCountry();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					boolean flag = countryCode != null && countryCode.equalsIgnoreCase(COUNTRY_CODES[i]);
					if (flag) {
						language = LANGUAGE_CODES[i];
						break;
					}
				}
			}

			// save as default
			Prefs.setLanguage(this, language);
		}
	}

	/**
	 * Reached both from the first storage check and after the permission is granted; the logo flip
	 * runs before loadLibrary.
	 */
	private void startLoading() {
		flipLogo(new ActionCallback() {
			@Override
			public void onComplete() {
				// let's start
				progressBar.setVisibility(View.VISIBLE);
				loadLibrary();
			}
		});
	}

	public void loadLibrary() {
		progressBar.setVisibility(View.VISIBLE);
		// The appManager calls run on a background executor; checkFirstRun is sent back to the UI
		// thread because it touches views.
		TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				appManager.loadEncryptedDb(SmartSplashActivity.this);
				appManager.loadData(SmartSplashActivity.this);
				themeConfig = appManager.getSelectedTheme(SmartSplashActivity.this);
				appManager.loadVideos(SmartSplashActivity.this);
				appManager.loadBackgroundFiles(SmartSplashActivity.this);

				if (!Prefs.isHelpShown(SmartSplashActivity.this)) {
					Prefs.saveState(SmartSplashActivity.this, themeConfig, false);
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						checkFirstRun();
					}
				});
			}
		});
	}

	private void checkFirstRun() {
		if (!appManager.isInterstitialShown()) {
			appManager.setInterstitialShown(true);
			showFacebookInterstitial(new ActionCallback() {
				@Override
				public void onComplete() {
					openNextScreen();
				}
			});
		} else {
			openNextScreen();
		}
	}

	/**
	 * The help screen opens until Prefs.isHelpShown is true. After that SmartMainActivity opens
	 * when Prefs.hasOpenedMain is true, otherwise SmartSettingActivity.
	 */
	private void openNextScreen() {
		progressBar.setVisibility(View.INVISIBLE);

		if (!Prefs.isHelpShown(this)) {
			ActivityTransition.start(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(this, SmartHelpActivity.class));
		} else if (Prefs.hasOpenedMain(this)) {
			ActivityTransition.start(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(this, SmartMainActivity.class));
		} else {
			ActivityTransition.start(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(this, SmartSettingActivity.class));
		}
	}

	private void flipLogo(final ActionCallback callback) {
		// The flip plays only once; later calls run the callback at once. The logo turns from -180
		// to 0 degrees over 1000 ms.
		if (!animationStarted) {
			animationStarted = true;
			progressBar.setVisibility(View.INVISIBLE);
			logoView.setRotationY(-180);

			AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
			ViewPropertyAnimator animator = logoView.animate().rotationY(0).setDuration(1000).setInterpolator(interpolator);
			animator.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (callback != null) {
						callback.onComplete();
					}
				}

				// Cancel also runs the callback, so startup goes on even when the animation does
				// not finish.
				@Override
				public void onAnimationCancel(Animator animation) {
					if (callback != null) {
						callback.onComplete();
					}
				}
			});
			animator.start();
		} else {
			if (callback != null) {
				callback.onComplete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// always remove handlers in onDestroy to prevent memory leak
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so startup cannot be left partway through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// ignore back key when open this activity
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only when a prompt was started, either the rationale dialog or the system
	 * request; the caller then waits for onRequestPermissionsResult. When FileUtils.isMarshmallowOrAbove() is false,
	 * the permission is already granted or an exception is thrown, it returns false and startup
	 * goes on.
	 */
	private boolean requestStoragePermission() {
		try {
			if (FileUtils.isMarshmallowOrAbove() && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					String message = String.format(getString(R.string.format_request_permision), getString(R.string.app_name));
					showConfirmDialog(R.string.title_confirm, message, R.string.title_grant, R.string.title_cancel, new ActionCallback() {
						@Override
						public void onComplete() {
							final String permissions[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.CAMERA };
							// Request code 1001 must match the check in
							// onRequestPermissionsResult.
							ActivityCompat.requestPermissions(SmartSplashActivity.this, permissions, 1001);
						}
					}, new ActionCallback() {
						@Override
						public void onComplete() {
							onAppExit();
							finish();
						}
					});
				} else {
					// No explanation needed, we can request the permission.
					final String permissions[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA };
					ActivityCompat.requestPermissions(this, permissions, 1001);
				}

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try {
			// Only grantResults[0], the WRITE_EXTERNAL_STORAGE result, decides whether startup
			// goes on; the READ_EXTERNAL_STORAGE and CAMERA results are not looked at.
			if (requestCode == 1001) {
				// If request is cancelled, the result arrays are empty.
				if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					startLoading();
				} else {
					// permission denied: show a message and exit
					showToastRes(R.string.info_permission_denied);
					onAppExit();
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// just close app
			showToastRes(R.string.info_permission_denied);
			onAppExit();
			finish();
		}
	}
}
