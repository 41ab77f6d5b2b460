/*
 * Playlist that carries a description; the description can be set but is not read here.
 */
package unnamed;

public class DescribedPlaylist extends MusicPlaylist {
    private String description;

    public DescribedPlaylist(long id, String name) {
        super(id, name);
    }

    public DescribedPlaylist(){

    }

    public void setDescription(String description) {
        this.description = description;
    }
}
