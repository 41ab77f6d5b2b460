/*
 * Binds PhotoAlbum items into rows that show a thumbnail, the album name and its item count in
 * brackets. Each row view is inflated once and then reused through a holder kept in the view's
 * tag. Theme colors and the typeface are applied only at inflation, since they do not vary per
 * row. Thumbnails load asynchronously through the shared ImageLoader, using the display options
 * given at construction.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartFragmentActivity;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AlbumAdapter extends SelectableAdapter {
    public static final String TAG = AlbumAdapter.class.getSimpleName();
    private DisplayImageOptions displayOptions;
    private Typeface typeface;

    /**
     * The context must be a SmartFragmentActivity, because buildView casts it to read
     * headlineColor and bodyColor. Every entry in items must be a PhotoAlbum.
     */
    public AlbumAdapter(Activity activity, ArrayList<?> items, Typeface typeface, DisplayImageOptions options) {
        super(activity, items);
        this.displayOptions = options;
        this.typeface = typeface;
    }

    @Override
    public View buildAltView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent) {
        AlbumAdapter.AlbumViewHolder holder;
        if (convertView == null) {
            holder = new AlbumAdapter.AlbumViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_photo_album, null);
            // The tag is set before the lookups below, so every reused view carries a holder. The
            // styling in this branch runs once per inflated view, not on each bind.
            convertView.setTag(holder);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name_album);
            holder.nameView.setTextColor(((SmartFragmentActivity) this.context).headlineColor);
            holder.indicatorView = (MaterialDesignIconView) convertView.findViewById(R.id.indicator);
            holder.indicatorView.setTextColor(((SmartFragmentActivity) this.context).bodyColor);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.img_thumb);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            holder.countView.setTextColor(((SmartFragmentActivity) this.context).bodyColor);
            holder.nameView.setTypeface(this.typeface);
            holder.countView.setTypeface(this.typeface);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        PhotoAlbum album = (PhotoAlbum) this.items.get(position);
        // Albums with no thumbnail path start no image load; a reused row drops its pending load
        // and shows the default image again.
        if (!StringUtils.isEmpty(album.getThumbnailPath())) {
            ImageLoader.getInstance().displayImage("file://" + album.getThumbnailPath(), holder.thumbView, this.displayOptions);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.thumbView);
            holder.thumbView.setImageResource(R.drawable.ic_img_def);
        }

        holder.nameView.setText(album.getName());
        // The count comes from the album's own item list, which must not be null here; clearItems
        // sets it to null. An album holding 12 items reads (12). Albums that MediaQuery builds
        // from only an id and a name show (0) until their items are set.
        holder.countView.setText("(" + album.getItems().size() + ")");
        return convertView;
    }

    private static class AlbumViewHolder {
        public TextView nameView;
        public MaterialDesignIconView indicatorView;
        public ImageView thumbView;
        public TextView countView;
        private AlbumViewHolder() {
        }
    }
}
