/*
 * Reads image and video entries from external storage's MediaStore through the activity's
 * ContentResolver and turns the rows into PhotoAlbum, PhotoItem and VideoAlbum models. Every
 * public query returns null when the cursor is null or empty, or when any exception occurs, and
 * returns a filled list otherwise, so callers must handle null. The two image queries run one
 * extra thumbnail lookup per row through queryThumbnailPath. Every cursor is closed in a finally
 * block, whether the query succeeds or fails.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Date;

public class MediaQuery {
    public static final String TAG = MediaQuery.class.getSimpleName();
    public MediaQuery() {
    }

    /**
     * Returns one PhotoAlbum per image bucket, newest bucket first by its latest date taken. Each
     * album gets the thumbnail path of the image id carried by its grouped row. The albums get
     * only an id, a name and a thumbnail, and their item lists stay empty.
     */
    public static ArrayList<PhotoAlbum> queryImageAlbums(Activity activity) {
        Cursor mCursor = null;
        try {
            String[] projection = new String[]{
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media._ID
            };
            // Closes the provider's WHERE parenthesis to inject a GROUP BY bucket
            String whereClause = "1) GROUP BY 1,(2";
            // MAX is an aggregate over each group, so buckets are ordered by their newest image.
            String orderBy = "MAX(datetaken) DESC";
            mCursor = activity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    whereClause,
                    null, orderBy);
            // An empty result falls through to return null rather than an empty list, the same as
            // a null cursor or an exception.
            if (mCursor != null && mCursor.getCount() > 0) {
                ArrayList listEntities = new ArrayList();
                int bucketIdColumn = mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColumn = mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int imageIdColumn = mCursor.getColumnIndex(MediaStore.Images.Media._ID);
                while (mCursor.moveToNext()) {
                    long bucketId = mCursor.getLong(bucketIdColumn);
                    String bucketName = mCursor.getString(bucketNameColumn);
                    long imageId = mCursor.getLong(imageIdColumn);
                    // Each row costs a separate thumbnail query, and a missing thumbnail leaves
                    // the path null.
                    String thumbnailPath = queryThumbnailPath(activity, imageId);
                    PhotoAlbum entity = new PhotoAlbum(bucketId, bucketName);
                    entity.setThumbnailPath(thumbnailPath);
                    listEntities.add(entity);
                }
                return listEntities;
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable column, is printed, and the method returns null
            // after the cursor is closed.
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return null;
    }

    /**
     * Lists every image in one bucket, newest first by date taken, as PhotoItems with an id, a
     * file path and a thumbnail path. Their title and date stay unset.
     */
    public static ArrayList<PhotoItem> queryImagesInBucket(Activity activity, long bucketId) {
        Cursor mCursor = null;
        try {
            // No selection arguments are used.
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN
            };
            // The bucket id is a long, so the concatenated clause holds only digits and an
            // optional minus sign, as in bucket_id=-123.
            String whereClause = "bucket_id=" + bucketId;
            String orderBy = "datetaken DESC";
            mCursor = activity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    whereClause,
                    null, orderBy);
            if (mCursor != null && mCursor.getCount() > 0) {
                ArrayList listEntities = new ArrayList();
                int imageIdColumn = mCursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataColumn = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (mCursor.moveToNext()) {
                    long imageId = mCursor.getLong(imageIdColumn);
                    String path = mCursor.getString(dataColumn);
                    String thumbnailPath = queryThumbnailPath(activity, imageId);
                    PhotoItem entity = new PhotoItem(imageId, path);
                    entity.setThumbnailPath(thumbnailPath);
                    listEntities.add(entity);
                }
                return listEntities;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return null;
    }

    /**
     * Looks up the MINI_KIND thumbnail row for one image id and returns its file path from the
     * first row. Returns null when no thumbnail exists or the lookup fails. The cursor is closed
     * in every case.
     */
    private static String queryThumbnailPath(Activity activity, long imageId) {
        Cursor thumbnailCursor = null;
        try {
            thumbnailCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
                    activity.getContentResolver(),
                    imageId,
                    MediaStore.Images.Thumbnails.MINI_KIND,
                    null);
            if (thumbnailCursor != null && thumbnailCursor.getCount() > 0) {
                thumbnailCursor.moveToFirst();
                return thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (thumbnailCursor != null) {
                thumbnailCursor.close();
            }
        }
        return null;
    }

    /**
     * Returns one VideoAlbum per video bucket, newest first, and skips buckets whose display name
     * is empty. The albums carry only an id and a name, and their item lists start empty.
     */
    public static ArrayList<VideoAlbum> queryVideoAlbums(Activity activity) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    MediaStore.Video.VideoColumns.BUCKET_ID,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DATE_TAKEN,
                    MediaStore.Video.VideoColumns._ID
            };
            // Closes the provider's WHERE parenthesis to inject a GROUP BY bucket
            String whereClause = "1) GROUP BY 1,(2";
            String orderBy = "MAX(datetaken) DESC";
            cursor = activity.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    whereClause,
                    null, orderBy);
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList mAlbums = new ArrayList();
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    long album_id = cursor.getLong(bucketIdColumn);
                    String album_name = cursor.getString(bucketNameColumn);
                    if (!StringUtils.isEmpty(album_name)) {
                        mAlbums.add(new VideoAlbum(album_id, album_name));
                    }
                }
                Logger.debug(TAG, "==============>listVideoAlbum="+mAlbums.size());
                return mAlbums;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Lists every external video, in the provider's default order, as a PhotoItem carrying its id,
     * bucket, display name, duration, path and modification date.
     */
    public static ArrayList<PhotoItem> queryVideos(Activity activity) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.BUCKET_ID,
                    MediaStore.Video.VideoColumns.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.TITLE,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED
            };
            cursor = activity.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList mListImageObjects = new ArrayList();
                int videoIdColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
                int displayNameColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                int titleColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
                int durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                int dataColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                int dateModifiedColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);
                while (cursor.moveToNext()) {
                    long vid = cursor.getLong(videoIdColumn);
                    long bucketId = cursor.getLong(bucketIdColumn);
                    String displayName = cursor.getString(displayNameColumn);
                    String title = cursor.getString(titleColumn);
                    long duration = cursor.getLong(durationColumn);
                    String path = cursor.getString(dataColumn);
                    long dateModified = cursor.getLong(dateModifiedColumn);
                    // DATE_MODIFIED is in seconds while Date takes milliseconds, so 1,500,000,000
                    // becomes 1,500,000,000,000.
                    Date date = new Date(dateModified * 1000L);
                    // Rows without a file path are skipped.
                    if (!StringUtils.isEmpty(path)) {
                        // When the display name is empty, title is set to that empty value and the
                        // next check drops the row. Otherwise the row is kept when the title
                        // column is non-empty. The item's title is the display name, not the title
                        // column.
                        if (StringUtils.isEmpty(displayName)) {
                            title = displayName;
                        }
                        if (!StringUtils.isEmpty(title)) {
                            PhotoItem item = new PhotoItem(vid, displayName, bucketId, path, duration, date);
                            mListImageObjects.add(item);
                        }
                    }
                }
                Logger.debug(TAG, "==============>mListImageObjects="+mListImageObjects.size());
                return mListImageObjects;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
