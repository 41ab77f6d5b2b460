/*
 * Keeps one shared playback state: the track list, the selected track and its index, an optional
 * queued track, the MediaPlayer and four audio effects. Select, append and queue calls edit the
 * list and keep position in step with it. getNextSong and getPreviousSong move position according
 * to the shuffle and repeat settings read from Prefs, and update currentSong as they go. The
 * player and effects are only stored here through setters; releaseEffects frees the effects, and
 * destroy drops the singleton.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class PlaybackManager {
    public static final String TAG = PlaybackManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and cleared by destroy, after which the next call
     * builds a fresh instance with empty state.
     */
    private static PlaybackManager instance;
    private ArrayList<Track> playlist;
    private Track currentSong;
    /**
     * The track getNextSong jumps to first, set by queueSong and cleared once getNextSong returns
     * it.
     */
    private Track queuedSong;
    /**
     * -1 means no selection; clearPlaylist sets it, and so does setPlaylist with an empty list.
     */
    private int position = -1;
    private Random random = new Random();
    private MediaPlayer mediaPlayer;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    /**
     * Set only through setLoading; clearPlaylist and setPlaylist reset it to false.
     */
    private boolean loading;

    private PlaybackManager() {
    }

    public static PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    public void destroy() {
        if (playlist != null) {
            playlist.clear();
            playlist = null;
        }
        random = null;
        instance = null;
    }

    /**
     * One try covers all four effects, so an exception from one release skips the ones after it
     * and leaves their fields set.
     */
    public void releaseEffects() {
        try {
            if (equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
            if (bassBoost != null) {
                bassBoost.release();
                bassBoost = null;
            }
            if (virtualizer != null) {
                virtualizer.release();
                virtualizer = null;
            }
            if (presetReverb != null) {
                presetReverb.release();
                presetReverb = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearPlaylist() {
        if (playlist != null) {
            playlist.clear();
            playlist = null;
        }
        loading = false;
        position = -1;
        currentSong = null;
    }

    /**
     * Keeps the current selection when it can. If the new list holds a track with currentSong's
     * id, position points to it; for example, that id at index 2 gives position 2. Otherwise
     * position becomes 0, or -1 for an empty list. A null list leaves position unchanged, and
     * currentSong is not replaced here.
     */
    public void setPlaylist(ArrayList<Track> playlist) {
        if (this.playlist != null) {
            this.playlist.clear();
            this.playlist = null;
        }
        loading = false;
        if (playlist != null) {
            if (playlist.size() > 0) {
                boolean setFirst = true;
                if (currentSong != null) {
                    for (Track track : playlist) {
                        if (currentSong.getId() == track.getId()) {
                            position = playlist.indexOf(track);
                            setFirst = false;
                            break;
                        }
                    }
                }
                if (setFirst) {
                    position = 0;
                }
            } else {
                position = -1;
            }
        }
        this.playlist = playlist;
    }

    public Track findSong(long id) {
        if (playlist != null && playlist.size() > 0) {
            for (Track track : playlist) {
                if (track.getId() == id) {
                    return track;
                }
            }
        }
        return null;
    }

    /**
     * True when the track with this id is at index 0 or 1; an unknown id gives false.
     */
    public boolean isNearStart(long id) {
        final Track track = findSong(id);
        if (track != null) {
            final int index = playlist.indexOf(track);
            return index == 1 || index == 0;
        }
        return false;
    }

    public boolean selectSong(Track track) {
        return selectSongById(track.getId());
    }

    /**
     * An unknown id falls back to the first track; with a null or empty list nothing changes and
     * false is returned.
     */
    public boolean selectSongById(long id) {
        boolean ret = false;
        if (playlist != null && playlist.size() > 0) {
            currentSong = findSong(id);
            if (currentSong == null) {
                currentSong = playlist.get(0);
            }
            position = playlist.indexOf(currentSong);
            if (position < 0) {
                position = 0;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Removes the first track with the same id; position and currentSong are left unchanged.
     */
    public boolean removeSong(Track track) {
        if (playlist != null && playlist.size() > 0 && track != null) {
            for (Iterator<Track> iterator = playlist.iterator(); iterator.hasNext(); ) {
                Track item = iterator.next();
                if (item.getId() == track.getId()) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<Track> getPlaylist() {
        return playlist;
    }

    public Track getCurrentSong() {
        return currentSong;
    }

    public Track getNextSong(Context context, boolean fromNoti) {
        if (playlist != null) {
            // A queued track takes priority over repeat and shuffle. If it is no longer in the
            // list, the mark stays and the normal rules below apply.
            if (queuedSong != null) {
                final int queuePosition = playlist.indexOf(queuedSong);
                if (queuePosition >= 0) {
                    queuedSong = null;
                    position = queuePosition;
                    currentSong = playlist.get(position);
                    return currentSong;
                }
            }
            int size = playlist.size();
            Logger.debug(TAG, "==========>currentIndex=" + position);
            // A position equal to size is accepted, and after the increment it wraps to 0 like the
            // end of the list.
            if (size > 0 && position >= 0 && position <= size) {
                final int repeat = Prefs.getRepeatMode(context);
                // repeat mode 1 replays the current song
                if (repeat == 1 && fromNoti
                        && currentSong != null) {
                    return currentSong;
                }
                final boolean shuffle = Prefs.isShuffle(context);
                if (shuffle) {
                    // Shuffle picks any index uniformly, so the same track can come up again
                    // straight away.
                    position = random.nextInt(size);
                    currentSong = playlist.get(position);
                    return currentSong;
                }
                ++position;
                // Past the end, position and currentSong move to the first track even when null is
                // returned. For example, size 3 and position 2 give position 0; repeat mode 2
                // returns that track, and any other mode returns null.
                if (position >= size) {
                    position = 0;
                    currentSong = playlist.get(position);
                    // repeat mode 2 wraps around the whole list
                    if (repeat == 2) {
                        return currentSong;
                    } else {
                        return null;
                    }
                } else {
                    currentSong = playlist.get(position);
                    return currentSong;
                }
            }
        }
        return null;
    }

    public Track getPreviousSong(Context context) {
        if (playlist != null) {
            int size = playlist.size();
            if (size > 0 && position >= 0 && position <= size) {
                final int repeat = Prefs.getRepeatMode(context);
                final boolean shuffle = Prefs.isShuffle(context);
                if (shuffle) {
                    position = random.nextInt(size);
                    currentSong = playlist.get(position);
                    return currentSong;
                }
                --position;
                // Before the start, position and currentSong move to the last track, as in
                // getNextSong: size 3 and position 0 give position 2, which is returned only in
                // repeat mode 2. Repeat mode 1 has no special case here.
                if (position < 0) {
                    position = size - 1;
                    currentSong = playlist.get(position);
                    if (repeat == 2) {
                        return currentSong;
                    } else {
                        return null;
                    }
                } else {
                    currentSong = playlist.get(position);
                    return currentSong;
                }
            }
        }
        return null;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isPlaying() {
        try {
            if (hasAudioSession()) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hasAudioSession() {
        boolean ret = false;
        try {
            // A null player or a session id of 0 counts as no session, and so does any exception
            // from the player.
            if ((mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0) != 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public void setEqualizer(Equalizer equalizer) {
        this.equalizer = equalizer;
    }

    /**
     * With no list yet, the given track itself, not a copy, becomes a one-item list through
     * setPlaylist, which also sets position. Otherwise a copy is added at the end unless a track
     * with the same id is present; a duplicate or a null copy returns false.
     */
    public boolean appendSong(Track track) {
        boolean ret = false;
        if (track != null) {
            if (playlist == null) {
                ArrayList<Track> list = new ArrayList<>();
                list.add(track);
                setPlaylist(list);
                return true;
            } else {
                final Track sameTrack = findSong(track.getId());
                if (sameTrack == null) {
                    final Track newTrack = track.copy();
                    if (newTrack != null) {
                        playlist.add(newTrack);
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Inserts a copy at index 1, after the first track, and marks it for getNextSong. With fewer
     * than two tracks it is only appended, unmarked. An existing track at index 2 or later moves
     * to 1; at 0 or 1 this returns false. Position follows the track it pointed at.
     */
    public boolean queueSong(Track track) {
        boolean ret = false;
        if (track != null) {
            // With no list, the track starts a new list through setPlaylist and is not marked as
            // queued.
            if (playlist == null) {
                ArrayList<Track> list = new ArrayList<>();
                list.add(track);
                setPlaylist(list);
                return true;
            } else {
                final Track sameTrack = findSong(track.getId());
                if (sameTrack == null) {
                    final Track newTrack = track.copy();
                    if (newTrack != null) {
                        if (playlist.size() >= 2) {
                            queuedSong = newTrack;
                            playlist.add(1, newTrack);
                            // Inserting at index 1 shifts every track at index 1 or later one step
                            // right, so a position of 1 or more follows it: position 3 becomes 4,
                            // and position 0 stays.
                            if (position >= 1) {
                                position++;
                            }
                        } else {
                            playlist.add(newTrack);
                        }
                        ret = true;
                    }
                } else {
                    final int sameIndex = playlist.indexOf(sameTrack);
                    if (sameIndex > 1) {
                        queuedSong = sameTrack;
                        playlist.remove(sameIndex);
                        playlist.add(1, sameTrack);
                        // Moving a track from sameIndex to 1 shifts the tracks between them right
                        // by one. For sameIndex 4, position 4 becomes 1, positions 1 to 3 each
                        // grow by one, and position 0 or anything above 4 stays.
                        if (position == sameIndex) {
                            position = 1;
                        } else if (position >= 1 && position < sameIndex) {
                            position++;
                        }
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    public BassBoost getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(BassBoost bassBoost) {
        this.bassBoost = bassBoost;
    }

    public Virtualizer getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(Virtualizer virtualizer) {
        this.virtualizer = virtualizer;
    }

    public PresetReverb getPresetReverb() {
        return presetReverb;
    }

    public void setPresetReverb(PresetReverb presetReverb) {
        this.presetReverb = presetReverb;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
