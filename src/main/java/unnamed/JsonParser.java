/*
 * Turns JSON array text into lists of playlists, tracks or photo items with Gson, then tidies each
 * element: it fills missing track-id lists, parses creation timestamps into dates and drops photo
 * entries whose file is gone. Each method returns null for null input or when parsing or any
 * per-item step throws, and otherwise returns the list Gson produced.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class JsonParser implements MenuConfig{
    public static final String TAG = JsonParser.class.getSimpleName();

    public static ArrayList<Playlist> parsePlaylists(String jsonStr) {
        if (jsonStr != null) {
            try {
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Playlist objects rather than untyped maps.
                Type type = new TypeToken<ArrayList<Playlist>>() {
                }.getType();
                final ArrayList<Playlist> list = gson.fromJson(jsonStr, type);
                // Gson can return null, for example for empty input, so the list is checked before
                // the loop and a null list is returned as is.
                if (list != null && list.size() > 0) {
                    for (Playlist item : list) {
                        // A playlist whose JSON lacks track ids gets an empty list, so getTrackIds
                        // returns a list rather than null for every parsed playlist.
                        if (item.getTrackIds() == null) {
                            item.setTrackIds(new ArrayList<Long>());
                        }
                    }
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for null input or on any exception. If DateHelper.parse throws for one
     * track, the catch returns null for the whole list.
     */
    public static ArrayList<Track> parseSongs(String jsonStr) {
        if (jsonStr != null) {
            try {
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                Type type = new TypeToken<ArrayList<Track>>() {
                }.getType();
                final ArrayList<Track> list = gson.fromJson(jsonStr, type);
                if (list != null && list.size() > 0) {
                    for (Track item : list) {
                        if (!StringUtils.isEmpty(item.getCreatedAt())) {
                            item.setDate(DateHelper.parse(item.getCreatedAt(), "yyyy/MM/dd HH:mm:ss"));
                        }
                    }
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static ArrayList<PhotoItem> parseFiles(String jsonStr) {
        if (jsonStr != null) {
            try {
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                Type type = new TypeToken<ArrayList<PhotoItem>>() {
                }.getType();
                final ArrayList<PhotoItem> list = gson.fromJson(jsonStr, type);
                if (list != null && list.size() > 0) {
                    // An explicit Iterator lets entries be removed during the loop; removing
                    // through the list itself inside a for-each would throw
                    // ConcurrentModificationException.
                    for (Iterator<PhotoItem> iterator = list.iterator(); iterator
                            .hasNext(); ) {
                        PhotoItem item = iterator.next();
                        // A null path makes the File constructor throw, which the catch turns into
                        // a null result for the whole list.
                        final File file = new File(item.getPath());
                        if (file.exists() && file.isFile()) {
                            if (!StringUtils.isEmpty(item.getCreatedAt())) {
                                item.setDate(DateHelper.parse(item.getCreatedAt(), "yyyy/MM/dd HH:mm:ss"));
                            }
                        } else {
                            iterator.remove();
                        }
                    }
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
