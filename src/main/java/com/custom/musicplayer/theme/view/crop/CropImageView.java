/*
 * Holds one working bitmap that startLoad fills, rotateImage replaces with a turned copy and
 * startCrop reads. The crop ratio, format and max size are fields set beforehand and read on the
 * worker thread during a save. Loading decodes twice, bounds first, then pixels with a sample
 * size; saving cuts the centred ratio area, scales it down and compresses it to the target Uri.
 */
package com.custom.musicplayer.theme.view.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.BitmapUtil;
import unnamed.CropLoadListener;
import unnamed.CropSaveListener;
import unnamed.TaskExecutor;

/**
 * Shows a picture loaded from a Uri and saves its largest centred part of the chosen ratio,
 * scaled down to the output max size. Loading and saving run off the UI thread; the listeners
 * are called back on the UI thread.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        RATIO_16_9(16, 9), RATIO_9_16(9, 16), RATIO_4_3(4, 3), RATIO_3_4(3, 4), SQUARE(1, 1);

        final int ratioW, ratioH;

        CropMode(int ratioW, int ratioH) {
            this.ratioW = ratioW;
            this.ratioH = ratioH;
        }
    }

    /**
     * Only a quarter turn is offered; rotateImage uses it as the clockwise angle.
     */
    public enum RotateDegrees {
        ROTATE_90D(90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private CropMode cropMode = CropMode.SQUARE;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    // 0 means no limit
    private int outputMaxWidth, outputMaxHeight;
    /**
     * Null until a load succeeds; while it is null, rotateImage does nothing and startCrop reports
     * a save error.
     */
    private Bitmap bitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
    }

    /**
     * Both limits must be positive to apply; if either is 0 or less, decoding and cropping keep
     * full size.
     */
    public void setOutputMaxSize(int maxWidth, int maxHeight) {
        outputMaxWidth = maxWidth;
        outputMaxHeight = maxHeight;
    }

    public void startLoad(final Uri sourceUri, final CropLoadListener listener) {
        final ContentResolver resolver = getContext().getContentResolver();
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = decode(resolver, sourceUri);
                TaskExecutor.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            listener.onLoadError();
                        } else {
                            bitmap = loaded;
                            setImageBitmap(loaded);
                            listener.onLoadSuccess();
                        }
                    }
                });
            }
        });
    }

    /** Turns the picture clockwise; the view shows the turn as an animation of the given length. */
    public void rotateImage(RotateDegrees degrees, int durationMillis) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        // Makes a new, filtered bitmap; a quarter turn swaps its sides, so 400x300 becomes
        // 300x400.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setImageBitmap(bitmap);
        // The view starts turned back by the same angle and animates to 0, so the old picture
        // appears to turn into place.
        setRotation(-degrees.degrees);
        animate().rotation(0).setDuration(durationMillis);
    }

    /** Crops the shown picture and writes it to saveUri. cropCallback is not used. */
    public void startCrop(final Uri saveUri, Object cropCallback, final CropSaveListener listener) {
        // The reference is taken now, so a later load or rotate does not change what this save
        // crops.
        final Bitmap source = bitmap;
        final ContentResolver resolver = getContext().getContentResolver();
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean saved = source != null && save(resolver, source, saveUri);
                TaskExecutor.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            listener.onSaveSuccess(saveUri);
                        } else {
                            listener.onSaveError();
                        }
                    }
                });
            }
        });
    }

    /** Decodes the picture, halving its size while it stays at least the output max size. */
    private Bitmap decode(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass returns no pixels; an unreadable or non-image source leaves the size
        // non-positive and null follows.
        decode(resolver, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        if (outputMaxWidth > 0 && outputMaxHeight > 0) {
            BitmapUtil.applySampleSize(options, outputMaxWidth, outputMaxHeight);
        }
        return decode(resolver, uri, options);
    }

    /**
     * Opens a new stream for each pass, since each decode consumes its stream; any exception gives
     * null.
     */
    private Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) {
        try {
            InputStream in = resolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap crop(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        // Takes full width and derives the height; if too tall, takes full height instead.
        // Example: 1000x800 at 16:9 gives 1000x562; at 3:4 gives 1000x1333, too tall, so 600x800,
        // centred with left edge (1000-600)/2 = 200.
        int cropWidth = width, cropHeight = width * cropMode.ratioH / cropMode.ratioW;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * cropMode.ratioW / cropMode.ratioH;
        }
        float scale = 1f;
        if (outputMaxWidth > 0 && outputMaxHeight > 0) {
            // Capped at 1, so a small crop is never enlarged. Example: 600x800 with max 300x300
            // gives min(0.5, 0.375) = 0.375, output 225x300.
            scale = Math.min(1f, Math.min((float) outputMaxWidth / cropWidth, (float) outputMaxHeight / cropHeight));
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight, matrix, true);
    }

    private boolean save(ContentResolver resolver, Bitmap source, Uri uri) {
        try {
            Bitmap cropped = crop(source);
            // A file: Uri is written directly, as openInputStream reads one.
            OutputStream out = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                    ? new FileOutputStream(uri.getPath()) : resolver.openOutputStream(uri);
            try {
                // Quality 90 applies to lossy formats such as JPEG; PNG is lossless and ignores
                // it.
                return cropped.compress(compressFormat, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
