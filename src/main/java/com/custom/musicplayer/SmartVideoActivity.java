package com.custom.musicplayer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Random;

import unnamed.PhotoItem;
import unnamed.Prefs;

/**
 * Plays the videos a video page handed to the library (MusicLibrary.getVideoQueue), from the
 * "index" extra; an index outside the list starts at the first. When a video ends the next one
 * follows: a random one with shuffle on, otherwise the one after it, and after the last the list
 * starts again only with repeat on. The caller has already stopped the music.
 */
public class SmartVideoActivity extends SmartFragmentActivity implements MediaPlayer.OnCompletionListener,
        View.OnClickListener {

    private ArrayList<PhotoItem> videos;
    private int index;
    private VideoView videoView;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        currentScreen = "VideoScreen";
        videos = appManager.getVideoQueue();
        if (videos == null || videos.size() == 0) {
            finish();
            return;
        }
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);

        shuffleButton = (ImageView) findViewById(R.id.cb_shuffle);
        shuffleButton.setOnClickListener(this);
        repeatButton = (ImageView) findViewById(R.id.cb_repeat);
        repeatButton.setOnClickListener(this);
        updateModeIcons();

        index = getIntent().getIntExtra("index", 0);
        if (index < 0 || index >= videos.size()) {
            index = 0;
        }
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(this);
        playVideo();
    }

    private void playVideo() {
        PhotoItem video = videos.get(index);
        setActionBarTitle(video.getDisplayTitle(this));
        videoView.setVideoPath(video.getPath());
        videoView.start();
    }

    /**
     * On is shown in the accent colour and off in the body colour, as on the music player.
     */
    private void updateModeIcons() {
        shuffleButton.setColorFilter(Prefs.isShuffleVideo(this) ? accentColor : bodyColor);
        repeatButton.setColorFilter(Prefs.isRepeatVideo(this) ? accentColor : bodyColor);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (Prefs.isShuffleVideo(this)) {
            index = random.nextInt(videos.size());
        } else if (index + 1 < videos.size()) {
            index++;
        } else if (Prefs.isRepeatVideo(this)) {
            index = 0;
        } else {
            return;
        }
        playVideo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cb_shuffle:
                Prefs.setShuffleVideo(this, !Prefs.isShuffleVideo(this));
                break;
            case R.id.cb_repeat:
                Prefs.setRepeatVideo(this, !Prefs.isRepeatVideo(this));
                break;
        }
        updateModeIcons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
