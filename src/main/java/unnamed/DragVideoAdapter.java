/*
 * Shows a draggable RecyclerView list of videos, each entry a Pair of a long id and a PhotoItem,
 * in rows inflated from item_drag_video. Both onBindViewHolder overloads cast the holder and route
 * into bindHolder, which lets DragItemAdapter bind first and then fills in the title, duration,
 * age, thumbnail and heart icon. setItemList keeps videoList on the same list the base class
 * holds, so bindHolder and getItemId read the same positions. Row and heart clicks go to an
 * optional OnDragVideoActionListener, and the adapter itself changes no item state.
 */
package unnamed;

import android.graphics.Typeface;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartFragmentActivity;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.custom.musicplayer.theme.view.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DragVideoAdapter extends DragItemAdapter implements MenuConfig {
	public static final String TAG = DragVideoAdapter.class.getSimpleName();
	private final SmartFragmentActivity activity;
	private DisplayImageOptions imageOptions;
	private OnDragVideoActionListener listener;
	private ArrayList<Pair<Long, PhotoItem>> videoList;
	private Typeface titleTypeface;
	private Typeface durationTypeface;
    /**
     * Captured once at construction, so every row's age is measured against this fixed instant and
     * does not grow while the adapter lives.
     */
    private final Date now;
	
	public DragVideoAdapter(SmartFragmentActivity activity,
			ArrayList<Pair<Long, PhotoItem>> items, Typeface titleTypeface,
			Typeface durationTypeface,
			DisplayImageOptions options, boolean dragEnabled) {
		super(dragEnabled);
		this.activity = activity;
		this.videoList = items;
		this.imageOptions = options;
		this.titleTypeface = titleTypeface;
		this.durationTypeface = durationTypeface;
		this.imageOptions = options;
		this.now = new Date();
		// getItemId returns each Pair's first value, so those ids should be unique. RecyclerView
		// rejects this call once observers are registered, which is why it sits in the
		// constructor.
		setHasStableIds(true);
		setItemList(items);		
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		DragVideoViewHolder vh = (DragVideoViewHolder) holder;
		bindHolder(vh, position);
	}

	@Override
	public void onBindViewHolder(DragItemAdapter.ViewHolder holder, int position) {
		DragVideoViewHolder vh = (DragVideoViewHolder) holder;
		bindHolder(vh, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void setItemList(List list) {
		super.setItemList(list);
		// The list must be an ArrayList, or this cast throws ClassCastException. Element types are
		// not checked, so a list of another element type fails later, at get(position).second in
		// bindHolder.
		this.videoList = (ArrayList<Pair<Long, PhotoItem>>) list;
	}

	public DragVideoViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drag_video, parent, false);
        return new DragVideoViewHolder(view);	
	}
	
	public void bindHolder(DragVideoViewHolder holder, int position) {
		// Runs DragItemAdapter's own per-row binding before this row's content is set.
		super.onBindViewHolder(holder, position);
		final PhotoItem video = videoList.get(position).second;
		final DragVideoViewHolder vh = holder;	
		vh.titleView.setText(Html.fromHtml(video.getDisplayTitle(activity)));
        vh.durationView.setText(activity.formatDuration(video.getDuration()));

        Date time = video.getDate();
		if (time != null) {
			vh.timeView.setVisibility(View.VISIBLE);
			long duration = time.getTime();
			// The millisecond gap is turned into whole seconds by integer division. For example, a
			// date 90 500 ms before now gives 90 500, then 90, which is passed to TimeFormatter. A
			// date later than now gives a negative value.
			long diff = now.getTime() - duration;
			diff = diff / 1000;
			String pretty = TimeFormatter.format(activity, diff);
			vh.timeView.setText(pretty);
		} else {
			vh.timeView.setVisibility(View.GONE);
		}		

		if (!StringUtils.isEmpty(video.getPath())) {
			String videoUri = "video://" + video.getPath();
			ImageLoader.getInstance().displayImage(videoUri, vh.imageAware, imageOptions);
		} else {					
			// A recycled row may still have a load pending for its previous video, so that load is
			// cancelled before the default drawable is set.
			ImageLoader.getInstance().cancelDisplayTask(vh.imageAware);
			vh.imageView.setImageResource(R.drawable.ic_video_default);
		}

		// listener is read at click time, so a listener set after binding still receives clicks.
		vh.rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onVideoClick(video);
				}
			}
		});
        
        // Only forwards the click. The heart icon changes only when the row is bound again after
        // the item's favorite state changes.
        vh.favoriteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onFavoriteClick(video);
				}
			}
		});
        // Chooses the filled heart string for favourites and the outline string otherwise.
        boolean saved = video.isFavorite();
        vh.favoriteIcon.setText(Html.fromHtml(activity.getString(saved ? R.string.icon_heart : R.string.icon_heart_outline)));
	}

	public void setListener(OnDragVideoActionListener listener) {
		this.listener = listener;
	}

	@Override
	public long getItemId(int position) {
		// Reads the base class's mItemList rather than videoList. After setItemList both refer to
		// the same list, so positions agree.
		return ((Pair<Long, PhotoItem>) mItemList.get(position)).first;
	}
	
    /**
     * Holds one row. layout_drag_drop is passed to the base ViewHolder as the drag handle. Views
     * are looked up and styled once, with typefaces, the headline colour and the ripple colour, so
     * binding only sets content. As an inner class it reads the adapter's activity and typefaces,
     * which the constructor sets before any holder exists.
     */
    public class DragVideoViewHolder extends DragItemAdapter<Pair<Long, PhotoItem>, DragVideoViewHolder>.ViewHolder {
		public RelativeLayout rootLayout;
        public LinearLayout dragLayout;
        public MaterialDesignIconView favoriteIcon;
        public MaterialRippleLayout favoriteLayout;
        public TextView titleView;
        public TextView durationView;
        public TextView timeView;
        public ImageView imageView;
        public ImageViewAware imageAware;
        
        public DragVideoViewHolder(View itemView) {
            super(itemView, R.id.layout_drag_drop);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.layout_root);
	        dragLayout = (LinearLayout) itemView.findViewById(R.id.layout_drag_drop);
	        favoriteIcon = (MaterialDesignIconView) itemView.findViewById(R.id.img_favorite);
	        favoriteLayout = (MaterialRippleLayout) itemView.findViewById(R.id.layout_favorite);
	        favoriteIcon.setTextColor(activity.headlineColor);
	        titleView = (TextView) itemView.findViewById(R.id.tv_song);
	        titleView.setTypeface(titleTypeface);
	        durationView = (TextView) itemView.findViewById(R.id.tv_duration);
	        durationView.setTypeface(durationTypeface);
	        timeView = (TextView) itemView.findViewById(R.id.tv_time);
	        timeView.setTypeface(durationTypeface);
			imageView = (ImageView) itemView.findViewById(R.id.img_video);
	        rootLayout = (RelativeLayout) itemView.findViewById(R.id.layout_root);
	        
	        favoriteLayout.setRippleColor(activity.getResources().getColor(
					R.color.db_ripple_material_dark));
	        // false tells the image loader not to measure the view's actual size.
	        imageAware = new ImageViewAware(imageView, false);	        
        }
        
        /**
         * Returns true, so a long click on the row counts as handled.
         */
        @Override
        public boolean onItemLongClicked(View view) {
        	return true;
        }
    }
		
	public interface OnDragVideoActionListener {
        void onVideoClick(PhotoItem video);
        void onFavoriteClick(PhotoItem video);
	}
}
