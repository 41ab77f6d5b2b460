/*
 * Playlist that also keeps a folder name, separate from the display name passed to MusicPlaylist
 * as its name.
 */
package unnamed;

public class FolderPlaylist extends MusicPlaylist {
    private String folderName;

    public FolderPlaylist() {
    }

    public FolderPlaylist(long id, String folderName, String displayName) {
        super(id, displayName);
        this.folderName = folderName;
    }

    public String getFolderName() {
        return this.folderName;
    }
}
