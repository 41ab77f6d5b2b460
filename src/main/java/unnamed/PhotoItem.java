/*
 * The two-argument constructor builds image entries with only an id and a path. The six-argument
 * one builds video entries and derives the createdAt text from the date.
 */
package unnamed;

import android.content.Context;

import com.custom.musicplayer.R;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Shared model for images and videos. Gson writes only id, path, created_at, duration and title.
 * Selection, thumbnail, bucket, date and the favorite flag are transient.
 */
public class PhotoItem {

    /**
     * Serialized as "id", so JSON written by Gson stores the media id under that key.
     */
    @SerializedName("id")
    private long mediaId;
    @SerializedName("path")
    private String path;
    private transient boolean selected;
    private transient String thumbnailPath;
    @SerializedName("created_at")
    private String createdAt;
    private transient long bucketId;
    @SerializedName("duration")
    private long duration;
    @SerializedName("title")
    private String title;
    private transient Date date;
    private transient boolean favorite;

    public PhotoItem() {

    }

    public PhotoItem(long mediaId, String path) {
        this.mediaId = mediaId;
        this.path = path;
    }

    /**
     * createdAt is formatted from date once, as year/month/day hour:minute:second, and stays null
     * when date is null.
     */
    public PhotoItem(long vid, String title, long bucketId, String path, long duration, Date date) {
        this.mediaId = vid;
        this.title = title;
        this.bucketId = bucketId;
        this.path = path;
        this.duration = duration;
        this.date = date;
        if (this.date != null) {
            this.createdAt = DateHelper.format(this.date, "yyyy/MM/dd HH:mm:ss");
        }

    }

    public long getMediaId() {
        return this.mediaId;
    }

    public String getPath() {
        return this.path;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public long getBucketId() {
        return this.bucketId;
    }

    public long getDuration() {
        return this.duration;
    }

    public Date getDate() {
        return this.date;
    }

    /**
     * Only date changes; createdAt keeps the text the constructor computed.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Returns the stored title, or the untitled resource string when the title is empty.
     */
    public String getDisplayTitle(Context context) {
        return StringUtils.isEmpty(this.title) ? context.getString(R.string.title_untitle) : this.title;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * The copy keeps favorite but drops selected and thumbnailPath, and createdAt is rebuilt from
     * date.
     */
    public PhotoItem copy() {
        // Building the copy through the six-argument constructor recomputes createdAt from date. A
        // copy of an item whose date is null therefore has a null createdAt, even if the source
        // had one.
        PhotoItem item = new PhotoItem(this.mediaId, this.title, this.bucketId, this.path, this.duration, this.date);
        item.setFavorite(this.favorite);
        return item;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }
}
