/*
 * Turns a JSON array stream into Track objects with Gson, using a TypeToken so the elements come
 * out as Track rather than generic maps. A non-null stream is closed whether parsing works or not.
 * Any failure is printed and yields null.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Track parser
 */
public class TrackParser {
    public static final String TAG = TrackParser.class.getSimpleName();

    public static ArrayList<Track> parseTracks(InputStream data) {
        ArrayList<Track> result = null;

        if (data == null) {
            new Exception(TAG + " data can not null").printStackTrace();
        } else {
            try {
                Gson gson = new GsonBuilder()
                        .create();
                Type listType = new TypeToken<ArrayList<Track>>(){}.getType();
                // An empty array gives an empty list, and a JSON null gives null.
                result = gson.fromJson(new InputStreamReader(data), listType);
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if (data != null) {
                    try {
                        data.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

}
