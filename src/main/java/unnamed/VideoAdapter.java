/*
 * Builds the rows of a non-draggable video list through SelectableAdapter's buildView. It reuses a
 * convertView only if its tag is a VideoViewHolder. Otherwise it inflates item_video and looks up
 * and themes its views once. Each call then binds the title, duration, age since the video's date,
 * a thumbnail or default image, and the heart icon. Row and heart clicks are forwarded to an
 * optional OnVideoActionListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartFragmentActivity;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.custom.musicplayer.theme.view.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.Date;

public class VideoAdapter extends SelectableAdapter implements MenuConfig {
	public final static String TAG = VideoAdapter.class.getSimpleName();
    private Typeface titleTypeface;
    private Typeface timeTypeface;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;
    /**
     * Fixed at construction, so all ages are measured against the moment the adapter was created.
     */
    private final Date now;

    public VideoAdapter(SmartFragmentActivity context, ArrayList<PhotoItem> items,
    		Typeface titleTypeface, Typeface timeTypeface, DisplayImageOptions options) {
        super(context, items);    
        
        this.titleTypeface = titleTypeface;
        this.timeTypeface = timeTypeface;
        this.imageOptions = options;
        
        // The inflater is fetched once and reused for every new row.
        this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.now = new Date();
    }

    @Override
    public View buildAltView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent) {
        return buildView(convertView, position);
    }

    public View buildView(View convertView, int position) {
        VideoViewHolder holder;
        // A recycled view whose tag is not a VideoViewHolder is inflated anew rather than reused,
        // so the cast in the else branch cannot fail.
        if (convertView == null
				|| (convertView != null && !(convertView.getTag() instanceof VideoViewHolder))) {
            holder = new VideoViewHolder();
            convertView = inflater.inflate(R.layout.item_video, null);
            convertView.setTag(holder);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_song);
			holder.titleView.setTypeface(this.titleTypeface);
			
			holder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);
			holder.durationView.setTypeface(timeTypeface);			
			
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.timeView.setTypeface(timeTypeface);			
			
			holder.favoriteIcon = (MaterialDesignIconView) convertView.findViewById(R.id.img_favorite);
			holder.favoriteLayout = (MaterialRippleLayout) convertView.findViewById(R.id.layout_favorite);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_video);
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			
			// set theme
			holder.favoriteIcon.setTextColor(((SmartFragmentActivity)context).headlineColor);
			holder.titleView.setTextColor(((SmartFragmentActivity)context).headlineColor);
			
			holder.favoriteLayout.setRippleColor(context
					.getResources().getColor(
							R.color.db_ripple_material_dark));
			
			holder.rootLayout
					.setBackgroundResource(R.drawable.bg_ripple_dark_selector);
			
			// false tells the image loader not to measure the view's actual size.
			holder.imageAware = new ImageViewAware(holder.imageView, false);
        } else {
        	holder = (VideoViewHolder) convertView.getTag();
        }

        // items is the list handed to SelectableAdapter, and its entries are assumed to be
        // PhotoItem.
        final PhotoItem photo = (PhotoItem) items.get(position);
        holder.titleView.setText(Html.fromHtml(photo.getDisplayTitle(context)));
        holder.durationView.setText(((SmartFragmentActivity) context).formatDuration(photo.getDuration()));
        final boolean saved = photo.isFavorite();
        holder.favoriteIcon.setText(Html.fromHtml(context.getString(saved ? R.string.icon_heart : R.string.icon_heart_outline)));
        
        Date time = photo.getDate();
		if (time != null) {
			holder.timeView.setVisibility(View.VISIBLE);
			long dateMillis = time.getTime();
			// Integer division turns milliseconds into whole seconds. For example, a gap of 3 601
			// 999 ms becomes 3 601 seconds before formatting.
			long diff = now.getTime() - dateMillis;
			diff = diff / 1000;
			String pretty = TimeFormatter.format(context, diff);
			holder.timeView.setText(pretty);
		} else {
			holder.timeView.setVisibility(View.GONE);
		}
		
		if (!StringUtils.isEmpty(photo.getPath())) {
			String videoUri = "video://" + photo.getPath();
			ImageLoader.getInstance().displayImage(videoUri, holder.imageAware, imageOptions);
		} else {					
			// Stops any thumbnail load still pending from this view's earlier item, so it cannot
			// overwrite the default image.
			ImageLoader.getInstance().cancelDisplayTask(holder.imageAware);
			holder.imageView.setImageResource(R.drawable.ic_video_default);
		}
		
		// Listeners are set again on every call, so they capture the current photo and not the one
		// the recycled view showed before.
		holder.rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) listener.onVideoClick(photo);
			}
		});
		holder.favoriteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) listener.onFavoriteClick(photo);
			}
		});
		return convertView;
	}

    /**
     * Read when a click happens, so setListener can be called after rows have been built.
     */
    private OnVideoActionListener listener;

    public void setListener(OnVideoActionListener listener) {
        this.listener = listener;
    }

    public interface OnVideoActionListener {
        void onVideoClick(PhotoItem video);
        void onFavoriteClick(PhotoItem video);
    }	
	
	private static class VideoViewHolder {
		public TextView titleView;
		public TextView durationView;
		public TextView timeView;
        public ImageView imageView;
        public MaterialDesignIconView favoriteIcon;
        public MaterialRippleLayout favoriteLayout;
        public RelativeLayout rootLayout;
        public ImageViewAware imageAware;
	}
}
