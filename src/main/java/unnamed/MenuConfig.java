/*
 * Holds constant tables of resource ids, numeric codes, and country and language codes, grouped
 * into arrays of equal length. Interface fields are implicitly public static final, so DbQueries
 * and JsonParser, which implement this interface, can use them unqualified.
 */
package unnamed;

import com.custom.musicplayer.R;

public interface MenuConfig {
    /**
     * TAB_TITLES, TAB_TYPES, TAB_FLAGS and TAB_ICONS each hold four entries in the same order
     * (home, all songs, history, folder by their resource names). Adding a tab means adding an
     * entry to all four.
     */
    int TAB_TITLES[] = new int[]{
            R.string.title_home,
            R.string.title_all_songs,
            R.string.title_history,
            R.string.title_folder
    };
    int TAB_TYPES[] = new int[]{
            1,
            2,
            8,
            7
    };
    int TAB_FLAGS[] = new int[]{
            0,
            0,
            0,
            0
    };
    int TAB_ICONS[] = new int[]{
            R.string.icon_home,
            R.string.icon_music_lib,
            R.string.icon_history,
            R.string.icon_folder
    };
    short SORT_ORDER[] = new short[]{
            0,
            5,
            3,
            4,
            2,
            6,
            1
    };
    /**
     * COUNTRY_CODES and LANGUAGE_CODES both hold twelve entries in the same order; for instance,
     * index 3 pairs BR with pt-BR. ZH, JA, HI and UK in the language list are among the codes
     * DbQueries.getRandomQuote remaps before querying quotes.
     */
    String COUNTRY_CODES[] = new String[]{
            "US",
            "FR",
            "ES",
            "BR",
            "VN",
            "CN",
            "KR",
            "JP",
            "RU",
            "DE",
            "IN",
            "UA"
    };
    String LANGUAGE_CODES[] = new String[]{
            "EN",
            "FR",
            "ES",
            "pt-BR",
            "VI",
            "ZH",
            "KO",
            "JA",
            "RU",
            "DE",
            "HI",
            "UK"
    };
    /**
     * MENU_TEXT_IDS and MENU_LAYOUT_IDS each list four views in the order video, equalizer, theme,
     * share.
     */
    int MENU_TEXT_IDS[] = new int[]{
            R.id.tv_video,
            R.id.tv_equalizer,
            R.id.tv_theme,
            R.id.tv_share
    };
    /**
     * HOME_TEXT_IDS, HOME_COUNT_IDS, HOME_LAYOUT_IDS and ITEM_TYPES each have six entries in the
     * same order.
     */
    int HOME_TEXT_IDS[] = new int[]{
            R.id.tv_all_song,
            R.id.tv_hot,
            R.id.tv_artist,
            R.id.tv_album,
            R.id.tv_favorite,
            R.id.tv_playlist
    };
    int HOME_COUNT_IDS[] = new int[]{
            R.id.tv_number_song,
            R.id.tv_hot,
            R.id.tv_number_artist,
            R.id.tv_number_album,
            R.id.tv_number_favorite,
            R.id.tv_number_playlist
    };
    int HOME_LAYOUT_IDS[] = new int[]{
            R.id.layout_all_songs,
            R.id.layout_hot,
            R.id.layout_all_artist,
            R.id.layout_all_album,
            R.id.layout_all_favorite,
            R.id.layout_all_playlist
    };
    int MENU_LAYOUT_IDS[] = new int[]{
            R.id.layout_videos,
            R.id.layout_equalizer,
            R.id.layout_theme,
            R.id.layout_share
    };
    int ITEM_TYPES[] = new int[]{
            2,
            19,
            4,
            5,
            3,
            6
    };
    int GRID_TYPES[] = new int[]{
            18,
            11,
            13,
            14
    };

    /**
     * ICON_IDS and ICON_DRAWABLES both have nine entries, so the drawable at an index goes with
     * the icon view at the same index.
     */
    int ICON_IDS[] = new int[]{
            R.id.icon_play,
            R.id.icon_artist,
            R.id.icon_album,
            R.id.icon_recent_play,
            R.id.icon_playlist,
            R.id.icon_video,
            R.id.icon_equalizer,
            R.id.icon_theme,
            R.id.icon_share
    };
    // -1 means no drawable for the icon at that position
    int ICON_DRAWABLES[] = new int[]{
            -1,
            -1,
            -1,
            -1,
            R.drawable.ic_playlist_white_48dp,
            -1,
            R.drawable.ic_equalizer_grey_36dp,
            -1,
            -1
    };
    int HELP_IMAGES[] = new int[]{
            R.drawable.help1,
            R.drawable.help2,
            R.drawable.help6,
            R.drawable.help3,
            R.drawable.help4,
            R.drawable.help5
    };
}
