/*
 * Talks to the SoundCloud HTTP API. searchTracks builds a tracks.json query and hands the response
 * stream to TrackParser. getStreamUrl turns a track id into a playable address: it first asks
 * resolveRedirect for the Location of the stream request. When none comes back, it fetches the
 * same URL's body and reads http_mp3_128_url from its JSON.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * SoundCloud client for track search and stream URLs.
 */
public class SoundCloudClient implements MenuConfig {
    public static final String TAG = SoundCloudClient.class.getSimpleName();

    /**
     * The API's base address. The system property "musicapi.base" points it at another server.
     */
    private static String getBaseUrl() {
        return System.getProperty("musicapi.base", "http://api.soundcloud.com");
    }

    public static ArrayList<Track> searchTracks(String keyword, int offset, int limit) {
        // Offset and limit go in as given, so offset 40 with limit 20 adds &offset=40&limit=20 and
        // asks for the third page of twenty.
        String url = getBaseUrl() + "/tracks.json"
                + String.format("?client_id=%1$s", "YOUR_SOUNDCLOUD_CLIENT_ID")
                + String.format("&q=%1$s", StringUtils.urlEncode(keyword))
                + String.format("&offset=%1$s&limit=%2$s", String.valueOf(offset), String.valueOf(limit));
        Logger.debug(TAG, "==============>getListTrackObjectsByQuery=" + url);
        InputStream data = HttpUtils.getStream(url);
        // Returns null when no stream came back, and TrackParser also gives null when parsing
        // fails.
        return data != null ? TrackParser.parseTracks(data) : null;
    }

    public static String getStreamUrl(long id){
        String url = String.format(getBaseUrl() + "/tracks/%1$s/stream?client_id=%2$s",
                String.valueOf(id), "YOUR_SOUNDCLOUD_CLIENT_ID");
        String redirectUrl = resolveRedirect(url);
        // falls back to the stream URL itself when the JSON cannot be read
        String result = url;
        if(!StringUtils.isEmpty(redirectUrl)){
            result = redirectUrl;
        } else {
            // Reached on a 200, any non-redirect status or a connection error in resolveRedirect;
            // the same URL is requested again, this time to read its body.
            String data = HttpUtils.getContent(url);
            if(!StringUtils.isEmpty(data)){
                try {
                    JSONObject jObj = new JSONObject(data);
                    result = jObj.getString("http_mp3_128_url");
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                // An empty body means there is no usable source, so null is returned rather than
                // the stream URL.
                result = null;
            }
        }

        return result;
    }

    /**
     * Returns the Location header for 301, 302 and 303 responses. It returns null for an empty
     * address, any other status, or a malformed URL or I/O failure.
     */
    public static String resolveRedirect(String address){
        in:{
            if(StringUtils.isEmpty(address)){
                return null;
            }

            try {
                URL url = new URL(address);
                HttpURLConnection con= (HttpURLConnection)url.openConnection();
                // Redirects are not followed, so the 3xx status and its Location header stay
                // visible here.
                con.setInstanceFollowRedirects(false);
                // Only the read is bounded at 5000 ms; no connect timeout is set here.
                con.setReadTimeout(5000);
                switch (con.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        // break in leaves the labelled block and falls through to the final return
                        // null.
                        break in;
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        return con.getHeaderField("Location");
                    default:
                        break in;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;

    }

}
