/*
 * Video bucket model with an id, a name and a list of PhotoItems that starts empty and grows
 * through addItem, which skips null items.
 */
package unnamed;

import android.content.Context;

import com.custom.musicplayer.R;

import java.util.ArrayList;

public class VideoAlbum {
    private String name;
    private ArrayList<PhotoItem> items = new ArrayList();
    private long id;
    private String countLabel;

    public VideoAlbum(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList<PhotoItem> getItems() {
        return this.items;
    }

    public void addItem(PhotoItem item) {
        if (this.items != null && item != null) {
            this.items.add(item);
        }

    }

    public long getId() {
        return this.id;
    }

    /**
     * The label is built once and cached, so items added later do not change it. Counts of 0 or 1
     * use the singular format, while 3 items give the plural format filled with "3".
     */
    public String getCountLabel(Context context) {
        if (StringUtils.isEmpty(this.countLabel)) {
            int count = this.items != null ? this.items.size() : 0;
            this.countLabel = count <= 1 ? String.format(context.getString(R.string.format_number_video), new Object[]{String.valueOf(count)}) : String.format(context.getString(R.string.format_number_videos), new Object[]{String.valueOf(count)});
        }

        return this.countLabel;
    }
}
