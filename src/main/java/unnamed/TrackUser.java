/*
 * Holds the owner fields that Gson fills from a track's user object; Track reads them to fill an
 * empty artist or artwork URL.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class TrackUser {
    @SerializedName("username")
    private String username;
    @SerializedName("avatar_url")
    private String avatarUrl;

    public String getUsername() {
        return username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
