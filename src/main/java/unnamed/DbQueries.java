/*
 * Reads quotes and theme definitions from encrypted databases. Each call opens its own
 * DatabaseHelper, runs one query, maps rows to model objects, and closes the cursor and then the
 * helper in finally. Both methods return null when the database cannot be opened, the query fails
 * or any row fails to convert, so callers must null-check the result.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.Color;

import java.util.ArrayList;

public class DbQueries implements MenuConfig {
	public static final String TAG = DbQueries.class.getSimpleName();

	public static Quotes getRandomQuote(String quotesDbPath, String password, String language) {
		DatabaseHelper dbHelper = null;
		Cursor cursor = null;
		try {
			dbHelper = new DatabaseHelper(quotesDbPath, password);
			dbHelper.open();
			// ZH, JA and HI match ignoring case.
			if (language.equalsIgnoreCase("ZH") || language.equalsIgnoreCase("JA") || language.equalsIgnoreCase("HI")) {
				// Languages without their own quotes fall back: ZH, JA and HI query EN, and UK
				// (for example "uk") queries RU. Any other code is passed through unchanged, and a
				// null language throws here and ends in the catch, returning null.
				language = "EN";
			} else if (language.equalsIgnoreCase("UK")) {
				language = "RU";
			}
			// The language is bound as a parameter, and RANDOM() with LIMIT 1 picks a single row
			// at random. When no row matches, moveToNext is false and the method returns null.
			String sql = "select * from musicquotes where musicquotes.lan=? ORDER BY RANDOM() LIMIT 1";
			cursor = dbHelper.query(sql, new String[]{language});

			if (cursor != null && cursor.moveToNext()) {
				Quotes object = new Quotes();
				object.setData(dbHelper.getString(cursor, "data"));
				object.setAuthor(dbHelper.getString(cursor, "author"));
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before the helper closes its database, and both still run after
			// the early return inside the try.
			if (cursor != null) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return null;
	}

	public static ArrayList<EqualizerState> getThemes(String path, String password) {
		DatabaseHelper dbHelper = null;
		Cursor cursor = null;
		try {
			dbHelper = new DatabaseHelper(path, password);
			dbHelper.open();
			String sql = "select * from themes";
			cursor = dbHelper.query(sql);

			// A null cursor, from an unopened database or a failed query, gives null, while a
			// table with no rows gives an empty list.
			if (cursor != null) {
				ArrayList<EqualizerState> themes = new ArrayList<>();
				while (cursor.moveToNext()) {
					EqualizerState object = new EqualizerState();
					// Integer.parseInt and each Color.parseColor (which takes forms such as
					// #RRGGBB) throw on a missing or malformed value. The outer catch turns that
					// into a null result for the whole list, not just a skipped row.
					object.setId(Integer.parseInt(dbHelper.getString(cursor, "id")));
					object.setTitle(dbHelper.getString(cursor, "name"));
					object.setMainColor(Color.parseColor(dbHelper.getString(cursor, "main_color")));
                    object.setMainColorDark(Color.parseColor(dbHelper.getString(cursor, "main_color_dark")));
					object.setAccentColor(Color.parseColor(dbHelper.getString(cursor, "main_color_accent")));
					object.setHeadlineColor(Color.parseColor(dbHelper.getString(cursor, "txt_headline_color")));
					object.setBodyColor(Color.parseColor(dbHelper.getString(cursor, "txt_body_color")));
					object.setOverlayTextColor(Color.parseColor(dbHelper.getString(cursor, "txt_overlay_color")));
					object.setHomeAllSongColor(Color.parseColor(dbHelper.getString(cursor, "home_all_song_color")));
					object.setHomeArtistColor(Color.parseColor(dbHelper.getString(cursor, "home_artist_color")));
					object.setHomeAlbumColor(Color.parseColor(dbHelper.getString(cursor, "home_album_color")));
					object.setHomeRecentColor(Color.parseColor(dbHelper.getString(cursor, "home_recent_color")));
					object.setHomePlaylistColor(Color.parseColor(dbHelper.getString(cursor, "home_playlist_color")));
					object.addHomeSleepColor(Color.parseColor(dbHelper.getString(cursor, "home_sleep_color")));
					object.addHomeEqualizerColor(Color.parseColor(dbHelper.getString(cursor, "home_equalizer_color")));
					object.addHomeThemeColor(Color.parseColor(dbHelper.getString(cursor, "home_theme_color")));
					object.addHomeShareColor(Color.parseColor(dbHelper.getString(cursor, "home_share_color")));
					object.setHomeIconColor(Color.parseColor(dbHelper.getString(cursor, "home_icon_color")));
					object.setIconColor(Color.parseColor(dbHelper.getString(cursor, "icon_color")));
					object.setGridItemColor(Color.parseColor(dbHelper.getString(cursor, "grid_item_color")));
					object.setGridIconColor(Color.parseColor(dbHelper.getString(cursor, "grid_icon_color")));
					object.setDividerColor(Color.parseColor(dbHelper.getString(cursor, "divider_color")));
					object.setOverlayColor(Color.parseColor(dbHelper.getString(cursor, "overlay_img")));
					object.setGridHeadlineColor(Color.parseColor(dbHelper.getString(cursor, "grid_txt_headline_color")));
					object.setGridBodyColor(Color.parseColor(dbHelper.getString(cursor, "grid_txt_body_color")));
					object.setHomeHeadlineColor(Color.parseColor(dbHelper.getString(cursor, "home_txt_headline_color")));
					object.setHomeBodyColor(Color.parseColor(dbHelper.getString(cursor, "home_txt_body_color")));
					object.setFloatingButtonTextColor(Color.parseColor(dbHelper.getString(cursor, "txtfb_color")));

					// A missing background, or one stored as the text null in any case, becomes an
					// empty string, so each theme's background is set either to a non-empty value
					// or to an empty string.
					final String img = dbHelper.getString(cursor, "bg");
					if (StringUtils.isEmpty(img) || img.equalsIgnoreCase("null")){
						object.setBackground("");
					}else {
						object.setBackground(img);
					}
					themes.add(object);
				}
				return themes;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return null;
	}
}
