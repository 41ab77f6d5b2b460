/*
 * Describes one audio track: either a device file, or an online track that Gson builds from
 * SoundCloud JSON. Device tracks use the path and getContentUri, while online tracks resolve a
 * stream address through SoundCloudClient in getSource when a network is up. When the artist or
 * artwork is empty, the getters fill it from the owner and cache it in the field.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Track model
 */
public class Track extends NamedEntity {
    @SerializedName("duration")
    private long duration;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("artist")
    private String artist;
    @SerializedName("path")
    private String path;
    private transient Date date;
    private transient boolean favorite;
    /**
     * Gson reads either art_work or artwork_url into this field, and writes it as art_work.
     */
    @SerializedName(alternate = "artwork_url", value = "art_work")
    private String artworkUrl;
    @SerializedName("isOnline")
    private boolean online;
    @SerializedName("permalink_url")
    private String permalinkUrl;

    @SerializedName("user")
    private TrackUser owner;
    @SerializedName("loading_fail")
    private boolean loadFailed;

    /**
     * The MediaStore artist and album ids of a device track.
     */
    private transient long artistId;
    private transient long albumId;

    public Track(long trackId, String title, Date date, long duration, String artist, String path) {
        super(trackId, title);
        this.date = date;
        this.duration = duration;
        this.artist = artist;
        this.path = path;

        // createdAt is set only when a date is given, in the same format setCreatedAt parses, so
        // the two round-trip.
        if (date != null) {
            createdAt = DateHelper.format(this.date, "yyyy/MM/dd HH:mm:ss");
        }
    }

    public Track() {
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The first call with an empty artist and an owner copies the username into the field, so
     * later calls return it even if the owner changes.
     */
    public String getArtist() {
        if (StringUtils.isEmpty(artist) && owner != null) {
            artist = owner.getUsername();
        }

        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public Uri getContentUri() {
        return ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getId());
    }

    /**
     * Goes through the constructor, so createdAt is first built from date, then overwritten by
     * setCreatedAt, which parses date again from the text. artistId, albumId and owner are not
     * carried over. Instead, the owner's username replaces the artist even when one is set, and
     * the owner's avatar fills an empty artwork URL.
     */
    public Track copy() {
        Track track = new Track(getId(), getName(), date, duration, artist, path);
        track.setLoadFailed(loadFailed);
        track.setFavorite(isFavorite());
        track.setCreatedAt(createdAt);
        track.setArtworkUrl(artworkUrl);
        track.setOnline(online);
        track.setPermalinkUrl(permalinkUrl);

        if (owner != null) {
            track.setArtist(owner.getUsername());
            if (StringUtils.isEmpty(artworkUrl)) {
                track.setArtworkUrl(owner.getAvatarUrl());
            }
        }

        return track;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getArtworkUrl() {
        if (StringUtils.isEmpty(artworkUrl) && owner != null) {
            artworkUrl = owner.getAvatarUrl();
        }

        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public String getSource(Context context) {
        // Device tracks always use the path. Online tracks fall back to the path when offline, and
        // getStreamUrl may return null.
        if (!online) return path;
        if (Network.isConnected(context)) {
            return SoundCloudClient.getStreamUrl(getId());
        } else {
            return path;
        }
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Non-empty text replaces date by parsing it; null or empty text leaves date as it was.
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
        if (!StringUtils.isEmpty(createdAt)) {
            this.date = DateHelper.parse(this.createdAt, "yyyy/MM/dd HH:mm:ss");
        }
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getPermalinkUrl() {
        return permalinkUrl;
    }

    public void setPermalinkUrl(String permalinkUrl) {
        this.permalinkUrl = permalinkUrl;
    }

}
