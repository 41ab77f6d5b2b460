package com.custom.musicplayer.media.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.BitmapUtil;
import unnamed.CameraUtil;
import unnamed.Logger;

/**
 * <ul>Class which will manage the camera preview process
 * </ul>
 */

@SuppressWarnings("deprecation")
public class DBCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public static final String TAG = DBCameraPreview.class.getSimpleName(); // Returns the simple name of the class.
    private SurfaceHolder surfaceHolder;
    public Camera camera;
    private int outputHeight;
    private int outputWidth;
    private int aspectWidth;
    private int aspectHeight;
    private View controlView;
    private String storeDirectory;
    private Context context;
    private CameraListener cameraListener;
    private int viewHeight;
    private int viewWidth;
    private int topMargin;
    private List<String> supportedFlashModes;
    private List<Camera.Size> supportedPreviewSizes;
    private Camera.Size previewSize;

    /**
     * <ul>Callback class called  when a camera has finished capturing a new image.
     * </ul>
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Without a directory set through setDirStoreImg nothing is written; the listener only
            // gets onCaptureFailed.
            if (storeDirectory != null) {
                File pictureFile = CameraUtil.getOutputMediaFile(1, storeDirectory);
                if (pictureFile != null) {
                    /*
                    Stops capturing and drawing preview frames to the surface,
                    and resets the camera for a future call to startPreview().
                     */
                    DBCameraPreview.this.camera.stopPreview();

                    // Save the picture:
                    savePicture(data, pictureFile);
                } else {
                    // A null file from CameraUtil is reported as a failed capture, and preview
                    // stays running.
                    if (cameraListener != null) {
                        cameraListener.onCaptureFailed();
                    }
                    new Exception(TAG + " jpegCallback: can not creat file image.Check sdcard permission").printStackTrace();
                }
            } else {
                new Exception(TAG + " jpegCallback: save path can not null").printStackTrace();
                if (cameraListener != null) {
                    cameraListener.onCaptureFailed();
                }
            }
        }
    };

    /**
     * The Shutter Callback is called immediately after the shutter actually closes.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        public void onShutter() {
            //callback upon capture
        }
    };

    /**
     * <ul>Callback class  for raw image data of the picture when notified of image capture.
     * </ul>
     */
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            //callback upon capture
        }
    };

    /**
     * <ul>Class which will manage the camera preview process.
     * </ul>
     *
     * @param context     The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param camera      The camera instance used for the preview.
     * @param controlView The view from the Fragment which contains the buttons and hint.
     */
    public DBCameraPreview(Context context, Camera camera, View controlView) {
        super(context);
        this.controlView = controlView;
        this.context = context;
        // The camera is configured before the holder callback is registered, so surfaceCreated
        // starts preview on an already configured camera.
        setCamera(camera);

        // Place the SurfaceView in a holder (used to free surface):
        surfaceHolder = getHolder();
        /* Create the class as Callback.
         * The SurfaceHolder.Callback will intercept events
         * that indicate when the surface was created,
         * changed, or destroyed. */
        surfaceHolder.addCallback(this);
        /* Keep the screen on while the surface is shown: */
        surfaceHolder.setKeepScreenOn(true);
        /* The surface will push the frame (i.e. camera) in a separate surface: */
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    /**
     * <ul>Set the target size of the view.
     * </ul>
     *
     * @param width  The width of the view.
     * @param height The height of the view.
     */
    public void setViewSize(int width, int height) {
        // Must be set before capture: savePicture decodes toward this size and cropAndScale
        // divides by it.
        viewWidth = width;
        viewHeight = height;

    }

    /**
     * <ul>Set the target size of the image.
     * </ul>
     *
     * @param width  The width of the image.
     * @param height The height of the image.
     */
    public void setOutputSize(int width, int height) {
        // Only the square path in savePicture scales to this size; the other paths keep the
        // decoded size.
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * <ul>Set the aspect ratio for the final image.
     * </ul>
     *
     * @param width  The width of the image.
     * @param height The height of the image.
     */
    public void setAspectRatio(int width, int height) {
        // Only the comparison of the two values matters. Height below width saves as decoded,
        // height above width rotates, and equal values rotate, then crop and scale.
        aspectWidth = width;
        aspectHeight = height;
    }

    /**
     * <ul>The directory for storing images.
     * </ul>
     *
     * @param dir the directory for storing images
     */
    public void setDirStoreImg(String dir) {
        storeDirectory = dir;
    }

    /**
     * <ul>Starts capturing and drawing preview frames to the screen.
     * </ul>
     */
    public void startPreview() {
        // Failures are only logged, so a preview that did not start gives the caller no signal.
        try {
            if (camera != null) {
                /* An exception will be thrown if there is an error occurs in preview. */
                camera.setPreviewDisplay(surfaceHolder);
                /* Call startPreview() to start updating the preview surface.
                 * Preview must be started before you call takePicture() */
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * <ul>Stops capturing and drawing preview frames to the surface.
     * ,and resets the camera for a future call to startPreview().
     * </ul>
     */
    public void stopPreview() {
        try {
            if (camera != null) {
                /* Call stopPreview() to stop updating the preview surface. */
                camera.stopPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <ul>Get view top margin.
     * </ul>
     *
     * @return view's top margin
     */
    public int getTopMargin() {
        return topMargin;
    }

    /**
     * <ul>Set view top margin.
     * </ul>
     *
     * @param top top margin of view
     */
    public void setTopMargin(int top) {
        topMargin = top;
    }

    /**
     * <ul>
     * Set the camera instance for the surface to work with
     * </ul>
     *
     * @param camera An instance of the camera
     */
    public void setCamera(Camera camera) {
        // A null camera leaves the previous camera and the cached size and flash lists unchanged.
        if (camera != null) {
            try {
                /* Assign the param to the global Camera object in the class,
                 * which will be used to preview the picture. */
                this.camera = camera;
                /* The class is used to get and set camera capabilities. */
                final Camera.Parameters parameters = this.camera.getParameters();

                /* Returns the supported picture/photo sizes. */
                final List<Camera.Size> listAllPictureSizes = parameters.getSupportedPictureSizes();
                if (listAllPictureSizes.size() > 0) {
                    Collections.sort(listAllPictureSizes, new Comparator() {
                        @Override
                        public int compare(Object o, Object o1) {
                            return compareSizes((Camera.Size) o, (Camera.Size) o1);
                        }

                        public int compareSizes(Camera.Size first, Camera.Size second) {
                            // Larger areas sort first; sizes of equal area compare equal.
                            return Integer.compare(second.width * second.height, first.width * first.height);
                        }
                    });
                    // The largest size, at index 0 after the sort, becomes the capture size.
                    int pictureWidth = listAllPictureSizes.get(0).width;
                    int pictureHeight = listAllPictureSizes.get(0).height;

                    // Take care for the invalid size:
                    if (pictureWidth > 0 && pictureHeight > 0) {
                        parameters.setPictureSize(pictureWidth, pictureHeight);
                    }
                }
                // Cached for onMeasure, which picks previewSize from this list.
                supportedPreviewSizes = parameters.getSupportedPreviewSizes();

                // Get and set the flash mode:
                supportedFlashModes = parameters.getSupportedFlashModes();
                // getSupportedFlashModes returns null on cameras without flash. When flash is
                // available it starts off, and setFlashOn switches it later.
                if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }

                // Set parameters of the camera instance:
                this.camera.setParameters(parameters);

                // Rotate the preview image 90 degree:
                this.camera.setDisplayOrientation(90);

                // Triggers a new measure so previewSize is chosen from the newly cached preview
                // sizes.
                requestLayout();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * <ul>Turn the flash on or off, if the camera supports it.
     * </ul>
     *
     * @return boolean: true if the flash mode was changed.
     */
    public boolean setFlashOn(boolean isOn) {
        // Returns false when there is no camera, no flash list, no FLASH_MODE_ON support, or
        // setParameters throws.
        try {
            if (camera != null) {
                if (supportedFlashModes != null) {
                    if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        Camera.Parameters parameter = camera.getParameters();
                        parameter.setFlashMode(isOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameter);
                        // Need call onLayout, if not call,
                        //the control button will layout to the top and out of screen!
                        requestLayout();
                        return true;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets auto focus mode and the chosen preview size on the camera, when it supports auto focus.
     */
    private void setAutoFocus() {
        try {
            if (camera != null) {
                List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
                if (supportedFocusModes != null &&
                        supportedFocusModes.size() > 0
                        && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    Camera.Parameters focusParameter = camera.getParameters();
                    focusParameter.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    if (previewSize != null) {
                        focusParameter.setPreviewSize(previewSize.width, previewSize.height);
                    }
                    camera.setParameters(focusParameter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Preview is restarted on every surface change; nothing happens until both a surface and a
        // camera exist.
        if (this.surfaceHolder.getSurface() != null && camera != null) {
            setAutoFocus();
            startPreview();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
            if (supportedPreviewSizes != null) {
                // Left null when no supported size fits the measured size; onLayout then uses the
                // full view size.
                previewSize = getOptimalPreviewSize(supportedPreviewSizes, width, height);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {

            try {

                final int width = r - l;
                final int height = b - t;
                if (camera != null) {
                    int previewWidth = width;
                    int previewHeight = height;
                    if (previewSize != null) {
                        // Preview sizes are in sensor landscape, so with the display turned 90
                        // degrees the width and height swap.
                        previewWidth = previewSize.height;
                        previewHeight = previewSize.width;
                        camera.setDisplayOrientation(90);
                    }

                    // Place the control view at the bottom, with the height of the scaled preview.
                    final int scaledChildHeight = previewHeight * width / previewWidth;
                    // For a 1280x720 preview in a 720 wide view, previewWidth is 720 and
                    // previewHeight is 1280, giving 1280 * 720 / 720 = 1280. The control view then
                    // spans the bottom 1280 pixels. A zero previewWidth throws
                    // ArithmeticException, which the catch absorbs.
                    controlView.layout(0, height - scaledChildHeight, width, height);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only sizes whose height equals the view width are considered, because the sensor size is
     * rotated against the view. For a 720x1280 view the target is 1.778, and a 1280x720 size gives
     * 1.778 and matches. The last match wins, and null means no size matched.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        Camera.Size optimalSize = null;
        double targetRatio = (double) h / w;
        try {

            // Take the last size whose height matches the view width and whose ratio is within the tolerance
            for (Camera.Size size : sizes) {
                if (size.height == w) {

                    double ratio = (double) size.width / size.height;
                    if (ratio <= targetRatio + ASPECT_TOLERANCE && ratio >= targetRatio - ASPECT_TOLERANCE) {
                        optimalSize = size;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return optimalSize;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopPreview();
    }

    /**
     * <ul>
     * Captures an image from the camera.
     * </ul>
     */
    public void capture() {
        // takePicture returns before the picture arrives, so onCaptureStarted fires before
        // pictureCallback runs. A null camera or a failed call only shows the toast.
        try {
            /* Call takePicture() to initiate the capture.
             * @param shutter: is callback upon capture.
             * @param raw: is called with the raw image data.
             * @param jpeg: is called with the corresponding jpeg data.*/
            camera.takePicture(shutterCallback, rawCallback, pictureCallback);
            // Callback dev to start camera capture:
            if (cameraListener != null) {
                cameraListener.onCaptureStarted();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "There's an error in the capture process!Please try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * <ul>Create file image to save.
     * </ul>
     *
     * @param data: JPEG data of the captured picture.
     * @param file: path to save the file result.
     */
    public void savePicture(final byte[] data, final File file) {
        FileOutputStream fos = null;
        String imagePath = null;
        try {
            // This will check the raw image size:
            Bitmap bitmapRaw = null;
            Bitmap bitmapRot;
            Bitmap bitmapRotScaled;

            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight, so the sample size is computed
            // without allocating pixels.
            bmpFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bmpFactoryOptions);

            // Load image with minimum of memory used:
            bmpFactoryOptions.inJustDecodeBounds = false;
            bmpFactoryOptions.inSampleSize = BitmapUtil.calculateInSampleSize(bmpFactoryOptions, viewWidth, viewHeight);

            // Only FileNotFoundException and IOException are caught below. Anything else thrown
            // here propagates out of the picture callback.
            bitmapRaw = BitmapFactory.decodeByteArray(data, 0, data.length, bmpFactoryOptions);

            // When decoding, rotation or cropping returns null, onPictureSaved still fires, with a
            // null path.
            if (bitmapRaw != null) {

                if (aspectHeight < aspectWidth) {

                    fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    bitmapRaw.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    // Write the bytes in file
                    bos.flush();
                    bos.close();
                    imagePath = file.getAbsolutePath();
                    // Recycled only after compress has finished writing the pixels.
                    bitmapRaw.recycle();
                } else {

                    bitmapRot = BitmapUtil.rotate(bitmapRaw);

                    if (bitmapRot != null) {
                        if (aspectHeight > aspectWidth) {
                            fos = new FileOutputStream(file);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            bitmapRot.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            // Write the bytes in file
                            bos.flush();
                            bos.close();
                            imagePath = file.getAbsolutePath();
                            bitmapRot.recycle();
                        } else if (aspectHeight == aspectWidth) {
                            // bitmapRot is recycled inside cropAndScale and must not be used after
                            // this call.
                            bitmapRotScaled = cropAndScale(bitmapRot);
                            if (bitmapRotScaled != null) {
                                fos = new FileOutputStream(file);
                                BufferedOutputStream bos = new BufferedOutputStream(fos);
                                bitmapRotScaled.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                // Write the bytes in file
                                bos.flush();
                                bos.close();

                                imagePath = file.getAbsolutePath();
                                bitmapRotScaled.recycle();
                            }
                        }
                    }

                }
            }
            // After saving image, callback to dev with image path:
            if (cameraListener != null) {
                cameraListener.onPictureSaved(imagePath);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (cameraListener != null) {
                cameraListener.onCaptureFailed();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (cameraListener != null) {
                cameraListener.onCaptureFailed();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * <ul>Crop and scale the image from the camera.
     * </ul>
     *
     * @param srcBitmap The image of the camera capture.
     */
    private Bitmap cropAndScale(Bitmap srcBitmap) {
        Bitmap dstBitmap = null;
        if (srcBitmap != null) {

            int imgW = srcBitmap.getWidth();
            int imgH = srcBitmap.getHeight();
            int xCrop, yCrop;
            float scaleX = (float) imgW / viewWidth;
            float scaleY = (float) imgH / viewHeight;
            Logger.debug(TAG, "begin=========>scaleX=" + scaleX + "===>scaleY=" + scaleY + "==>top margin=" + topMargin);

            // The square side is the shorter image side, and xCrop is always 0.
            int finalSize = Math.min(imgW, imgH);
            Logger.debug(TAG, "cropBitmap=========>imgW=" + imgW + "===>imgH=" + imgH + "==>finalSize=" + finalSize);
            xCrop = 0;
            // The top margin is converted from view pixels to image pixels. For a 1080x1920 image
            // in a 1080x1920 view, scaleY is 1.0, so a margin of 200 gives yCrop 200. Since 200 +
            // 1080 = 1280 <= 1920, the value 200 is kept.
            yCrop = (int) (topMargin * scaleY);
            if (yCrop + finalSize > imgH) {
                yCrop = 0;
            }
            Logger.debug(TAG, "=========>xCrop=" + xCrop + "===>yCrop=" + yCrop);
            // Crop a square starting at the scaled top margin:
            Bitmap croppedBitmap = Bitmap.createBitmap(srcBitmap, xCrop, yCrop, finalSize, finalSize, null, true);
            // The source is recycled even if the crop returned null.
            srcBitmap.recycle();
            if (croppedBitmap != null) {
                // Scales the square to outputWidth x outputHeight, so unequal output values
                // stretch the image.
                dstBitmap = Bitmap.createScaledBitmap(croppedBitmap, outputWidth, outputHeight, true);
                croppedBitmap.recycle();
            }
        }
        return dstBitmap;
    }

    /**
     * <ul>Setting activity server will be able to use camera capture's events.
     * </ul>
     *
     * @param cameraListener dev which implement camera capture class to
     *                       get result of each event: capture started, save failed, finished, ...
     */
    public void setOnCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    /**
     * <ul>interface to order dev to handle the result of camera capture event.
     * </ul>
     */
    public interface CameraListener {
        void onCaptureStarted();

        void onPictureSaved(String imagePath);

        void onCaptureFailed();
    }
}
