package unnamed;

import android.content.Context;

import com.custom.musicplayer.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * songs is null after the no-arg constructor, and then add, remove and the count label treat the
 * list as empty.
 */
public class MusicPlaylist extends NamedEntity {
    private ArrayList<Track> songs;
    private String countLabel;

    public MusicPlaylist(long id, String name) {
        super(id, name);
        this.songs = new ArrayList();
    }

    public MusicPlaylist(){}

    /**
     * Tracks are deduplicated by getId, so a track whose id is already present is dropped
     * silently. track must not be null.
     */
    public void addSong(Track track) {
        if (this.songs != null) {

            boolean allow = true;

            for (Track tmp: songs) {
                if(tmp.getId() == track.getId()){
                    allow = false;
                    break;
                }
            }

            if(allow){
                this.songs.add(track);
            }

        }
    }

    /**
     * Removes only the first track with a matching id. Returns false when none matches or the
     * list is null or empty.
     */
    public boolean removeSong(Track track) {
        if (this.songs != null && this.songs.size() > 0) {
            Iterator<Track> iterator = this.songs.iterator();

            while (iterator.hasNext()) {
                Track t = iterator.next();
                if (t.getId() == track.getId()) {
                    iterator.remove();
                    return true;
                }
            }

        }
        return false;
    }

    public ArrayList<Track> getSongs() {
        return this.songs;
    }

    /**
     * The label is computed once and cached. setCountLabel replaces it, and an empty value forces
     * a recount. Counts of 0 or 1 use the singular format.
     */
    public String getCountLabel(Context context) {
        if (StringUtils.isEmpty(this.countLabel)) {
            int count = this.songs != null ? this.songs.size() : 0;
            this.countLabel = count <= 1 ? String.format(context.getString(R.string.format_number_music), new Object[]{String.valueOf(count)}) : String.format(context.getString(R.string.format_number_musics), new Object[]{String.valueOf(count)});
        }

        return this.countLabel;
    }

    public void setCountLabel(String countLabel) {
        this.countLabel = countLabel;
    }
}
