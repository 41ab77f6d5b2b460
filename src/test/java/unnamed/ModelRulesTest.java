/*
 * Robolectric tests of the app's model classes against real SQLite and data files. They cover
 * theme rows read through DbQueries.getThemes and saved through Prefs, quotes chosen by language,
 * and the JSON round trip of tracks and playlists through MusicLibrary. The theme tests build
 * their own database with themesDb and fill every colour column from colour(), so each getter can
 * be matched to its column. The MusicLibrary singleton is released after each test so that what
 * one test loads does not reach the next.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.custom.musicplayer.Device;
import com.custom.musicplayer.MusicAppTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the model classes hold, through their own code. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
	/**
	 * These are the colour columns of the themes table, in column order. A name's position here
	 * fixes its test colour in colour().
	 */
	private static final String[] COLOURS = {"main_color", "main_color_dark", "main_color_accent", "txt_headline_color",
			"txt_body_color", "txt_overlay_color", "home_all_song_color", "home_artist_color", "home_album_color",
			"home_recent_color", "home_playlist_color", "home_sleep_color", "home_equalizer_color", "home_theme_color",
			"home_share_color", "home_icon_color", "icon_color", "grid_item_color", "grid_icon_color", "divider_color",
			"overlay_img", "grid_txt_headline_color", "grid_txt_body_color", "home_txt_headline_color",
			"home_txt_body_color", "txtfb_color"};

	@After
	public void release() {
		MusicLibrary.getInstance().release();
	}

	/** A distinct colour for each column, so a value read from the wrong column shows. */
	private static int colour(String column) {
		// Index plus one keeps the first column off zero. For example, main_color (index 0) gives
		// 0xFF000000 | 0x030507 = 0xFF030507, and main_color_dark gives 0xFF060A0E. Even the 26th
		// column gives only 0x4E82B6, so alpha stays FF and all 26 values differ.
		return 0xFF000000 | (Arrays.asList(COLOURS).indexOf(column) + 1) * 0x030507;
	}

	/** A plain database file with a themes table holding the given rows (id, name, bg, [bad column]). */
	private static String themesDb(String[]... rows) {
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getDatabasePath("themes.db");
		// getDatabasePath names a file in the databases folder, which may not exist yet.
		file.getParentFile().mkdirs();
		try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
			db.execSQL("create table themes (id, name, bg, " + String.join(", ", COLOURS) + ")");
			for (String[] row : rows) {
				ContentValues values = new ContentValues();
				values.put("id", row[0]);
				values.put("name", row[1]);
				values.put("bg", row[2]);
				for (String column : COLOURS) {
					// Colours go in as text of eight hex digits with alpha first, e.g. #FF030507.
					values.put(column, String.format("#%08X", colour(column)));
				}
				if (row.length > 3) {
					// The optional fourth field names a column whose value is replaced with
					// #12345, which has only five hex digits.
					values.put(row[3], "#12345");
				}
				db.insert("themes", null, values);
			}
		}
		return file.getPath();
	}

	@Test
	public void themeRowsBecomeTheColoursTheScreensRead() {
		ArrayList<EqualizerState> themes = DbQueries.getThemes(themesDb(
				new String[]{"3", "Ocean", "assets://themes/3/bg1.jpg"}, new String[]{"4", "Plain", "null"}), "password");
		EqualizerState theme = themes.get(0);
		assertEquals(3, theme.getId());
		assertEquals("Ocean", theme.getTitle());
		assertEquals("assets://themes/3/bg1.jpg", theme.getBackground());
		assertEquals("", themes.get(1).getBackground());
		// Each pair holds the column's colour and the getter's result. The failure message gives
		// the pair's index in this order.
		int[][] read = {{colour("main_color"), theme.getMainColor()}, {colour("main_color_dark"), theme.getMainColorDark()},
				{colour("main_color_accent"), theme.getAccentColor()}, {colour("txt_headline_color"), theme.getHeadlineColor()},
				{colour("txt_body_color"), theme.getBodyColor()}, {colour("txt_overlay_color"), theme.getOverlayTextColor()},
				{colour("home_icon_color"), theme.getHomeIconColor()}, {colour("icon_color"), theme.getIconColor()},
				{colour("grid_item_color"), theme.getGridItemColor()}, {colour("divider_color"), theme.getDividerColor()},
				{colour("overlay_img"), theme.getOverlayColor()}, {colour("grid_txt_headline_color"), theme.getGridHeadlineColor()},
				{colour("grid_txt_body_color"), theme.getGridBodyColor()}, {colour("home_txt_headline_color"), theme.getHomeHeadlineColor()},
				{colour("home_txt_body_color"), theme.getHomeBodyColor()}, {colour("txtfb_color"), theme.getFloatingButtonTextColor()}};
		for (int i = 0; i < read.length; i++) {
			assertEquals("reader " + i, read[i][0], read[i][1]);
		}
		// the six home tiles (all songs and hot share a colour) and the four menu tiles, in screen order
		assertEquals(Arrays.asList(colour("home_all_song_color"), colour("home_all_song_color"), colour("home_artist_color"),
				colour("home_album_color"), colour("home_recent_color"), colour("home_playlist_color")), theme.getHomeTileColors());
		assertEquals(Arrays.asList(colour("home_sleep_color"), colour("home_equalizer_color"), colour("home_theme_color"),
				colour("home_share_color")), theme.getHomeMenuColors());

		Context context = RuntimeEnvironment.getApplication();
		// After the theme is saved, the Prefs getters must return that theme's own columns.
		Prefs.saveState(context, theme, true);
		assertEquals(colour("main_color"), Prefs.getMainColor(context));
		assertEquals(colour("main_color_dark"), Prefs.getMainDarkColor(context));
		assertEquals(colour("main_color_accent"), Prefs.getAccentColor(context));
		assertEquals(colour("txt_headline_color"), Prefs.getTextColor(context));
		assertEquals(colour("txt_body_color"), Prefs.getBodyColor(context));
		assertEquals(colour("icon_color"), Prefs.getIconColor(context));
		assertEquals("assets://themes/3/bg1.jpg", Prefs.getBackground(context));
	}

	@Test
	public void oneBadColourDiscardsAllThemes() {
		// The second row's divider_color is #12345, so the whole read must give null rather than a
		// list holding Ocean alone.
		assertNull(DbQueries.getThemes(themesDb(new String[]{"3", "Ocean", ""},
				new String[]{"4", "Broken", "", "divider_color"}), "password"));
	}

	/** ZH, HI and JA (in either case) read English quotes, UK Russian ones; other languages their own. */
	@Test
	public void quoteLanguagesWithoutQuotesBorrowAnother() {
		Context context = RuntimeEnvironment.getApplication();
		// The test fails at once if the quotes database cannot be made ready.
		assertTrue(MusicLibrary.getInstance().ensureQuotesDb(context));
		String path = MusicLibrary.getInstance().getQuotesDbPath(context);
		// Each case pairs a requested language code with the language whose quotes must come back.
		String[][] cases = {{"ZH", "EN"}, {"HI", "EN"}, {"JA", "EN"}, {"ja", "EN"}, {"UK", "RU"}, {"FR", "FR"}};
		for (String[] c : cases) {
			Quotes quote = DbQueries.getRandomQuote(path, "password", c[0]);
			// The quote is random, so the check is that it belongs to that language's set rather
			// than equality with one quote.
			assertTrue(c[0] + ": " + quote.getData(), MusicAppTest.quotes(c[1]).contains(quote.getData()));
		}
	}

	/** Tracks and playlists are kept as JSON: what is saved is what the next start reads back. */
	@Test
	public void tracksAndPlaylistsSurviveSavingAndLoading() {
		Context context = RuntimeEnvironment.getApplication();
		MusicLibrary library = MusicLibrary.getInstance();
		library.loadData(context);
		Date date = DateHelper.parse("2020/05/17 08:30:15", "yyyy/MM/dd HH:mm:ss");
		Track track = new Track(42, "Night Drive", date, 215000, "Ana Lee", "/music/night.mp3");
		track.setArtworkUrl("http://img.example/42.jpg");
		track.setOnline(true);
		library.addTrackToList(context, track, 5, null);
		Playlist playlist = new Playlist(7, "Road");
		playlist.setTrackIds(new ArrayList<>(Arrays.asList(42L)));
		library.addPlaylist(context, playlist);
		File dir = library.getCacheDir(context, false);
		// Device.waitFor polls, since the files may be written after the calls return.
		// String.valueOf turns a null read into the text "null" instead of throwing.
		assertTrue(Device.waitFor(() -> String.valueOf(FileUtils.readFile(dir.getPath(), "list_tracks.dat")).contains("Night Drive")
				&& String.valueOf(FileUtils.readFile(dir.getPath(), "list_playlists.dat")).contains("Road")));

		// Releasing and fetching the instance again stands for a new start, so loadData must
		// rebuild everything from the saved files.
		library.release();
		library = MusicLibrary.getInstance();
		library.loadData(context);
		// The track is reached through playlist 7, so the test covers both the playlist's list of
		// track ids and the track's own fields.
		Track back = library.findPlaylist(7).getTracks().get(0);
		assertEquals("Road", library.findPlaylist(7).getName());
		assertEquals(42, back.getId());
		assertEquals("Night Drive", back.getName());
		assertEquals("Ana Lee", back.getArtist());
		assertEquals("/music/night.mp3", back.getPath());
		assertEquals(215000, back.getDuration());
		// Date equality compares milliseconds, so the saved form must bring back 08:30:15 on
		// 2020/05/17 exactly.
		assertEquals(date, back.getDate());
		assertEquals("http://img.example/42.jpg", back.getArtworkUrl());
		assertTrue(back.isOnline());
	}
}
