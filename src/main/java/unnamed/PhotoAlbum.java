/*
 * Image bucket model holding an id, a name, a thumbnail path and a list of PhotoItems, which
 * starts empty with either constructor.
 */
package unnamed;

import java.util.ArrayList;

public class PhotoAlbum {
    private String name;
    private ArrayList<PhotoItem> items = new ArrayList();
    private String thumbnailPath;
    private long id;

    public PhotoAlbum(){
    }

    public PhotoAlbum(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList<PhotoItem> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<PhotoItem> items) {
        this.items = items;
    }

    /**
     * Empties the list and then drops it, so getItems returns null afterwards until setItems
     * supplies a new list.
     */
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }

    }

    public long getId() {
        return this.id;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
