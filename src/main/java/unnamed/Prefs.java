/*
 * Stores every setting as a string in one private SharedPreferences file named music_prefs, and
 * each typed getter parses it back. Values are written with String.valueOf and read with
 * Boolean.parseBoolean, Integer.parseInt, Short.parseShort or Long.parseLong. A getter and its
 * setter therefore have to agree on both the key and the type. saveState copies a theme's colours
 * from an EqualizerState into the colour keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preference.
 */
public class Prefs {
    public static final String TAG = Prefs.class.getSimpleName();

    private static final String NAME = "name";

    /**
     * Opens the file on each call. commit writes synchronously before returning, so a getString
     * right after sees the new value.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("music_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * defValue is returned only when the key is absent; a stored empty string comes back as is.
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences("music_prefs", Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static boolean hasOpenedMain(Context context) {
        // parseBoolean is true only for the text "true", ignoring case, so any other stored text
        // reads as false.
        return Boolean.parseBoolean(getString(context, "first_time", "false"));
    }

    public static void setOpenedMain(Context context, boolean openedMain) {
        putString(context, "first_time", String.valueOf(openedMain));
    }

    public static boolean isHelpShown(Context context) {
        return Boolean.parseBoolean(getString(context, "help", "false"));

    }

    public static void setHelpShown(Context context, boolean helpShow) {
        putString(context, "help", String.valueOf(helpShow));
    }

    public static void setOnline(Context context, boolean online) {
        putString(context, "online", String.valueOf(online));
    }

    public static boolean isOnline(Context context) {
        return Boolean.parseBoolean(getString(context, "online", "false"));
    }

    public static int getMainColor(Context context) {
        // Colours are stored as signed decimal text: 0xFFF16364 is written as -957596, which
        // parseInt reads back unchanged. Stored text that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(getString(context, "color_main", "0"));
    }

    public static void setMainColor(Context context, int color) {
        putString(context, "color_main", String.valueOf(color));
    }

    public static int getSleepTime(Context context) {
        // Returns 30 until setSleepTime stores another value.
        return Integer.parseInt(getString(context, "sleep_time", "30"));
    }

    public static void setSleepTime(Context context, int time) {
        putString(context, "sleep_time", String.valueOf(time));
    }

    public static int getMainDarkColor(Context context) {
        return Integer.parseInt(getString(context, "color_main_dark", "0"));
    }

    public static void setMainDarkColor(Context context, int color) {
        putString(context, "color_main_dark", String.valueOf(color));
    }

    public static int getTextColor(Context context) {
        return Integer.parseInt(getString(context, "text_color", "0"));
    }

    public static void setTextColor(Context context, int color) {
        putString(context, "text_color", String.valueOf(color));
    }

    public static int getBodyColor(Context context) {
        return Integer.parseInt(getString(context, "body_color", "0"));
    }

    public static void setBodyColor(Context context, int color) {
        putString(context, "body_color", String.valueOf(color));
    }

    public static void setHomeColor(Context context, int color) {
        putString(context, "home_color", String.valueOf(color));
    }

    public static int getIconColor(Context context) {
        return Integer.parseInt(getString(context, "icon_color", "0"));
    }

    public static void setIconColor(Context context, int color) {
        putString(context, "icon_color", String.valueOf(color));
    }

    public static void setIconHomeColor(Context context, int color) {
        putString(context, "icon_home_color", String.valueOf(color));
    }

    public static int getAccentColor(Context context) {
        return Integer.parseInt(getString(context, "color_accent", "0"));
    }

    public static void setAccentColor(Context context, int color) {
        putString(context, "color_accent", String.valueOf(color));
    }

    public static short getBassBoost(Context context) {
        // The key is spelled bassbootst, and any reader must use that exact key. Text outside the
        // short range, such as 40000, throws NumberFormatException.
        return Short.parseShort(getString(context, "bassbootst", "0"));
    }

    public static void setBassBoost(Context context, short bassBoost) {
        putString(context, "bassbootst", String.valueOf(bassBoost));
    }

    public static short getVirtualizer(Context context) {
        return Short.parseShort(getString(context, "virtualizer", "0"));
    }

    public static void setVirtualizer(Context context, short virtualizer) {
        putString(context, "virtualizer", String.valueOf(virtualizer));
    }

    public static short getReverb(Context context) {
        // Stored under the key revert; the default String.valueOf(0) is the same "0" the other
        // getters use.
        return Short.parseShort(getString(context, "revert", String.valueOf(0)));
    }

    public static void setReverb(Context context, short reverb) {
        putString(context, "revert", String.valueOf(reverb));
    }

    public static boolean isEqualizerEnabled(Context context) {
        return Boolean.parseBoolean(getString(context, "equalizer", "false"));
    }

    public static void setEqualizerEnabled(Context context, boolean equalizer) {
        putString(context, "equalizer", String.valueOf(equalizer));
    }

    public static String getEqualizerPreset(Context context) {
        // Kept as the caller's text, with "0" when nothing has been saved.
        return getString(context, "equalizer_preset", "0");
    }

    public static void setEqualizerPreset(Context context, String position) {
        putString(context, "equalizer_preset", position);
    }

    public static String getBackground(Context context) {
        // Returns this asset path until setBackground or saveState stores another.
        return getString(context, "themes", "assets://themes/7/bg1.jpg");
    }

    public static void setBackground(Context context, String background) {
        putString(context, "themes", background);
    }

    public static String getEqualizerParams(Context context) {
        // Returns an empty string when unset, so callers must treat "" as no saved parameters.
        return getString(context, "equalizer_param", "");
    }

    public static void setEqualizerParams(Context context, String data) {
        putString(context, "equalizer_param", data);
    }

    public static void setRepeatMode(Context context, int repeatMode) {
        putString(context, "repeat", String.valueOf(repeatMode));
    }

    public static int getRepeatMode(Context context) {
        return Integer.parseInt(getString(context, "repeat", "0"));
    }

    public static void setShuffle(Context context, boolean shuffle) {
        putString(context, "shuffle", String.valueOf(shuffle));
    }

    public static boolean isShuffle(Context context) {
        // Unlike the other flags, shuffle reads as true until it is first set to false.
        return Boolean.parseBoolean(getString(context, "shuffle", "true"));
    }

    public static void setShuffleVideo(Context context, boolean shuffle) {
        putString(context, "shuffle_video", String.valueOf(shuffle));
    }

    public static boolean isShuffleVideo(Context context) {
        return Boolean.parseBoolean(getString(context, "shuffle_video", "false"));
    }

    public static void setRepeatVideo(Context context, boolean repeat) {
        putString(context, "repeat_video", String.valueOf(repeat));
    }

    public static boolean isRepeatVideo(Context context) {
        return Boolean.parseBoolean(getString(context, "repeat_video", "false"));
    }

    public static void setColorTheme(Context context, int id) {
        putString(context, "color_theme", String.valueOf(id));
    }

    public static int getColorTheme(Context context) {
        // Returns 7 when no theme has been saved.
        return Integer.parseInt(getString(context, "color_theme", "7"));
    }

    public static void setLanguage(Context context, String language) {
        putString(context, "lan", language);
    }

    public static String getLanguage(Context context) {
        return getString(context, "lan", "");
    }


    public static void setTrackId(Context context, long trackId) {
        putString(context, "track_id", String.valueOf(trackId));
    }

    public static long getTrackId(Context context) {
        // Long.parseLong keeps the full 64-bit id that setTrackId wrote, and returns 0 when unset.
        return Long.parseLong(getString(context, "track_id", "0"));

    }

    public static void setArrange(Context context, int arrange) {
        putString(context, "arrange", String.valueOf(arrange));
    }

    public static int getArrange(Context context) {
        return Integer.parseInt(getString(context, "arrange", "0"));
    }

    public static void setName(Context context, String name) {
        putString(context, NAME, name);
    }

    public static String getName(Context context) {
        return getString(context, NAME, "");
    }


    public static void setFbId(Context context, String facebookID) {
        putString(context, "fb_id", facebookID);
    }

    public static String getFbId(Context context) {
        return getString(context, "fb_id", "");
    }

    public static void setEmail(Context context, String email) {
        putString(context, "email", email);
    }

    public static void setRateApp(Context context, boolean rate) {
        putString(context, "rateapp", String.valueOf(rate));
    }

    public static boolean isRateApp(Context context) {
        return Boolean.parseBoolean(getString(context, "rateapp", "false"));
    }

    public static int getInterstitialCount(Context context) {
        // The key is spelled intertestialCount, and the setter below uses the same spelling.
        return Integer.parseInt(getString(context, "intertestialCount", "0"));
    }

    public static void setInterstitialCount(Context context, int count) {
        putString(context, "intertestialCount", String.valueOf(count));
    }

    public static String getKeyword(Context context) {
        // Returns "edm" until setKeyword stores another keyword.
        return getString(context, "keyword", "edm");
    }

    public static void setKeyword(Context context, String keyword) {
        putString(context, "keyword", keyword);
    }

    /**
     * Does nothing for a null state. Each setter commits on its own, so the colours are separate
     * writes rather than one. The headline colour goes to text_color through setTextColor.
     */
    public static void saveState(Context context, EqualizerState state, boolean saveBackground){
        if (state != null) {
            setMainColor(context, state.getMainColor());
            setMainDarkColor(context, state.getMainColorDark());
            setAccentColor(context, state.getAccentColor());
            setBodyColor(context, state.getBodyColor());
            setTextColor(context, state.getHeadlineColor());
            setIconColor(context, state.getIconColor());
            // The home screen icons have their own colour, separate from the icon colour above.
            setIconHomeColor(context, state.getHomeIconColor());
            // Always stores 0 in home_color, whatever the theme holds.
            setHomeColor(context, 0);
            if(saveBackground){
                // A null background removes the key, so getBackground then returns its default.
                setBackground(context, state.getBackground());
            }
        }
    }
}
