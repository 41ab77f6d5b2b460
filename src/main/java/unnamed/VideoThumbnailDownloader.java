/*
 * Extends the image loader's base downloader with two extra sources. URIs with the video prefix
 * become a small PNG thumbnail made from the video file. Content URIs first try the media's
 * embedded picture through MediaMetadataRetriever. The two paths fall back to the base downloader
 * differently: the video path falls back only when it throws, while the content path falls back
 * whenever no picture is found.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image downloader that loads thumbnails for "video://" paths and embedded
 * pictures for content URIs.
 */
public class VideoThumbnailDownloader extends BaseImageDownloader {
    public static final String TAG = VideoThumbnailDownloader.class.getSimpleName();
    public static final String VIDEO_PREFIX = "video://";

    public VideoThumbnailDownloader(Context context) {
        super(context);
    }

    /**
     * Makes a MICRO_KIND thumbnail and re-encodes it as PNG in memory; the quality argument is
     * ignored for PNG. Returns null when no frame could be made or encoding fails.
     */
    private InputStream createVideoThumbnailStream(String path) {
        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                return new ByteArrayInputStream(bos.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        if (!StringUtils.isEmpty(imageUri)
                && imageUri.startsWith(VIDEO_PREFIX)) {
            try {
                String pathvideo = imageUri.replace(VIDEO_PREFIX, "");
                Logger.debug(TAG, "========>pathvideo="+pathvideo);
                // A null thumbnail is returned as it is; only an exception falls through to the
                // base downloader.
                return createVideoThumbnailStream(pathvideo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.getStreamFromOtherSource(imageUri, extra);
    }

    @Override
    protected InputStream getStreamFromContent(String imageUri, Object extra) throws FileNotFoundException {
        if (!StringUtils.isEmpty(imageUri)) {
            // Every non-empty content URI is first tried for an embedded picture, such as cover
            // art stored in an audio file. The retriever is released on each path before the
            // method returns or falls back.
            Uri uri = Uri.parse(imageUri);
            if(uri!=null){
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try
                {
                    mediaMetadataRetriever.setDataSource(context,uri);

                    byte[] coverBytes = mediaMetadataRetriever.getEmbeddedPicture();

                    if (coverBytes != null && coverBytes.length > 0)
                    {
                        InputStream in = new ByteArrayInputStream(coverBytes);
                        mediaMetadataRetriever.release();
                        return in;
                    }
                    mediaMetadataRetriever.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    try
                    {
                        mediaMetadataRetriever.release();
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }

        }

        // Reached when the URI is empty, when there is no embedded picture, or when reading
        // failed; the base downloader then opens the content stream itself.
        return super.getStreamFromContent(imageUri, extra);
    }
}
