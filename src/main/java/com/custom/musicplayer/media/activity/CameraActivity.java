/*
 * Full-screen camera screen that opens a hardware camera, shows its preview through
 * DBCameraPreview, takes one picture and returns the saved file path to the caller as the "data"
 * extra with RESULT_OK. onCreate reads the requested aspect ratio and posts chooseCamera and
 * showPreview to run after it returns. startPreview builds the preview view once; after that it
 * only hands the view each newly opened camera. The capturing flag and imagePath carry the capture
 * state across the capture callbacks, retake, back handling and the done button. onPause releases
 * the camera and onResume reopens it, or retakes if a capture had started.
 */
package com.custom.musicplayer.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartFragmentActivity;
import com.custom.musicplayer.theme.view.CircularProgressBar;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;

import java.io.File;

import unnamed.CameraUtil;
import unnamed.Logger;
import unnamed.StringUtils;

/**
 * The whole class is built on the android.hardware.Camera API, which the platform marks
 * deprecated.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends SmartFragmentActivity implements View.OnClickListener, SmartFragmentActivity.ConnectivityListener {
    public static final String tag = CameraActivity.class.getSimpleName();

    private Camera camera;
    /**
     * Created together with the activity on the main thread, so posted work runs on the main
     * thread once onCreate has returned.
     */
    private Handler handler = new Handler();
    private DBCameraPreview cameraPreview;
    private FrameLayout previewContainer;

    /**
     * Stays 0 until chooseCamera finds a back or front camera.
     */
    private int cameraId;
    private MaterialDesignIconView switchCameraButton, flashButton;
    private boolean flashOn;
    /**
     * Set when the take-picture button starts a capture and stays true while the saved picture is
     * shown; only retake and onCaptureFailed set it back to false.
     */
    private boolean capturing;
    /**
     * Lets onResume tell a real return from the background apart from the first resume, which the
     * Runnable posted in onCreate already handles.
     */
    private boolean wasPaused;
    private String imagePath;
    /**
     * Default 1:1 gives a square output; the caller can override both values with the "ratio_w"
     * and "ratio_h" extras.
     */
    private int ratioW = 1, ratioH = 1;

    private Button takePicButton;
    private MaterialDesignIconView doneButton;
    private CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags and the no-title feature are applied before setContentView, because the
        // platform rejects requestWindowFeature once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        Intent intent = getIntent();

        if (intent != null) {
            ratioW = intent.getIntExtra("ratio_w", 1);
            ratioH = intent.getIntExtra("ratio_h", 1);
        }

        progressBar = (CircularProgressBar) findViewById(R.id.progressBar1);

        // ui controls
        switchCameraButton = (MaterialDesignIconView) findViewById(R.id.btn_switch_camera);
        switchCameraButton.setOnClickListener(this);
        flashButton = (MaterialDesignIconView) findViewById(R.id.btn_flash);
        flashButton.setOnClickListener(this);
        doneButton = (MaterialDesignIconView) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        currentScreen = "CameraScreen";
        findViewById(R.id.btn_close).setOnClickListener(this);
        takePicButton = (Button) findViewById(R.id.btn_take_pic);
        loadFacebookBanner();

        previewContainer = (FrameLayout) findViewById(R.id.camera_preview);

        // Hidden until the posted Runnable below opens the camera.
        previewContainer.setVisibility(View.GONE);
        // startPreview
        handler.post(new Runnable() {
            @Override
            public void run() {
                previewContainer.setVisibility(View.VISIBLE);
                chooseCamera();
                showPreview();
            }
        });

    }

    /**
     * starts the preview and shows the preview container only if that worked
     */
    private void showPreview() {
        // Called for the first start and again from onResume, both times without a restart,
        // because onPause has already released the camera.
        boolean success = startPreview(false);

        previewContainer.setVisibility(success ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true when the camera opens and the preview view gets it: on the first call only if
     * an output directory is available. When the view already exists, the reopened camera is
     * handed to it.
     */
    private boolean startPreview(boolean restart) {
        boolean result = false;
        try {
            // Only retake passes true. The old camera is released first because a camera that is
            // still held cannot be opened a second time.
            if (restart) {
                releaseCamera();
            }

            // get Camera instance
            camera = openCamera(cameraId);

            // openCamera returns null when the open fails, so result stays false and the container
            // is hidden.
            if (camera != null) {

                if (cameraPreview == null) {
                    // create the preview view and add it to the preview container
                    cameraPreview = new DBCameraPreview(this, camera, previewContainer);
                    previewContainer.addView(cameraPreview);

                    int maxWidth = getScreenWidth();
                    int maxHeight = getScreenHeight();
                    cameraPreview.setViewSize(maxWidth, maxHeight);

                    // A margin subtracted from the screen width, used only for the square case.
                    int dim = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);

                    cameraPreview.setAspectRatio(ratioW, ratioH);
                    // Worked example: 1:1 on a 1080-pixel-wide screen with a 48-pixel margin gives
                    // a 1032x1032 output; a taller-than-wide ratio such as 9:16 uses the full
                    // screen size; any wider ratio such as 16:9 uses a fixed 1280x720.
                    if (ratioW == ratioH)
                        cameraPreview.setOutputSize(maxWidth - dim, maxWidth - dim);
                    else if (ratioH > ratioW)
                        cameraPreview.setOutputSize(maxWidth, maxHeight);
                    else
                        cameraPreview.setOutputSize(1280, 720);

                    // With a null directory nothing is wired up, the result stays false, and
                    // showPreview hides the container.
                    File outDir = appManager.getCacheDir(this, false);

                    if (outDir != null) {
                        Logger.debug(tag, "=======>path store=" + outDir.getAbsolutePath());
                        cameraPreview.setDirStoreImg(outDir.getAbsolutePath());
                        cameraPreview.setOnCameraListener(new DBCameraPreview.CameraListener() {

                            @Override
                            public void onPictureSaved(final String path) {
                                progressBar.setVisibility(View.GONE);

                                File file = new File(path);
                                Logger.debug(tag, "=======>onCaptureFinish=" + file.exists() + "==>path=" + path);
                                // Kept so that btn_done can return it and deleteCapturedImage can
                                // delete it on retake.
                                imagePath = path;
                                updateControls(false, true);
                            }

                            @Override
                            public void onCaptureStarted() {
                                progressBar.setVisibility(View.VISIBLE);
                                updateControls(false, false);
                            }

                            @Override
                            public void onCaptureFailed() {
                                progressBar.setVisibility(View.GONE);
                                // Back to the running preview, so the next tap takes a picture.
                                capturing = false;
                                updateControls(true, false);
                                cameraPreview.startPreview();
                            }
                        });
                        cameraPreview.setCamera(camera);
                        cameraPreview.startPreview();
                        result = true;
                    }
                } else {
                    // The view and its listener already exist, so only the reopened camera needs
                    // to be attached before the preview restarts.
                    cameraPreview.setCamera(camera);
                    cameraPreview.startPreview();
                    result = true;
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; the method then returns false.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * drops the captured picture and restarts the preview
     */
    private void retake() {
        // Removes the earlier file so that each retake does not leave an unused image in the cache
        // directory.
        deleteCapturedImage();
        capturing = false;
        updateControls(true, false);
        takePicButton.setVisibility(View.VISIBLE);
        // Passing true releases any camera still held before the preview is reopened.
        startPreview(true);
    }

    /**
     * deletes the captured image file, if any
     */
    private void deleteCapturedImage() {
        try {
            if (!StringUtils.isEmpty(imagePath)) {
                // remove image file
                File file = new File(imagePath);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true if both a front and a back camera are available
     */
    private boolean hasFrontAndBackCamera() {
        int frontId = CameraUtil.findFrontCameraId();
        int backId = CameraUtil.findBackCameraId();
        // A negative id from CameraUtil means no camera of that kind was found.
        return frontId >= 0 && backId >= 0;
    }

    /**
     * picks the initial camera and shows the buttons it supports
     */
    private void chooseCamera() {
        try {
            int frontId = CameraUtil.findFrontCameraId();
            int backId = CameraUtil.findBackCameraId();

            // The switch button stays visible only when both cameras exist, because switchCamera
            // toggles between the two.
            if (frontId < 0 || backId < 0) {
                switchCameraButton.setVisibility(View.GONE);
            }

            // The back camera is preferred. If neither camera is found, cameraId keeps its earlier
            // value, which is 0 on the first call.
            if (backId != -1) {
                cameraId = backId;
            } else if (frontId != -1) {
                cameraId = frontId;
            }

            if (CameraUtil.hasFlash(this)) {
                flashButton.setVisibility(View.VISIBLE);
            } else {
                flashButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set controls visibility
     *
     * @param isPreview true if show preview
     * @param finished  true once a picture has been captured
     */
    private void updateControls(boolean isPreview, boolean finished) {
        // INVISIBLE keeps the space of the flash and switch buttons in the layout while they are
        // hidden, whereas the take-picture and done buttons swap with GONE, so exactly one of
        // those two is shown.
        flashButton.setVisibility((isPreview && CameraUtil.hasFlash(this)) ? View.VISIBLE : View.INVISIBLE);
        switchCameraButton.setVisibility((isPreview && hasFrontAndBackCamera()) ? View.VISIBLE : View.INVISIBLE);
        takePicButton.setVisibility(!finished ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(!finished ? View.GONE : View.VISIBLE);
    }

    /**
     * switchCamera
     */
    private void switchCamera() {
        try {
            releaseCamera();

            // Toggles between the ids of the back and the front camera.
            int backId = CameraUtil.findBackCameraId();
            int frontId = CameraUtil.findFrontCameraId();
            // Example: with back id 0 and front id 1, a cameraId of 0 becomes 1 and 1 becomes 0;
            // any other id falls back to the back camera.
            cameraId = (cameraId == backId) ? frontId : backId;

            // No restart is needed because the camera was already released above.
            startPreview(false);

            if (cameraId == frontId) {
                flashButton.setVisibility(View.GONE);
            } else if (CameraUtil.hasFlash(this)) {

                flashButton.setVisibility(View.VISIBLE);
                // The flash choice stored in flashOn is applied again when switching back to the
                // back camera.
                cameraPreview.setFlashOn(flashOn);
            } else {
                flashButton.setVisibility(View.GONE);
            }

            switchCameraButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * opens the camera with the given id, or returns null if that fails
     */
    public static Camera openCamera(int id) {
        Camera c = null;
        try {
            // Camera.open throws a RuntimeException when the camera is in use or cannot be
            // reached; that case ends up here as a null return.
            c = Camera.open(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Stops the preview before release and clears the preview view's camera field, so the view
     * keeps no reference to the released camera; safe to call when nothing is open.
     */
    private void releaseCamera() {
        try {
            // release the camera
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }

            if (cameraPreview != null) {
                cameraPreview.destroyDrawingCache();
                cameraPreview.camera = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only runs after onPause; if a capture had started, the picture is discarded and the
        // preview restarts through retake.
        if (wasPaused) {
            wasPaused = false;
            if (capturing) {
                retake();
            } else {
                showPreview();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released each time the screen leaves the foreground, and onResume reopens
        // it.
        wasPaused = true;
        releaseCamera();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here; handleBack decides between retaking and closing.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            handleBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * retakes while a picture is shown, otherwise closes the screen
     */
    private void handleBack() {

        // Back during a capture, or while a picture is shown, returns to the live preview instead
        // of leaving the screen.
        if (capturing) {
            retake();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_close:
                handleBack();
                break;
            case R.id.btn_switch_camera:
                switchCamera();
                break;
            case R.id.btn_flash:
                flashOn = !flashOn;
                // flashOn flips even if setFlashOn returns false. The icon changes only when it
                // returns true.
                if (cameraPreview != null && cameraPreview.setFlashOn(flashOn)) {
                    flashButton.setText(Html.fromHtml(getString(flashOn ? R.string.icon_flash_on : R.string.icon_flash_off)));
                }
                break;
            case R.id.btn_take_pic:
                Logger.debug(tag, "================>isCapturing=" + capturing);
                // The capturing flag blocks a second takePicture while one is in progress or a
                // picture is shown. It is reset by retake and by a failed capture.
                // Without a preview (the camera did not open) there is nothing to capture.
                if (!capturing && cameraPreview != null) {
                    capturing = true;
                    updateControls(false, false);

                    // The height of the header is passed to the preview before the capture starts.
                    int topMargin = findViewById(R.id.layout_header).getHeight();
                    cameraPreview.setTopMargin(topMargin);
                    cameraPreview.capture();
                }

                break;

            case R.id.btn_done:
                // Done does nothing unless a capture has started. If no saved path exists yet, the
                // screen falls back to a retake instead of returning an empty result.
                if (capturing) {
                    if (!StringUtils.isEmpty(imagePath)) {
                        Intent data = new Intent();
                        data.putExtra("data", imagePath);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        retake();
                    }
                }

                break;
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
