/*
 * Binds PhotoItems into a grid of thumbnails, with a check indicator shown on selected items. A
 * tap on either the thumbnail or the indicator runs the same selection rules, chosen by
 * singleChoice and multiSelect, and reports the requested new state through OnItemCheckListener.
 * The adapter never sets the tapped item's own flag. It changes selection itself only when
 * clearing the other items in single choice mode, or in deselectAll. The indicator follows
 * isSelected on the next bind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartFragmentActivity;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class PhotoGalleryAdapter extends SelectableAdapter {
    public static final String TAG = PhotoGalleryAdapter.class.getSimpleName();
    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;
    private boolean singleChoice;
    private boolean multiSelect;
    /**
     * May be null; every report checks for it first, so with no listener set, no state change is
     * reported.
     */
    public PhotoGalleryAdapter.OnItemCheckListener listener;

    public interface OnItemCheckListener {
        void onItemChecked(PhotoItem item, boolean checked);
    }

    /**
     * Every item must be a PhotoItem, since buildView, the click handlers and deselectAll cast
     * them.
     */
    public PhotoGalleryAdapter(SmartFragmentActivity activity, ArrayList<?> items, DisplayImageOptions options) {
        super(activity, items);
        this.displayOptions = options;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View buildAltView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View buildView(final int position, View convertView, ViewGroup parent) {
        PhotoGalleryAdapter.ImageViewHolder holder;
        if (convertView == null) {
            holder = new PhotoGalleryAdapter.ImageViewHolder();
            convertView = this.inflater.inflate(R.layout.item_photo_gallery, null);
            convertView.setTag(holder);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img_view);
            holder.indicatorView = (MaterialDesignIconView) convertView.findViewById(R.id.icon_checked);
            // The accent color is applied only when the view is inflated, so reused views keep the
            // color they were given then.
            holder.indicatorView.setTextColor(((SmartFragmentActivity) context).themeConfig.getAccentColor());
        } else {
            holder = (PhotoGalleryAdapter.ImageViewHolder) convertView.getTag();
        }

        final PhotoItem item = (PhotoItem) this.items.get(position);
        holder.indicatorView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        // The listeners are recreated on every bind, so they capture this position and item rather
        // than those from the view's earlier use.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without single choice or multi-select, a tap reports only on an already selected
                // item, and it reports false: tapping a selected item asks to uncheck it, and
                // tapping an unselected one does nothing. With multi-select on, every tap reports
                // the toggled state.
                if (!singleChoice) {
                    if (multiSelect) {
                        if (PhotoGalleryAdapter.this.listener != null) {
                            PhotoGalleryAdapter.this.listener.onItemChecked(item, !item.isSelected());
                        }
                    } else if (item.isSelected() && PhotoGalleryAdapter.this.listener != null) {
                        PhotoGalleryAdapter.this.listener.onItemChecked(item, !item.isSelected());
                    }
                } else {
                    // Single choice clears every other item before reporting. indexOf finds each
                    // item by equality, so the tapped item keeps its flag, and the listener
                    // receives its toggled value; if it was the selected one, that value unselects
                    // it.
                    Iterator iterator = PhotoGalleryAdapter.this.items.iterator();

                    while (iterator.hasNext()) {
                        Object object = iterator.next();
                        if (PhotoGalleryAdapter.this.items.indexOf(object) != position) {
                            ((PhotoItem) object).setSelected(false);
                        }
                    }

                    if (PhotoGalleryAdapter.this.listener != null) {
                        PhotoGalleryAdapter.this.listener.onItemChecked(item, !item.isSelected());
                    }
                }

            }
        });
        // Uses the same rules as the thumbnail handler, so tapping the indicator behaves like
        // tapping the image.
        holder.indicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!singleChoice) {
                    if (multiSelect) {
                        if (PhotoGalleryAdapter.this.listener != null) {
                            PhotoGalleryAdapter.this.listener.onItemChecked(item, !item.isSelected());
                        }
                    } else if (item.isSelected() && PhotoGalleryAdapter.this.listener != null) {
                        PhotoGalleryAdapter.this.listener.onItemChecked(item, !item.isSelected());
                    }
                } else {
                    Iterator iterator = PhotoGalleryAdapter.this.items.iterator();

                    while (iterator.hasNext()) {
                        Object object = iterator.next();
                        if (PhotoGalleryAdapter.this.items.indexOf(object) != position) {
                            ((PhotoItem) object).setSelected(false);
                        }
                    }

                    if (PhotoGalleryAdapter.this.listener != null) {
                        PhotoGalleryAdapter.this.listener.onItemChecked(item, !item.isSelected());
                    }
                }

            }
        });
        if (!StringUtils.isEmpty(item.getPath())) {
            ImageLoader.getInstance().displayImage("file://" + item.getPath(), holder.thumbnailView, this.displayOptions);
        }
        return convertView;
    }

    /**
     * Clears the flags only and does not call notifyDataSetChanged, so the indicators update on
     * the next bind.
     */
    public void deselectAll() {
        if (this.items != null) {
            Iterator iterator = this.items.iterator();

            while (iterator.hasNext()) {
                PhotoItem item = (PhotoItem) iterator.next();
                item.setSelected(false);
            }
        }

    }

    /**
     * Ignored while single choice is on; otherwise the grid is rebound so taps follow the new
     * mode.
     */
    public void setMultiSelect(boolean multiSelect) {
        if (!this.singleChoice) {
            this.multiSelect = multiSelect;
            this.notifyDataSetChanged();
        }

    }

    public void setOnItemCheckListener(PhotoGalleryAdapter.OnItemCheckListener listener) {
        this.listener = listener;
    }

    /**
     * singleChoice is checked before multiSelect in the handlers, so multiSelect keeps its value
     * but has no effect until single choice is turned off.
     */
    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
        this.notifyDataSetChanged();
    }

    private static class ImageViewHolder {
        public ImageView thumbnailView;
        public MaterialDesignIconView indicatorView;
        private ImageViewHolder() {
        }
    }
}
