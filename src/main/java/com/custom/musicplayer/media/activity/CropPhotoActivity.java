/*
 * Crop screen that loads the image file given in the "path" extra into a CropImageView, locks the
 * crop frame to the requested ratio and writes the crop as a JPEG into the app cache directory.
 * The caller gets the new file's absolute path in the "data" extra with RESULT_OK, or
 * RESULT_CANCELED when saving fails. onCreate finishes at once when the path is empty or does not
 * name an existing file; otherwise it binds the views and calls loadImage. The info text moves
 * between its layout position and a bottom-aligned position as the ad container is shown or
 * hidden.
 */
package com.custom.musicplayer.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartFragmentActivity;
import com.custom.musicplayer.theme.view.CircularProgressBar;
import com.custom.musicplayer.theme.view.crop.CropImageView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import unnamed.CropLoadListener;
import unnamed.CropSaveListener;
import unnamed.StringUtils;

public class CropPhotoActivity extends SmartFragmentActivity implements View.OnClickListener, SmartFragmentActivity.ConnectivityListener {
    public static final String tag = CropPhotoActivity.class.getSimpleName();
    private CropImageView cropView;
    private CircularProgressBar progressBar;
    private Bitmap bitmap;
    private int ratioW = 1, ratioH = 1;
    private TextView headerText, errorText;
    private String imagePath;
    /**
     * Used as the start of the output file name; defaults to "IMG" when the caller passes none.
     */
    private String filePrefix;
    private TextView infoText;
    /**
     * infoLayoutParams holds the position from the layout file; bottomLayoutParams is built in
     * onCreate for when the ad container is hidden.
     */
    private RelativeLayout.LayoutParams infoLayoutParams, bottomLayoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_photo);

        Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra("path");
            filePrefix = intent.getStringExtra("prefix");
            ratioW = intent.getIntExtra("ratio_w", 1);
            ratioH = intent.getIntExtra("ratio_h", 1);
        }

        // With no path, the screen closes before any view is bound.
        if (StringUtils.isEmpty(imagePath)) {
            closeScreen();
        } else {
            currentScreen = "CropScreen";
            File file = new File(imagePath);
            // A path to a directory or to a missing file also closes the screen.
            if (file.exists() && file.isFile()) {
                if (StringUtils.isEmpty(filePrefix))
                    filePrefix = "IMG";
                headerText = (TextView) findViewById(R.id.tv_header);
                headerText.setTypeface(regularTypeface);
                infoText = (TextView) findViewById(R.id.tv_img_info);
                infoText.setTypeface(regularTypeface);
                cropView = (CropImageView) findViewById(R.id.img_photo);
                progressBar = (CircularProgressBar) findViewById(R.id.progressBar1);

                errorText = (TextView) findViewById(R.id.tv_img_error);
                errorText.setTypeface(regularTypeface);
                findViewById(R.id.icon_done).setOnClickListener(this);
                findViewById(R.id.icon_rotate).setOnClickListener(this);
                // The original params are kept so that showAdContainer can restore them after
                // hideAdContainer has replaced them.
                infoLayoutParams = (RelativeLayout.LayoutParams) infoText.getLayoutParams();
                bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getResources()
                        .getDimensionPixelOffset(R.dimen.height_child_listen_music));
                bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLayoutParams.bottomMargin = this.getResources().getDimensionPixelOffset(
                        R.dimen.activity_vertical_margin);
                bottomLayoutParams.leftMargin = this.getResources().getDimensionPixelOffset(R.dimen.size_img_medium);
                bottomLayoutParams.rightMargin = this.getResources().getDimensionPixelOffset(R.dimen.size_img_medium);
                loadFacebookBanner();
                loadImage();
            } else {
                closeScreen();
            }
        }
    }

    @Override
    public void showAdContainer() {
        super.showAdContainer();
        infoText.setLayoutParams(infoLayoutParams);
    }

    @Override
    public void hideAdContainer() {
        super.hideAdContainer();
        infoText.setLayoutParams(bottomLayoutParams);
    }

    /**
     * loads the source image into the crop view with the requested ratio
     */
    private void loadImage() {
        progressBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        // Output is always JPEG, matching the .jpg name built in saveCrop.
        cropView.setCompressFormat(Bitmap.CompressFormat.JPEG);
        // The cropped output is limited to 1000x1000.
        cropView.setOutputMaxSize(1000, 1000);

        // Only 16:9, 9:16, 4:3, 3:4 and equal ratios select a mode. Any other pair, for example
        // 2:1, leaves the crop mode the view already has.
        if (ratioW == 16 && ratioH == 9) {
            cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
        } else if (ratioW == 9 && ratioH == 16) {
            cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
        } else if (ratioW == 4 && ratioH == 3) {
            cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
        } else if (ratioW == 3 && ratioH == 4) {
            cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
        } else if (ratioW == ratioH) {
            cropView.setCropMode(CropImageView.CropMode.SQUARE);
        }
        // Loading is asynchronous: the progress bar stays visible until one of these callbacks
        // runs.
        cropView.startLoad(Uri.fromFile(new File(imagePath)), new CropLoadListener() {

            @Override
            public void onLoadError() {
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadSuccess() {
                infoText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void closeScreen() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeScreen();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the source path to deleteImageFile each time the screen is destroyed, whether or
        // not a crop was saved.
        deleteImageFile(imagePath);
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closeScreen();
                break;
            case R.id.icon_rotate:
                // Each tap turns the image by 90 degrees; 300 is passed as the second argument.
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D, 300);
                break;
            case R.id.icon_done:
                saveCrop();
                break;
        }
    }

    /**
     * saves the cropped image and returns its path as the result
     */
    private void saveCrop() {
        try {
            // Without an existing cache directory nothing is saved and the screen stays open.
            File file = appManager.getCacheDir(this, false);

            if (file.exists() && file.isDirectory()) {
                showLoading();
                // Name is the prefix, an underscore, the current time in milliseconds and ".jpg",
                // so two saves made at different milliseconds do not overwrite each other.
                File newFile = new File(file, filePrefix + "_" + System.currentTimeMillis() + ".jpg");
                cropView.startCrop(Uri.fromFile(newFile), null, new CropSaveListener() {

                    @Override
                    public void onSaveError() {
                        hideLoading();
                        Intent data = new Intent();
                        setResult(Activity.RESULT_CANCELED, data);
                        finish();
                    }

                    @Override
                    public void onSaveSuccess(Uri uri) {
                        try {

                            // The saved Uri is turned into a File through java.net.URI to get the
                            // absolute path for the result.
                            File file = new File(new URI(uri.toString()));
                            hideLoading();

                            Intent data = new Intent();
                            data.putExtra("data", file.getAbsolutePath());
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            Intent data = new Intent();
                            setResult(Activity.RESULT_CANCELED, data);
                            finish();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions here are only logged and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // The banner is loaded again only when the connection comes back.
        if (isConnected) {
            loadFacebookBanner();
        }
    }
}
