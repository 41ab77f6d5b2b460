/*
 * Singleton in-memory media library that gathers device audio from MediaStore into allTracks and
 * groups those tracks into artists, albums and folders by matching ids or parent paths. It keeps
 * favorites, recently added, recently played, saved tracks, playlists and favorite videos as JSON
 * files in a cache directory. loadData sets the order of loading, and clear or release drop the
 * lists so the load methods read them again. Changes are made in memory first and written on the
 * TaskExecutor's background executor through the synchronized save methods, which share the
 * instance's lock. Color themes come from a SQLCipher database and quotes from a second database,
 * both copied from assets into the cache directory when absent, and the selected theme decides
 * which background assets are offered.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class MusicLibrary implements MenuConfig {
	public static final String TAG = MusicLibrary.class.getSimpleName();
	/**
	 * Created lazily by getInstance and set back to null by release, so the next getInstance after
	 * a release starts from an empty library.
	 */
	private static MusicLibrary instance;

	/**
	 * Tracks read from MediaStore. The other track lists and playlists hold their own Track
	 * objects, usually copies, and are matched to these by id rather than by reference.
	 */
	private ArrayList<Track> allTracks;
	private ArrayList<Track> recentAddTracks;
	private ArrayList<Track> recentPlayTracks;
	private ArrayList<Track> favoriteTracks;
	/**
	 * Tracks that playlists refer to. Playlists persist only track ids, and loadPlaylistTracks
	 * resolves them against this list, so one saved object can be shared by several playlists.
	 */
	private ArrayList<Track> savedTracks;

	private ArrayList<Playlist> playlists;
	private ArrayList<MusicPlaylist> artists;
	private ArrayList<DescribedPlaylist> albums;
	private ArrayList<FolderPlaylist> folders;
	private ArrayList<EqualizerState> themes;
	private ArrayList<CheckableItem> backgroundFiles;
	/**
	 * Applied to each playlist on load, add and rename. release sets it to null, and loadPlaylists
	 * puts the accent palette back before using it.
	 */
	private ColorPalette playlistPalette = ColorPalette.accentPalette;
	private ImageLoaderConfiguration imageLoaderConfig;
	private boolean mainScreenOpen;
	private int selectedThemeIndex;
	private Object openedGroup;
	private boolean interstitialShown;

	/**
	 * Kept by clear, so it outlives a reload of the other lists; setVideoFavorite updates favorite
	 * flags in it.
	 */
	private ArrayList<PhotoItem> videoQueue;

	private ArrayList<PhotoItem> videos;
	private ArrayList<VideoAlbum> videoAlbums;
	private ArrayList<PhotoItem> favoriteVideos;

	/**
	 * Not synchronized: the instance is created on first use by whichever thread calls first.
	 */
	public static MusicLibrary getInstance() {
		if (instance == null)
			instance = new MusicLibrary();
		return instance;
	}

	private MusicLibrary() {
	}

	/**
	 * Goes further than clear: themes and background files are dropped as well, and the static
	 * instance is released.
	 */
	public void release() {
		clear();
		if (backgroundFiles != null) {
			backgroundFiles.clear();
			backgroundFiles = null;
		}
		if (themes != null) {
			themes.clear();
			themes = null;
		}
		playlistPalette = null;
		imageLoaderConfig = null;
		instance = null;
	}

	/**
	 * Lists are nulled, not just emptied, so the load methods, which test for null or empty, read
	 * them again. themes, backgroundFiles and videoQueue are kept.
	 */
	public void clear() {
		if (allTracks != null) {
			allTracks.clear();
			allTracks = null;
		}

		if (artists != null) {
			artists.clear();
			artists = null;
		}
		if (folders != null) {
			folders.clear();
			folders = null;
		}

		if (recentAddTracks != null) {
			recentAddTracks.clear();
			recentAddTracks = null;
		}

		if (favoriteTracks != null) {
			favoriteTracks.clear();
			favoriteTracks = null;
		}

		if (recentPlayTracks != null) {
			recentPlayTracks.clear();
			recentPlayTracks = null;
		}

		if (albums != null) {
			albums.clear();
			albums = null;
		}

		if (playlists != null) {
			playlists.clear();
			playlists = null;
		}

		if (savedTracks != null) {
			savedTracks.clear();
			savedTracks = null;
		}

		if (videos != null) {
			videos.clear();
			videos = null;
		}
		if (favoriteVideos != null) {
			favoriteVideos.clear();
			favoriteVideos = null;
		}
		
		if(videoAlbums!=null){
			videoAlbums.clear();
			videoAlbums = null;
		}
	}

	/**
	 * Builds and installs the image loader configuration once; later calls do nothing while the
	 * configuration is held. Images are capped at 400x400 in memory and on disk, and the disk
	 * cache is 50 * 1024 * 1024 = 52,428,800 bytes. Files are named by MD5 and tasks run first in,
	 * first out, with a thread priority two below normal. Thumbnails for videos go through
	 * VideoThumbnailDownloader.
	 */
	public void initImageLoader(Context context) {
		if (imageLoaderConfig == null) {
			imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
					.memoryCacheExtraOptions(400, 400)
					.diskCacheExtraOptions(400, 400, null)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.imageDownloader(new VideoThumbnailDownloader(context))
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(50 * 1024 * 1024)
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.writeDebugLogs().build();
			ImageLoader.getInstance().init(imageLoaderConfig);
		}
	}

	/**
	 * Linear scan by id of the list chosen by getTrackList. An unknown mode gives a null list and
	 * so false.
	 */
	public boolean containsTrack(int mode, long id) {
		ArrayList<Track> list = getTrackList(mode);
		if (list != null && list.size() > 0) {
			for (Track item : list) {
				if (item.getId() == id)
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first entry whose name equals artistName ignoring case, from the list chosen by
	 * getEntryList (3 albums, 4 artists, 2 folders). An empty or null name, or an unloaded list,
	 * gives null.
	 */
	public MusicPlaylist findArtistByName(String artistName, int mode) {
		ArrayList<? extends MusicPlaylist> list = getEntryList(mode);
		if (list != null && list.size() > 0 && !StringUtils.isEmpty(artistName)) {
			for (MusicPlaylist item : list) {
				if (item.getName().equalsIgnoreCase(artistName))
					return item;
			}
		}
		return null;
	}

	public ArrayList<Track> getAllTracks() {
		return allTracks;
	}

	// sortType: 1 = title descending, 2 = date ascending, 3 = date descending,
	// anything else = title ascending
	public boolean sortTracks(ArrayList<Track> list, final int sortType) {
		// Sorts in place. Any exception thrown while comparing, such as from a track with no date
		// in modes 2 and 3, is caught and reported as false.
		if (list != null && list.size() > 0) {
			try {
				Collections.sort(list, new Comparator<Track>() {
					@Override
					public int compare(Track arg0, Track arg1) {
						return compareTracks(arg0, arg1);
					}

					// In title-descending mode a null name compares as equal (0). In the ascending
					// default a null name on either side gives -1, so the left track is placed
					// first.
					public int compareTracks(Track lhs, Track rhs) {
						int res = 0;
						if (sortType == 1) {
							String lhsName = lhs.getName();
							String rhsName = rhs.getName();
							if (lhsName != null && rhsName != null)
								res = rhsName.compareToIgnoreCase(lhsName);
						} else if (sortType == 2) {
							Date date0 = lhs.getDate();
							Date date1 = rhs.getDate();
							res = date0.compareTo(date1);
						} else if (sortType == 3) {
							Date date0 = lhs.getDate();
							Date date1 = rhs.getDate();
							res = date1.compareTo(date0);
						} else {
							String lhsName = lhs.getName();
							String rhsName = rhs.getName();
							if (lhsName != null && rhsName != null)
								res = lhsName.compareToIgnoreCase(rhsName);
							else
								res = -1;
						}
						return res;
					}
				});
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Same ordering rules as sortTracks, but names come from each item's display title for the
	 * given context, and dates from the item's date.
	 */
	public boolean sortVideos(final Context context,
			ArrayList<PhotoItem> list, final int sortType) {
		if (list != null && list.size() > 0) {
			try {
				Collections.sort(list, new Comparator<PhotoItem>() {
					@Override
					public int compare(PhotoItem arg0, PhotoItem arg1) {
						return compareVideos(arg0, arg1);
					}

					public int compareVideos(PhotoItem lhs, PhotoItem rhs) {
						int res = 0;
						if (sortType == 1) {
							String lhsName = lhs.getDisplayTitle(context);
							String rhsName = rhs.getDisplayTitle(context);
							if (lhsName != null && rhsName != null)
								res = rhsName.compareToIgnoreCase(lhsName);
						} else if (sortType == 2) {
							Date date0 = lhs.getDate();
							Date date1 = rhs.getDate();
							res = date0.compareTo(date1);
						} else if (sortType == 3) {
							Date date0 = lhs.getDate();
							Date date1 = rhs.getDate();
							res = date1.compareTo(date0);
						} else {
							String lhsName = lhs.getDisplayTitle(context);
							String rhsName = rhs.getDisplayTitle(context);
							if (lhsName != null && rhsName != null)
								res = lhsName.compareToIgnoreCase(rhsName);
							else
								res = -1;
						}
						return res;
					}
				});
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Case-insensitive substring match on title or artist, lowercased with Locale.US. For example,
	 * key "LOVE" becomes "love" and matches the title "Lovely Day". An empty key matches every
	 * track whose title or artist is not null. Results are copies, so changing them leaves
	 * allTracks untouched. key must not be null when allTracks has entries.
	 */
	public ArrayList<Track> searchTracks(String key) {
		ArrayList<Track> results = new ArrayList<Track>();

		if (allTracks != null && allTracks.size() > 0) {
			String regex = key.toLowerCase(Locale.US);
			for (Track track : allTracks) {
				String artist = track.getArtist();
				String title = track.getName();
				if (!StringUtils.isEmpty(artist))
					artist = artist.toLowerCase(Locale.US);
				if (!StringUtils.isEmpty(title))
					title = title.toLowerCase(Locale.US);
				if ((title != null && title.contains(regex))
						|| (artist != null && artist.contains(regex))) {
					results.add(track.copy());
				}

			}
		}

		return results;
	}

	/**
	 * Like searchTracks but matches only the display title, and each result is a copy of the
	 * stored item.
	 */
	public ArrayList<PhotoItem> searchVideos(final Context context, String key) {
		ArrayList<PhotoItem> results = new ArrayList<PhotoItem>();

		if (videos != null && videos.size() > 0) {
			String regex = key.toLowerCase(Locale.US);
			for (PhotoItem item : videos) {
				String title = item.getDisplayTitle(context).toLowerCase(Locale.US);
				if (title.contains(regex)) {
					results.add(item.copy());
				}

			}
		}

		return results;
	}

	/**
	 * Order matters. Favorites (1) load first so loadDeviceTracks can set each track's favorite
	 * flag. Saved tracks (5) load before playlists because loadPlaylistTracks resolves ids against
	 * them. Artists and albums come last because they link to allTracks.
	 */
	public void loadData(Context context) {
		loadTrackList(context, 1);
		loadDeviceTracks(context);

		loadTrackList(context, 5);

		loadPlaylists(context);
		loadArtists(context);
		loadAlbums(context);

	}

	public void loadDeviceTracks(Context context) {
		// Queries only when allTracks is empty. It then sorts by the saved arrangement and flags
		// each track as a favorite if it is in favorites, so favorites must be loaded first.
		if (allTracks == null || allTracks.size() <= 0) {
			// queryDeviceTracks returns an empty list rather than null on failure. A device with
			// no music then leaves allTracks empty, and the next call queries again.
			allTracks = queryDeviceTracks(context);
			sortTracks(allTracks, Prefs.getArrange(context));

			if (allTracks != null && allTracks.size() > 0) {
				for (Track t : allTracks) {
					boolean matched = containsTrack(1, t.getId());
					t.setFavorite(matched);
				}
			}
		}
	}

	/**
	 * Groups allTracks by each file's parent directory, and only when folders is null or empty, so
	 * it must run after loadDeviceTracks. A folder's id is the hash of its path and its label is
	 * the last path segment. For example, "/sdcard/Music/a.mp3" and "/sdcard/Music/b.mp3" both
	 * join one entry labelled "Music". Tracks whose path has no parent are skipped.
	 */
	public void buildFolders() {
		if (folders == null || folders.size() <= 0) {
			folders = new ArrayList<FolderPlaylist>();

			if (allTracks != null && allTracks.size() > 0) {
				for (Track t : allTracks) {
					String folderPath = new File(t.getPath()).getParent();
					if (!StringUtils.isEmpty(folderPath)) {
						FolderPlaylist entry = findFolder(folderPath);
						if (entry == null) {
							entry = new FolderPlaylist(folderPath.hashCode(),
									folderPath, new File(folderPath).getName());
							folders.add(entry);
						}
						entry.addSong(t);
					}
				}
			}
		}
	}

	/**
	 * Compares the given path with each entry's getFolderName ignoring case, so two paths that
	 * differ only in case share one folder.
	 */
	private FolderPlaylist findFolder(String path) {
		if (folders != null && folders.size() > 0) {
			for (FolderPlaylist item : folders) {
				if (item.getFolderName().equalsIgnoreCase(path))
					return item;
			}
		}
		return null;
	}

	/**
	 * Reads the artist table sorted by name and links each row to the already loaded allTracks.
	 * When the cursor is null or empty, artists stays null, so a later call tries again.
	 */
	public void loadArtists(Context context) {
		if (artists == null || artists.size() <= 0) {
			Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;

			Cursor cursor = context.getContentResolver().query(uri, null, null,
					null, MediaStore.Audio.Artists.ARTIST + " ASC");

			if (cursor == null) {
				Logger.debug(TAG, "Failed to retrieve music: cursor is null :-(");
			} else if (!cursor.moveToFirst()) {
				Logger.debug(TAG,
						"Failed to move cursor to first row (no query results).");
				cursor.close();
			} else {
				int idColumn = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
				int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
				artists = new ArrayList<MusicPlaylist>();
				do {
					long id = cursor.getLong(idColumn);
					String title = cursor.getString(titleColumn);
					MusicPlaylist entry = new MusicPlaylist(id, title);
					artists.add(entry);
					linkTracksToArtist(entry);
				} while (cursor.moveToNext());

				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same pattern as loadArtists. The ALBUM_ART column is stored as each entry's description.
	 */
	public void loadAlbums(Context context) {
		if (albums == null || albums.size() <= 0) {
			Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

			Cursor cursor = context.getContentResolver().query(uri, null, null,
					null, MediaStore.Audio.Albums.ALBUM + " ASC");

			if (cursor == null) {
				Logger.debug(TAG, "Failed to retrieve music: cursor is null :-(");
			} else if (!cursor.moveToFirst()) {
				Logger.debug(TAG,
						"Failed to move cursor to first row (no query results).");
				cursor.close();
			} else {
				int idColumn = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
				int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
				int descColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
				albums = new ArrayList<DescribedPlaylist>();
				do {
					long id = cursor.getLong(idColumn);
					String title = cursor.getString(titleColumn);
					String desc = cursor.getString(descColumn);
					DescribedPlaylist entry = new DescribedPlaylist(id, title);
					entry.setDescription(desc);
					albums.add(entry);
					linkTracksToAlbum(entry);
				} while (cursor.moveToNext());
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the object held in allTracks itself, not a copy, so changes to it show in the
	 * library.
	 */
	public Track findTrackById(long trackId) {
		if (allTracks != null && allTracks.size() > 0) {
			for (Track item : allTracks) {
				if (item.getId() == trackId)
					return item;
			}
		}

		return null;
	}

	/**
	 * Drops the track by id from the library and from every artist, album and folder group. Each
	 * playlist is updated through removeTrackFromPlaylist, which also removes the track from
	 * savedTracks when no playlist uses it and schedules a save for every playlist visited. Lists
	 * 1, 2 and 3 are then updated and saved in the background.
	 */
	public void removeTrack(Activity context, final Track track) {
		removeTrackFrom(track, allTracks);
		if (artists != null && artists.size() > 0) {
			for (MusicPlaylist item : artists) {
				item.removeSong(track);
			}
		}

		if (albums != null && albums.size() > 0) {
			for (DescribedPlaylist item : albums) {
				item.removeSong(track);
			}
		}
		if ((folders != null && folders.size() > 0)) {
			for (FolderPlaylist item : folders) {
				item.removeSong(track);
			}
		}

		if (playlists != null && playlists.size() > 0) {
			for (Playlist item : playlists) {
				removeTrackFromPlaylist(context, track, item, null);
			}
		}
		removeTrackFromList(context, track, 1, null);
		removeTrackFromList(context, track, 2, null);
		removeTrackFromList(context, track, 3, null);
	}

	public void setTrackFavorite(Track track, boolean isFavorite) {
		// Each list holds separate track objects, so the favorite flag is set by id in each. Only
		// the first match per list changes.
		setTrackFavoriteIn(track.getId(), allTracks, isFavorite);
		setTrackFavoriteIn(track.getId(), savedTracks, isFavorite);
		setTrackFavoriteIn(track.getId(), getTrackList(2), isFavorite);
		setTrackFavoriteIn(track.getId(), getTrackList(3), isFavorite);
	}

	public void setVideoFavorite(PhotoItem item, boolean isFavorite) {
		setVideoFavoriteIn(item.getMediaId(), videoQueue, isFavorite);
		setVideoFavoriteIn(item.getMediaId(), videos, isFavorite);
	}

	/**
	 * Only the first entry with a matching id is changed. A null or empty list is ignored.
	 */
	private void setTrackFavoriteIn(long trackId, ArrayList<Track> list,
			boolean isFavorite) {
		if (list != null && list.size() > 0) {
			for (Track item : list) {
				if (item.getId() == trackId) {
					item.setFavorite(isFavorite);
					break;
				}
			}
		}
	}

	private void setVideoFavoriteIn(long trackId, ArrayList<PhotoItem> list,
			boolean isFavorite) {
		if (list != null && list.size() > 0) {
			for (PhotoItem item : list) {
				if (item.getMediaId() == trackId) {
					item.setFavorite(isFavorite);
					break;
				}
			}
		}
	}

	/**
	 * Removes at most one entry, the first whose id matches. It does not save anything.
	 */
	public void removeTrackFrom(Track strack, ArrayList<Track> list) {
		try {
			if (list != null && list.size() > 0) {
				Iterator<Track> itr = list.iterator();
				while (itr.hasNext()) {
					Track track = itr.next();
					if (track.getId() == strack.getId()) {
						itr.remove();
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list is edited on the caller's thread. If no entry matches, it returns with no save and
	 * no callback. For lists 2 and 3 the callback runs at once on the caller's thread, before the
	 * background save. For favorites (1) the track is unflagged in every list and the list saved
	 * on the executor, and only then is the callback posted to the UI thread.
	 */
	public void removeTrackFromList(final Activity context,
			final Track strack, final int type, final ActionCallback callback) {
		try {
			final ArrayList<Track> list = getTrackList(type);
			if (list != null && list.size() > 0) {
				if (type == 1)
					strack.setFavorite(false);
				Iterator<Track> itr = list.iterator();

				boolean found = false;
				while (itr.hasNext()) {
					Track t = itr.next();
					if (t.getId() == strack.getId()) {
						itr.remove();
						found = true;
						break;
					}
				}
				if (!found)
					return;

				if (callback != null && type != 1)
					callback.onComplete();

				TaskExecutor.getInstance().getExecutor()
						.execute(new Runnable() {
							@Override
							public void run() {
								if (type == 1)
									setTrackFavorite(strack, false);

								saveTrackList(context, type);

								if (callback != null && type == 1) {
									context.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (callback != null)
												callback.onComplete();
										}
									});
								}
							}
						});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void linkTracksToArtist(MusicPlaylist entry) {
		if (entry != null && allTracks != null && allTracks.size() > 0) {
			for (Track item : allTracks) {
				// artistId holds the MediaStore ARTIST_ID set in queryDeviceTracks, so this
				// matches tracks to the artist row's _ID. allTracks must be loaded before artists,
				// or every artist ends up empty.
				if (item.getArtistId() == entry.getId()) {
					entry.addSong(item);
				}
			}
		}
	}

	private void linkTracksToAlbum(DescribedPlaylist entry) {
		if (entry != null && allTracks != null && allTracks.size() > 0) {
			for (Track item : allTracks) {
				// albumId holds the ALBUM_ID set in queryDeviceTracks. Like artists, albums
				// link only to tracks already in allTracks.
				if (item.getAlbumId() == entry.getId()) {
					entry.addSong(item);
				}
			}
		}
	}

	/**
	 * Selects rows that are music, ringtones or podcasts, and drops any row whose file path is
	 * empty or no longer an existing regular file. Exceptions are caught, so the result is never
	 * null.
	 */
	private ArrayList<Track> queryDeviceTracks(Context context) {
		ArrayList<Track> results = new ArrayList<Track>();

		try {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			Cursor cursor = context
					.getContentResolver()
					.query(uri,
							null,
							MediaStore.Audio.Media.IS_MUSIC + " = 1 or "
									+ MediaStore.Audio.Media.IS_RINGTONE
									+ " = 1 or "
									+ MediaStore.Audio.Media.IS_PODCAST
									+ " = 1", null, null);
			Logger.debug(TAG, "Query finished. "
					+ ((cursor == null) ? "Returned NULL." : "Returned a cursor."));

			if (cursor == null) {
				Logger.debug(TAG, "Failed to retrieve music: cursor is null :-(");
			} else if (!cursor.moveToFirst()) {
				Logger.debug(TAG,
						"Failed to move cursor to first row (no query results).");
				cursor.close();
			} else {
				int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
				int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
				int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
				int totalTimeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
				int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
				int pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				int fdateColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);

				do {
					long id = cursor.getLong(idColumn);
					// Artist and album ids are kept in the track, and the link methods read them
					// back from there.
					long artistId = cursor.getLong(artistIdColumn);
					long albumId = cursor.getLong(albumIdColumn);
					String artist = cursor.getString(artistColumn);
					String title = cursor.getString(titleColumn);
					long duration = cursor.getLong(totalTimeColumn);
					String path = cursor.getString(pathColumn);
					// DATE_MODIFIED is in seconds and Date wants milliseconds. For example, a
					// stored 1000 becomes 1,000,000 ms.
					Date date = new Date(
							cursor.getLong(fdateColumn) * 1000);

					if (!StringUtils.isEmpty(path)) {
						File f = new File(path);
						if (f.exists() && f.isFile()) {
							Track track = new Track(id, title, date, duration,
									artist, path);
							track.setAlbumId(albumId);
							track.setArtistId(artistId);
							results.add(track);
						}
					}
				} while (cursor.moveToNext());

				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Reads list_playlists.dat only while playlists is null or empty. If the cache directory is
	 * unavailable, playlists stays null, and addPlaylist and renamePlaylist then do nothing.
	 */
	public void loadPlaylists(Context context) {
		if (playlists == null || playlists.size() <= 0) {
			ArrayList<Playlist> list = null;

			File cacheDir = getCacheDir(context, false);
			if (cacheDir != null) {
				try {
					String json = FileUtils.readFile(cacheDir.getAbsolutePath(),
							"list_playlists.dat");
					list = JsonParser.parsePlaylists(json);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A missing or unreadable file gives an empty list, so the code below still runs.
				if (list == null)
					list = new ArrayList<Playlist>();
				playlists = list;

				// Only when nothing is stored and the main screen has not been opened before are
				// two empty playlists seeded and saved at once on this thread.
				if (list.size() == 0 && !Prefs.hasOpenedMain(context)) {
					Playlist playlist = new Playlist(System.currentTimeMillis(),
							context.getString(R.string.title_playlist1));
					playlist.setTrackIds(new ArrayList<Long>());
					list.add(playlist);

					// Adding 100 to the time keeps the second seeded id different from the first,
					// even when both are created within the same millisecond.
					playlist = new Playlist(System.currentTimeMillis() + 100,
							context.getString(R.string.title_playlist2));
					playlist.setTrackIds(new ArrayList<Long>());
					list.add(playlist);
					savePlaylists(context);
				}
				if (playlistPalette == null)
					playlistPalette = ColorPalette.accentPalette;
				for (Playlist p : list) {
					p.applyPalette(playlistPalette);
					// Resolves track ids against savedTracks, so list 5 must be loaded before this
					// runs or the playlists come up empty.
					loadPlaylistTracks(p);
				}
			}
		}
	}

	/**
	 * Reads from file only when the list is null. An empty list is kept as it is, and a failed
	 * read stores an empty list, so the file is not read again until clear. Types without a file
	 * name, and a missing cache directory, leave the list null.
	 */
	public void loadTrackList(Context context, int type) {
		ArrayList<Track> list = getTrackList(type);
		if (list == null) {
			String fileName = getFileNameForType(type);
			File cacheDir = getCacheDir(context, false);
			if (!StringUtils.isEmpty(fileName) && cacheDir != null) {
				try {
					String json = FileUtils.readFile(cacheDir.getAbsolutePath(),
							fileName);
					list = JsonParser.parseSongs(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setTrackList(type, list != null ? list : new ArrayList<Track>());
			}

		}
	}

	public void loadVideos(Context context) {
		// Loaded once. Every stored video is flagged as a favorite, and a failed read leaves an
		// empty list.
		if (favoriteVideos == null) {
			File cacheDir = getCacheDir(context, false);
			if (cacheDir != null) {
				try {
					String json = FileUtils.readFile(cacheDir.getAbsolutePath(),
							getFileNameForType(6));
					favoriteVideos = JsonParser.parseFiles(json);

					if (favoriteVideos != null && favoriteVideos.size() > 0) {
						for (PhotoItem item : favoriteVideos) {
							item.setFavorite(true);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (favoriteVideos == null)
				favoriteVideos = new ArrayList<PhotoItem>();
		}
	}

	/**
	 * Ids are resolved in their stored order. An id with no matching saved track is skipped, and
	 * the saved object itself, not a copy, is added to the playlist.
	 */
	private void loadPlaylistTracks(Playlist playlist) {
		if (savedTracks != null && savedTracks.size() > 0) {
			ArrayList<Long> trackIds = playlist.getTrackIds();
			if (trackIds != null && trackIds.size() > 0) {
				for (Long trackId : trackIds) {
					for (Track t : savedTracks) {
						if (t.getId() == trackId) {
							playlist.addTrack(t, false);
							break;
						}
					}
				}
			}
		}
	}

	public ArrayList<Playlist> getPlaylists() {
		return playlists;
	}

	/**
	 * The playlist appears in memory at once, and the file is written later on the executor.
	 */
	public void addPlaylist(Context context, Playlist playlist) {
		if (playlists != null && playlist != null) {
			playlists.add(playlist);
			playlist.applyPalette(playlistPalette);
			final Context ctx = context;
			TaskExecutor.getInstance().getExecutor()
					.execute(new Runnable() {
						@Override
						public void run() {
							savePlaylists(ctx);
						}
					});
		}
	}

	public Playlist findPlaylist(long id) {
		if (playlists != null && playlists.size() > 0) {
			for (Playlist item : playlists) {
				if (item.getId() == id) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * All of the work runs on the executor thread, including the list edit. A track already in the
	 * list is moved to the front and keeps the load-failed flag of the passed track. A new one is
	 * stored as a copy at index 0.
	 */
	public void addTrackToList(Context context, final Track track,
			final int type, final ActionCallback callback) {
		final Context context1 = context;
		TaskExecutor.getInstance().getExecutor()
				.execute(new Runnable() {
					@Override
					public void run() {
						final ArrayList<Track> list = getTrackList(type);
						if (list != null && track != null) {
							if (type == 1)
								track.setFavorite(true);

							int size = list.size();
							int matchIndex = -1;

							for (int i = 0; i < size; i++) {
								if (list.get(i).getId() == track.getId()) {
									matchIndex = i;
									break;
								}
							}
							boolean changed = false;
							if (matchIndex >= 0) {
								Track t = list.remove(matchIndex);
								t.setLoadFailed(track.isLoadFailed());
								list.add(0, t);
								changed = true;
							} else if (matchIndex == -1) {
								// Recent lists hold at most 50. At 50 entries the last one is
								// dropped before the new one goes in at index 0, leaving 50. A
								// dropped favorite is unflagged in the other lists.
								if (size >= 50) {
									Track dropped = list.remove(size - 1);
									if (type == 1)
										setTrackFavorite(dropped, false);
								}
								Track t = track.copy();
								t.copy();
								list.add(0, t);
								changed = true;
							}

							if (changed) {
								// For lists other than favorites, the callback runs on the
								// executor thread, not the UI thread, before the save.
								if (callback != null && type != 1) {
									callback.onComplete();
								}

								// Flags the track by id in every list, so screens showing other
								// lists see the new favorite.
								if (type == 1) {
									setTrackFavorite(track, true);
								}

								saveTrackList(context1, type);

								// For favorites the callback runs only after the save, and only
								// when the context is an Activity whose UI thread can receive it.
								// Otherwise no callback is made.
								if (callback != null
										&& context1 instanceof Activity
										&& type == 1) {
									((Activity) context1)
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (callback != null) {
														callback.onComplete();
													}

												}
											});
								}
							}
						}
					}
				});
	}

	/**
	 * An empty name or unloaded playlists leave everything unchanged. The palette is applied again
	 * after the name changes, and the file is written on the executor.
	 */
	public void renamePlaylist(Context context, Playlist playlist, String name) {
		if (playlists != null && playlist != null && !StringUtils.isEmpty(name)) {
			playlist.setName(name);
			playlist.applyPalette(playlistPalette);
			final Context ctx = context;
			TaskExecutor.getInstance().getExecutor()
					.execute(new Runnable() {
						@Override
						public void run() {
							savePlaylists(ctx);
						}
					});
		}
	}

	/**
	 * Each track of the deleted playlist is removed from savedTracks only if no remaining playlist
	 * holds its id. For example, a track in playlists A and B stays saved when A is deleted, but
	 * goes when B is deleted next. The deleted playlist's track list is emptied afterwards.
	 */
	public void deletePlaylist(Context context, Playlist playlist) {
		boolean savedChanged = false;
		if (playlists != null && playlists.size() > 0) {
			playlists.remove(playlist);
			ArrayList<Track> tracks = playlist.getTracks();
			if (tracks != null && tracks.size() > 0) {
				savedChanged = false;
				for (Track t : tracks) {
					// drop the saved copy only when no other playlist still uses it
					boolean usedElsewhere = false;
					for (Playlist p : playlists) {
						if (p.containsTrack(t.getId())) {
							usedElsewhere = true;
							break;
						}
					}
					if (!usedElsewhere) {
						savedTracks.remove(t);
						savedChanged = true;
					}
				}
				tracks.clear();
			}
			// The playlist file is always rewritten. list_tracks.dat is rewritten only when a
			// saved track was dropped.
			final boolean saveTracks = savedChanged;
			final Context ctx = context;
			TaskExecutor.getInstance().getExecutor()
					.execute(new Runnable() {
						@Override
						public void run() {
							savePlaylists(ctx);
							if (saveTracks)
								saveTrackList(ctx, 5);
						}
					});
		}
	}

	/**
	 * Synchronized so that concurrent adds do not both miss an existing id. A copy of the track is
	 * added, and it joins savedTracks only if no saved track has its id. The callback runs on the
	 * caller's thread, the toast on the UI thread, and both files are written on the executor. A
	 * duplicate shows a toast only when showExisting is set. savedTracks must be loaded.
	 */
	public synchronized void addTrackToPlaylist(
			final SmartFragmentActivity activity, final Track track,
			final Playlist playlist, boolean showExisting,
			ActionCallback callback) {
		if (track != null && playlist != null) {
			if (!playlist.containsTrack(track.getId())) {
				Track t = track.copy();
				playlist.addTrack(t, true);
				boolean notSaved = true;
				// The loop runs to the end without breaking, and any match marks the id as already
				// saved.
				for (Track saved : savedTracks) {
					if (saved.getId() == t.getId())
						notSaved = false;
				}
				if (notSaved)
					savedTracks.add(t);
				if (callback != null)
					callback.onComplete();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.showToast(String.format(
								activity.getString(R.string.info_add_playlist),
								track.getName(), playlist.getName()));
					}
				});
				TaskExecutor.getInstance().getExecutor()
						.execute(new Runnable() {
							@Override
							public void run() {
								savePlaylists(activity);
								saveTrackList(activity, 5);
							}
						});
			} else if (showExisting) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.showToastRes(R.string.info_song_already_playlist);
					}
				});
			}
		}
	}

	/**
	 * Serializes the whole playlist list and overwrites list_playlists.dat. It shares the instance
	 * lock with the other synchronized methods, so writes from several executor tasks run one at a
	 * time. It runs on the calling thread.
	 */
	public synchronized void savePlaylists(Context context) {
		File cacheDir = getCacheDir(context, false);
		if (cacheDir != null && playlists != null) {
			Gson gson = new GsonBuilder().create();
			// The TypeToken keeps the element type, so Gson writes each entry as a Playlist.
			Type type = new TypeToken<ArrayList<Playlist>>() {
			}.getType();
			String json = gson.toJson(playlists, type);
			Logger.debug(TAG, "=============>savePlaylistObjects=" + json
					+ "==>path=" + cacheDir.getAbsolutePath());
			FileUtils.writeFile(cacheDir.getAbsolutePath(),
					"list_playlists.dat", json);
		}
	}

	/**
	 * Removes the track from one playlist. If no other playlist still holds its id, the track is
	 * also dropped from savedTracks. Both files are then rewritten on the executor. playlists must
	 * be loaded, since it is iterated without a null check.
	 */
	public synchronized void removeTrackFromPlaylist(final Context context,
			Track track, Playlist playlist, ActionCallback callback) {
		if (track != null && playlist != null) {
			playlist.removeTrack(track);
			boolean unused = true;
			for (Playlist p : playlists) {
				if (p.containsTrack(track.getId())) {
					unused = false;
					break;
				}
			}
			Logger.debug(TAG, "============>removeTrackToPlaylist=" + unused);
			if (unused)
				savedTracks.remove(track);
			if (callback != null)
				callback.onComplete();
			TaskExecutor.getInstance().getExecutor()
					.execute(new Runnable() {
						@Override
						public void run() {
							savePlaylists(context);
							saveTrackList(context, 5);
						}
					});
		}
	}

	/**
	 * Writes the new title and artist to the MediaStore row with this _ID. When the artist name
	 * matches a loaded artist entry (mode 4), that entry's id is written as ARTIST_ID too.
	 * In-memory lists change only when at least one row was updated, and any exception gives
	 * false.
	 */
	public boolean updateTrackInfo(Context context, long songId, String artist,
			String title) {
		boolean successful = false;
		try {
			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Audio.Media.TITLE, title);
			values.put(MediaStore.Audio.Media.ARTIST, artist);
			MusicPlaylist entry = findArtistByName(artist, 4);
			if (entry != null) {
				values.put(MediaStore.Audio.Media.ARTIST_ID, entry.getId());
			}
			int count = context.getContentResolver().update(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
					MediaStore.Audio.Media._ID + "=" + songId, null);

			if (count > 0) {
				updateTrackInLists(context, songId, entry, artist, title);
			}

			successful = count >= 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return successful;
	}

	private void updateTrackInLists(Context context, long songId,
			MusicPlaylist artistEntry, String artist, String title) {
		try {
			// Each persisted list that held the track is saved at once on the calling thread.
			if (updateTrackInList(savedTracks, songId, artist, title))
				saveTrackList(context, 5);
			if (updateTrackInList(favoriteTracks, songId, artist, title))
				saveTrackList(context, 1);

			if (updateTrackInList(recentAddTracks, songId, artist, title))
				saveTrackList(context, 2);

			if (updateTrackInList(recentPlayTracks, songId, artist, title))
				saveTrackList(context, 3);

			// The library and the playback queue are updated in memory only.
			updateTrackInList(allTracks, songId, artist, title);
			updateTrackInList(PlaybackManager.getInstance().getPlaylist(),
					songId, artist, title);

			// The updated library track joins the matched artist entry, whose count label is
			// cleared and then requested again.
			if (artistEntry != null) {
				Track t = findTrackById(songId);
				if (t != null) {
					artistEntry.addSong(t);
					artistEntry.setCountLabel(null);
					artistEntry.getCountLabel(context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only the first entry with the id and returns true if one changed, which tells the
	 * caller whether to save that list.
	 */
	private boolean updateTrackInList(ArrayList<Track> list, long songId,
			String artist, String title) {
		if (list != null && list.size() > 0) {
			for (Track t : list) {
				if (t.getId() == songId) {
					t.setArtist(artist);
					t.setName(title);
					return true;
				}
			}
		}
		return false;
	}

	public ArrayList<EqualizerState> getThemes() {
		return themes;
	}

	/**
	 * Looks up the theme whose id is stored in preferences. It gives null when themes are not
	 * loaded or no theme has that id.
	 */
	public EqualizerState getSelectedTheme(Context context) {
		return findThemeById(Prefs.getColorTheme(context));
	}

	public EqualizerState findThemeById(int id) {
		if (themes != null && themes.size() > 0) {
			for (EqualizerState item : themes) {
				if (item.getId() == id)
					return item;
			}
		}
		return null;
	}

	/**
	 * When external storage is mounted, the directory is SmartPlayer/.tmp on it, created if
	 * missing. Otherwise it gives null if externalOnly is set, or the app directory if not. All of
	 * the JSON lists and both databases live here, so which directory they use depends on whether
	 * storage is mounted. Exceptions give null.
	 */
	public File getCacheDir(Context context, boolean externalOnly) {
		try {
			if (Network.isMounted()) {
				File cacheDir = new File(Environment.getExternalStorageDirectory(),
						"SmartPlayer");
				if (!cacheDir.exists())
					cacheDir.mkdirs();
				File targetDir = new File(cacheDir, ".tmp");
				if (!targetDir.exists()) {
					targetDir.mkdirs();
				}
				return targetDir;
			} else if (externalOnly) {
				return null;
			} else {
				return getAppDir(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the SmartPlayer directory from FileUtils, creating it if needed, or null when there
	 * is none or creation throws.
	 */
	public File getAppDir(Context context) {
		try {
			File cacheDir = FileUtils.getDirectory(context, "SmartPlayer");
			if (cacheDir != null) {
				if (!cacheDir.exists())
					cacheDir.mkdirs();
				return cacheDir;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True when either the app directory or external storage is available.
	 */
	public boolean hasStorage(Context context) {
		return getAppDir(context) != null || getCacheDir(context, true) != null;
	}

	/**
	 * The themes database lives in the cache directory. Without one the path is null, and
	 * loadEncryptedDb then copies nothing.
	 */
	public String getEncryptedDbPath(Context context) {
		String path = null;
		try {
			File tempDir = getCacheDir(context, false);
			if (tempDir != null) {
				path = tempDir.getAbsolutePath() + "/encrypted20.db";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Path of quotes.db inside the cache directory, used by getQuotes and ensureQuotesDb.
	 */
	public String getQuotesDbPath(Context context) {
		String path = null;
		try {
			File tempDir = getCacheDir(context, false);
			path = tempDir.getAbsolutePath() + "/quotes.db";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Type 1 flags every track as a favorite. Other types flag a track only if it is in
	 * favorites, so favorites must be set first for these flags to be right. An unrecognized type
	 * updates flags but stores nothing.
	 */
	public void setTrackList(int type, ArrayList<Track> list) {
		if (list != null && list.size() > 0) {
			for (Track t : list) {
				if (type != 1) {
					boolean contained = containsTrack(1, t.getId());
					t.setFavorite(contained);
				} else
					t.setFavorite(true);
			}
		}

		if (type == 1)
			favoriteTracks = list;
		else if (type == 2)
			recentAddTracks = list;
		else if (type == 3)
			recentPlayTracks = list;
		else if (type == 5)
			savedTracks = list;
	}

	// type: 1 = favorites, 2 = recently added, 3 = recently played, 5 = saved
	public ArrayList<Track> getTrackList(int type) {
		return type == 1 ? favoriteTracks
				: (type == 2 ? recentAddTracks
						: (type == 3 ? recentPlayTracks
								: (type == 5 ? savedTracks
										: null)));
	}

	// type: 3 = albums, 4 = artists, 2 = folders
	public ArrayList<? extends MusicPlaylist> getEntryList(int type) {
		return type == 3 ? albums
				: (type == 4 ? artists
						: (type == 2 ? folders
								: null));
	}

	/**
	 * Uses the same numbers as getEntryList. Albums and artists are queried from MediaStore, while
	 * folders are derived from allTracks. Other values do nothing.
	 */
	public void loadByType(Context context, int type) {
		if (type == 3) {
			loadAlbums(context);
		} else if (type == 4) {
			loadArtists(context);
		} else if (type == 2) {
			Logger.debug(TAG, "=======>filter folder");
			buildFolders();
		}
	}

	/**
	 * Type 6 names the favorite videos file. Types without a file return null.
	 */
	public String getFileNameForType(int type) {
		return type == 1 ? "list_favorite_tracks.dat"
				: (type == 2 ? "list_recent_add_tracks.dat"
						: (type == 3 ? "list_recent_play_tracks.dat"
								: (type == 5 ? "list_tracks.dat"
										: (type == 6 ? "list_favorite_videos.dat"
												: null))));
	}

	/**
	 * A null or empty list writes "[]", so the next loadTrackList reads an empty list instead of
	 * failing to parse.
	 */
	public synchronized void saveTrackList(Context context, int type) {
		File cacheDir = getCacheDir(context, false);
		if (cacheDir != null) {
			ArrayList<Track> list = getTrackList(type);
			Logger.debug(TAG, "===============>mListTracks="
					+ (list != null ? list.size() : 0));
			String json = "[]";
			if (list != null && list.size() > 0) {
				Gson gson = new GsonBuilder().create();
				Type type1 = new TypeToken<ArrayList<Track>>() {
				}.getType();
				json = gson.toJson(list, type1);
			}
			Logger.debug(TAG, "===============>saveTrackDataInCached=" + json);
			FileUtils.writeFile(cacheDir.getAbsolutePath(),
					getFileNameForType(type), json);
		}
	}

	/**
	 * Rewrites the whole favorite videos file. Nothing is written before loadVideos has created
	 * the list.
	 */
	public synchronized void saveVideos(Context context) {
		File cacheDir = getCacheDir(context, false);
		if (cacheDir != null && favoriteVideos != null) {
			Gson gson = new GsonBuilder().create();
			Type type = new TypeToken<ArrayList<Track>>() {
			}.getType();
			String json = gson.toJson(favoriteVideos, type);
			Logger.debug(TAG, "=============>saveVideoDataInCached=" + json);
			FileUtils.writeFile(cacheDir.getAbsolutePath(),
					getFileNameForType(6), json);
		}
	}

	/**
	 * Checks only favorite videos, by media id.
	 */
	public boolean containsVideo(long id) {
		if (favoriteVideos != null && favoriteVideos.size() > 0) {
			for (PhotoItem item : favoriteVideos) {
				if (item.getMediaId() == id)
					return true;
			}
		}
		return false;
	}

	/**
	 * Adds nothing when the item is null, already a favorite by media id, or favorites are not
	 * loaded. New favorites go to the front, and the list is capped at 1000: adding the 1001st
	 * removes the last. The callback runs on the caller's thread and the file is written on the
	 * executor.
	 */
	public void addVideo(Context context, PhotoItem item,
			final ActionCallback callback) {
		try {
			if (favoriteVideos != null && item != null
					&& !containsVideo(item.getMediaId())) {
				// Locks the same list object that removeVideo locks, so adding and removing do not
				// change it at the same time.
				synchronized (favoriteVideos) {
					// A copy flagged as a favorite is stored, so it shows as one.
					PhotoItem t = item.copy();
					t.setFavorite(true);
					favoriteVideos.add(0, t);

					if (favoriteVideos.size() > 1000)
						favoriteVideos.remove(favoriteVideos.size() - 1);
				}

				if (callback != null)
					callback.onComplete();

				final Context context1 = context;
				TaskExecutor.getInstance().getExecutor()
						.execute(new Runnable() {
							@Override
							public void run() {
								saveVideos(context1);
							}
						});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The search, removal and save all run on the executor. The callback is posted to the UI
	 * thread only when an entry with the id was removed.
	 */
	public void removeVideo(final SmartFragmentActivity activity, final long id,
			final ActionCallback callback) {
		try {
			if (favoriteVideos != null && favoriteVideos.size() > 0) {
				TaskExecutor.getInstance().getExecutor()
						.execute(new Runnable() {
							@Override
							public void run() {
								boolean removed = false;
								synchronized (favoriteVideos) {
									Iterator<PhotoItem> itr = favoriteVideos
											.iterator();
									while (itr.hasNext()) {
										PhotoItem item = itr.next();
										if (item.getMediaId() == id) {
											itr.remove();
											removed = true;
											break;
										}
									}
								}
								if (removed) {
									saveVideos(activity);
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (callback != null)
												callback.onComplete();
										}
									});
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only while themes is null or empty. SQLCipher's native libraries are loaded before any
	 * database is opened. An existing database file is read directly; otherwise the asset is
	 * copied into the cache directory first, and themes stay unset if the copy fails.
	 */
	public void loadEncryptedDb(Context context) {
		if (themes == null || themes.size() <= 0) {
			SQLiteDatabase.loadLibs(context);
			String path = getEncryptedDbPath(context);
			if (!StringUtils.isEmpty(path)) {
				File dbFile = new File(path);
				if (dbFile.exists() && dbFile.isFile()) {
					themes = DbQueries.getThemes(path, "YOUR_DB_PASSWORD");
					return;
				}
			}
			File tempDir = getCacheDir(context, false);
			if (tempDir != null
					&& FileUtils.copyAsset(context, "encrypted20.db",
							"encrypted20.db", tempDir.getAbsolutePath())) {
				themes = DbQueries.getThemes(path, "YOUR_DB_PASSWORD");
			}
		}
	}

	/**
	 * Returns a random quote in the language chosen in preferences, or null when the database is
	 * unavailable.
	 */
	public Quotes getQuotes(Context context) {
		Quotes quotes = null;
		if (ensureQuotesDb(context)) {
			String path = getQuotesDbPath(context);
			if (!StringUtils.isEmpty(path)) {
				File dbFile = new File(path);
				if (dbFile.exists() && dbFile.isFile()) {
					quotes = DbQueries.getRandomQuote(path, "YOUR_DB_PASSWORD",
							Prefs.getLanguage(context));
				}
			}
		}
		return quotes;
	}

	/**
	 * True when quotes.db already exists. Otherwise the asset is copied into the cache directory,
	 * and the result of that copy is returned. Without a cache directory it returns false.
	 */
	public boolean ensureQuotesDb(Context context) {
		boolean successful = false;
		String path = getQuotesDbPath(context);
		if (!StringUtils.isEmpty(path)) {
			File dbFile = new File(path);
			if (dbFile.exists() && dbFile.isFile()) {
				successful = true;
				return true;
			}
		}
		File tempDir = getCacheDir(context, false);
		if (tempDir != null) {
			successful = FileUtils.copyAsset(context, "quotes.db", "quotes.db",
					tempDir.getAbsolutePath());
		}
		return successful;
	}

	public boolean isMainScreenOpen() {
		return mainScreenOpen;
	}

	public void setMainScreenOpen(boolean mainScreenOpen) {
		this.mainScreenOpen = mainScreenOpen;
	}

	public int getSelectedThemeIndex() {
		return selectedThemeIndex;
	}

	public void setSelectedThemeIndex(int selectedThemeIndex) {
		this.selectedThemeIndex = selectedThemeIndex;
	}

	public Object getOpenedGroup() {
		return openedGroup;
	}

	public void setOpenedGroup(Object openedGroup) {
		this.openedGroup = openedGroup;
	}

	public boolean isInterstitialShown() {
		return interstitialShown;
	}

	public void setInterstitialShown(boolean interstitialShown) {
		this.interstitialShown = interstitialShown;
	}

	public void loadBackgroundFiles(Context context) {
		if (backgroundFiles != null) {
			backgroundFiles.clear();
			backgroundFiles = null;
		}
		try {
			// With no theme selected or themes not loaded, the resulting exception is caught and
			// backgroundFiles stays null.
			EqualizerState theme = getSelectedTheme(context);
			String[] files = context.getAssets().list(
					"themes/" + String.valueOf(theme.getId()));
			if (files != null && files.length > 0) {
				backgroundFiles = new ArrayList<CheckableItem>();
				String assetName = Prefs.getBackground(context);
				for (String file : files) {
					String assetPath = "assets://themes/" + String.valueOf(theme.getId())
							+ "/" + file;
					boolean checked = assetName.equalsIgnoreCase(assetPath);
					CheckableItem item = new CheckableItem(assetPath, checked);
					item.setSummary(file);
					backgroundFiles.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unchecks every entry in memory only. The saved background preference is not changed.
	 */
	public void clearBackgroundSelection() {
		if (backgroundFiles != null && backgroundFiles.size() > 0) {
			for (CheckableItem item : backgroundFiles) {
				item.setChecked(false);
			}
		}
	}

	public ArrayList<CheckableItem> getBackgroundFiles() {
		return backgroundFiles;
	}

	/**
	 * Runs on the executor, so the labels may still be set for a short time after this returns. It
	 * resets labels for albums, folders and artists but not playlists.
	 */
	public void clearCountLabels() {
		TaskExecutor.getInstance().getExecutor()
				.execute(new Runnable() {
					@Override
					public void run() {
						if (albums != null && albums.size() > 0) {
							for (MusicPlaylist playlist : albums) {
								playlist.setCountLabel(null);
							}
						}

						if (folders != null && folders.size() > 0) {
							for (MusicPlaylist playlist : folders) {
								playlist.setCountLabel(null);
							}
						}

						if (artists != null && artists.size() > 0) {
							for (MusicPlaylist playlist : artists) {
								playlist.setCountLabel(null);
							}
						}
					}
				});
	}

	public ArrayList<PhotoItem> getVideoQueue() {
		return videoQueue;
	}

	public void setVideoQueue(ArrayList<PhotoItem> videoQueue) {
		this.videoQueue = videoQueue;
	}

	public ArrayList<PhotoItem> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<PhotoItem> videos) {
		this.videos = videos;
	}

	public void setVideoAlbums(ArrayList<VideoAlbum> videoAlbums) {
		this.videoAlbums = videoAlbums;
	}

	public ArrayList<VideoAlbum> getVideoAlbums() {
		return videoAlbums;
	}

	public ArrayList<PhotoItem> getFavoriteVideos() {
		return favoriteVideos;
	}

}
