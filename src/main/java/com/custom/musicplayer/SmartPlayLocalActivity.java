/*
 * Plays a single audio file that another app hands over through a VIEW intent, with a play/pause
 * button, elapsed and total time labels and a percentage seek slider. onCreate checks the intent,
 * builds and colours the views, then preparePlayer stops the app's own playback service and
 * prepares a new MediaPlayer with the blocking prepare call. onPrepared starts playback and begins
 * a one-second progress loop on the handler, which updates the labels and slider. Completion,
 * error and onDestroy all go through releasePlayer, which cancels the loop and sets the player to
 * null. The click, slider and progress callbacks each check that shared field for null before
 * using it.
 */
package com.custom.musicplayer;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.musicplayer.theme.view.SliderView;

import java.io.IOException;

import unnamed.Logger;
import unnamed.StringUtils;

public class SmartPlayLocalActivity extends SmartFragmentActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
		SmartFragmentActivity.ConnectivityListener {

	public static final String TAG = SmartPlayLocalActivity.class.getSimpleName();

	private TextView currentTimeView;
	private TextView durationView;
	private TextView titleView;

	private Button playButton;
	private SliderView seekBar;
	private MediaPlayer mediaPlayer;
	private RelativeLayout playLayout;

	private ShapeDrawable playBackground;

	/**
	 * Holds the data string of a VIEW intent and stays null for any other intent action;
	 * preparePlayer passes it straight to setDataSource.
	 */
	private String dataUri;

	/**
	 * Created on the UI thread with the activity; it only carries the progress loop, so
	 * releasePlayer can clear it with removeCallbacksAndMessages(null).
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_local_track);

		dataManager.initImageLoader(this);

		setupToolbar();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(backIcon);

		setupBackground();
		currentScreen = "PlayerViaBrowserScreen";

		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			String type = intent.getType();
			// An intent with another action skips these checks and still builds the screen.
			if (Intent.ACTION_VIEW.equals(action)) {
				// Only audio content opened from outside the app is accepted
				if (type == null || !type.startsWith("audio/")) {
					finish();
					return;
				}
				dataUri = intent.getDataString();
				Logger.debug(TAG, "===========>mUriData=" + dataUri);
				if (StringUtils.isEmpty(dataUri)) {
					finish();
					return;
				}
			}
			this.currentTimeView = (TextView) this.findViewById(R.id.tv_current_time);
			this.currentTimeView.setTypeface(lightTypeface);
			this.currentTimeView.setText("00:00");
			this.currentTimeView.setTextColor(headlineColor);

			this.playLayout = (RelativeLayout) this.findViewById(R.id.layout_play);
			// The play button's round background is an oval as wide as it is tall, sized from
			// height_button_play and filled with accentColor.
			int size = this.getResources().getDimensionPixelOffset(R.dimen.height_button_play);
			this.playBackground = new ShapeDrawable(new OvalShape());
			this.playBackground.setIntrinsicHeight(size);
			this.playBackground.setIntrinsicWidth(size);
			this.playBackground.setBounds(new Rect(0, 0, size, size));
			this.playBackground.getPaint().setColor(accentColor);
			this.playLayout.setBackgroundDrawable(this.playBackground);

			this.durationView = (TextView) this.findViewById(R.id.tv_duration);
			this.durationView.setTypeface(lightTypeface);
			this.durationView.setText("00:00");
			this.durationView.setTextColor(headlineColor);

			this.titleView = (TextView) this.findViewById(R.id.tv_songs);
			this.titleView.setTypeface(boldTypeface);
			this.titleView.setTextColor(headlineColor);

			this.playButton = (Button) this.findViewById(R.id.btn_play);
			this.playButton.setOnClickListener(this);
			seekBar = (SliderView) findViewById(R.id.seekBar1);
			seekBar.setProcessColor(accentColor);
			seekBar.setBackgroundColor(bodyColor);
			seekBar.setOnValueChangedListener(new SliderView.OnValueChangedListener() {

				@Override
				public void onValueChanged(int value) {
					if (mediaPlayer != null) {
						// value is a percentage of the track length
						int position = (int) ((value * mediaPlayer.getDuration()) / 100.0f);
						mediaPlayer.seekTo(position);
					}
				}
			});
			// preparePlayer can call finish, but the connectivity listener is still registered
			// after it because finish does not stop this method.
			showTitle();
			loadFacebookBanner();
			preparePlayer();
			registerConnectivityListener(this);
		} else {
			finish();
		}
	}

	/**
	 * Falls back to title_unknown when the URI is empty, when no file name comes out of it, or
	 * when parsing throws; only a real name is also shown as the action bar title.
	 */
	private void showTitle() {
		if (StringUtils.isEmpty(dataUri)) {
			this.titleView.setText(R.string.title_unknown);
		} else {
			try {
				String name = StringUtils.getFileName(dataUri);
				if (!StringUtils.isEmpty(name)) {
					this.titleView.setText(StringUtils.formatTitle(name));
					getSupportActionBar().setTitle(this.titleView.getText());
				} else {
					this.titleView.setText(R.string.title_unknown);
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.titleView.setText(R.string.title_unknown);
			}
		}
	}

	/**
	 * Builds a fresh player on every call and registers this activity for the prepared, completion
	 * and error callbacks; every caught exception shows the same toast and closes the screen.
	 */
	private void preparePlayer() {
		// Stop the app's own playback before playing the local file
		sendServiceAction(".action.STOP");
		try {
			this.mediaPlayer = new MediaPlayer();
			// The partial wake lock keeps the CPU running while the file plays with the screen
			// off.
			this.mediaPlayer.setWakeMode(this.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			this.mediaPlayer.setOnPreparedListener(this);
			this.mediaPlayer.setOnCompletionListener(this);
			this.mediaPlayer.setOnErrorListener(this);
			this.mediaPlayer.setDataSource(dataUri);
			this.mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			showToastRes(R.string.info_play_song_error);
			finish();
		} catch (NullPointerException e) {
			// dataUri is null when the intent was not a VIEW intent
			e.printStackTrace();
			showToastRes(R.string.info_play_song_error);
			finish();
		} catch (SecurityException e) {
			e.printStackTrace();
			showToastRes(R.string.info_play_song_error);
			finish();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			showToastRes(R.string.info_play_song_error);
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			showToastRes(R.string.info_play_song_error);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and closes the screen; every other key goes to the
		// superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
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
		// Home closes the screen but the item is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void handleBackPress() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlayer();
		this.playBackground = null;
	}

	private void releasePlayer() {
		// Cancelling the pending ticks first means no progress update fires after the player is
		// released.
		this.handler.removeCallbacksAndMessages(null);
		try {
			if (this.mediaPlayer != null) {
				try {
					// stop throws in the error and idle states; the release still follows.
					this.mediaPlayer.stop();
				} finally {
					this.mediaPlayer.release();
					this.mediaPlayer = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_play:
			// A null player means completion or an error already released it; preparing a new one
			// restarts the file from the beginning.
			if (this.mediaPlayer != null) {
				if (this.mediaPlayer.isPlaying()) {
					this.mediaPlayer.pause();
					// The button shows the action the next tap will perform: play while paused,
					// pause while playing.
					this.playButton.setBackgroundResource(R.drawable.ic_play_arrow_white_36dp);
				} else {
					this.playButton.setBackgroundResource(R.drawable.ic_pause_white_36dp);
					this.mediaPlayer.start();
				}
			} else {
				preparePlayer();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		this.playButton.setBackgroundResource(R.drawable.ic_play_arrow_white_36dp);
		// After release the next tap on play goes through preparePlayer again.
		releasePlayer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		showToastRes(R.string.info_play_song_error);
		releasePlayer();
		// Returning false reports the error as not handled by this listener.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		this.mediaPlayer.start();
		this.playButton.setBackgroundResource(R.drawable.ic_pause_white_36dp);
		showDuration();
		// The progress loop is only started from here, so it runs once per successful prepare.
		scheduleProgressUpdate();
	}

	private void showDuration() {
		this.durationView.setText(formatDuration(this.mediaPlayer.getDuration()));
		this.currentTimeView.setText("00:00");
	}

	/**
	 * Each tick reschedules itself one second later while the position is below the duration, so
	 * it keeps ticking while paused; it stops once the player is null or the position reaches the
	 * duration.
	 */
	private void scheduleProgressUpdate() {
		this.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mediaPlayer != null) {
					int progress = mediaPlayer.getCurrentPosition();
					if (progress < mediaPlayer.getDuration()) {
						showProgress(progress);
						scheduleProgressUpdate();
					}
				}
			}
		}, 1000);
	}

	private void showProgress(int progress) {
		// A position of 0 leaves the "00:00" set in showDuration.
		if (progress > 0) {
			this.currentTimeView.setText(formatDuration(progress));
			// Example: 30000 ms into a 120000 ms track gives 25, so the slider moves to a quarter.
			int per = (int) (progress / (float) this.mediaPlayer.getDuration() * 100);
			seekBar.setValue(per);
		}
	}

	@Override
	public void onConnectivityChanged(boolean isConnected) {
		// The banner is only reloaded when the connection comes back; losing it does nothing.
		if (isConnected) {
			loadFacebookBanner();
		}
	}
}
