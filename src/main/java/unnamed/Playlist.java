package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Only trackIds is serialized, under "tracks". The Track list, color and letterIcon are
 * transient, so after Gson builds an instance they stay null until setTrackIds, addTrack or
 * applyPalette fills them.
 */
public class Playlist extends NamedEntity {
    @SerializedName("tracks")
    private ArrayList<Long> trackIds;
    private transient ArrayList<Track> tracks;
    private transient int color;
    private transient LetterIndex letterIcon;

    public Playlist(long id, String name){
        super(id, name);
        tracks = new ArrayList<Track>();
    }

    /**
     * Used when deserializing. tracks stays null here, unlike the (id, name) constructor.
     */
    public Playlist(){

    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public ArrayList<Long> getTrackIds() {
        return trackIds;
    }

    public void setTrackIds(ArrayList<Long> trackIds) {
        this.trackIds = trackIds;
        if(tracks == null) tracks = new ArrayList<Track>();
    }

    /**
     * saveId only appends when trackIds already exists. A null trackIds is never created here, so
     * the id is then kept only in tracks.
     */
    public void addTrack(Track track, boolean saveId){
        if(tracks == null) tracks = new ArrayList<Track>();
        if(tracks == null || track == null) return;
        tracks.add(track);
        if(saveId && trackIds != null){
            trackIds.add(track.getId());
        }
    }

    /**
     * Removes at most one entry from each list, matched by id, so a duplicate id leaves its other
     * copies in place.
     */
    public void removeTrack(Track track){
        if(tracks == null || track == null) return;
        Iterator<Track> iter = tracks.iterator();
        while(iter.hasNext()){
            if(iter.next().getId() == track.getId()){
                iter.remove();
                break;
            }
        }

        if(trackIds == null) return;
        Iterator<Long> iterId = trackIds.iterator();
        while(iterId.hasNext()){
            // The Long is unboxed against the long id, so ids compare by value.
            if(iterId.next() == track.getId()){
                iterId.remove();
                return;
            }
        }
    }

    public boolean containsTrack(long id){
        if(tracks == null || tracks.size() <= 0) return false;
        for(Track track : tracks){
            if(track.getId() == id){
                return true;
            }
        }
        return false;
    }

    public LetterIndex getLetterIcon(){
        return letterIcon;
    }

    public void applyPalette(ColorPalette palette){
        if(palette == null) return;
        // Cleared first so an empty or null name leaves no letter icon from an earlier name. The
        // letter is uppercased with Locale.US so the result does not depend on the device locale.
        letterIcon = null;
        if(!StringUtils.isEmpty(getName())){
            this.color = palette.pickColor(getName());
            letterIcon =  LetterIndex.builder().shape().build(String.valueOf(getName().charAt(0)).toUpperCase(Locale.US), color);
        }
    }

}
