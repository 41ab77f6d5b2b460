/*
 * Builds grid tiles for video albums through SelectableAdapter's buildView. A new tile is inflated
 * from item_video_group and styled once from the activity's themeConfig, with an optional fixed
 * height; any non-null convertView is reused through its tag. Each call sets the album name and
 * count label, wires the image area to an optional OnVideoGroupClickListener, and shows a
 * thumbnail of the album's last video. The tile falls back to the default icon when the album is
 * empty or null, the path is empty, or the load fails.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartFragmentActivity;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.custom.musicplayer.theme.view.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class VideoGroupAdapter extends SelectableAdapter implements MenuConfig {
    private final EqualizerState theme;
    private final LayoutInflater inflater;
    private Typeface titleTypeface;
    private Typeface countTypeface;
    private final DisplayImageOptions imageOptions;
    private final int imageHeight;
    public final static String TAG = VideoGroupAdapter.class.getSimpleName();
	private int defaultIconRes;

    public VideoGroupAdapter(SmartFragmentActivity context, ArrayList<VideoAlbum> items,
    		Typeface titleTypeface, Typeface countTypeface, DisplayImageOptions options, int height) {
        super(context, items);
        
        this.titleTypeface = titleTypeface;
        this.countTypeface = countTypeface;
        this.imageHeight = height;
        this.imageOptions = options;
        
        this.theme = context.themeConfig;
        this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A resource id of 0 is never valid, so the check in buildView skips setting the icon text
		// when this is 0.
		defaultIconRes = R.string.icon_album;
    }

    @Override
    public View buildAltView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent) {
		return buildView(convertView, position);
	}

    private View buildView(View convertView, final int position) {
        VideoGroupViewHolder contentHolder;
        // Unlike the tag check in the plain video list, any non-null convertView is taken to carry
        // a VideoGroupViewHolder.
        if (convertView == null) {
            contentHolder = new VideoGroupViewHolder();
            convertView = inflater.inflate(R.layout.item_video_group, null);
            convertView.setTag(contentHolder);
			
			contentHolder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
			contentHolder.titleView.setTypeface(this.titleTypeface);
			contentHolder.titleView.setTextColor(theme.getGridHeadlineColor());
			contentHolder.titleView.setSelected(true);

			contentHolder.countView = (TextView) convertView.findViewById(R.id.tv_number_music);
			contentHolder.countView.setTypeface(countTypeface);
			contentHolder.countView.setTextColor(theme.getGridBodyColor());
			contentHolder.imageView = (ImageView) convertView
					.findViewById(R.id.img_view);
			contentHolder.rippleLayout = (MaterialRippleLayout) convertView
					.findViewById(R.id.layout_ripple_img);
			 ((SmartFragmentActivity) context).setRippleListener(contentHolder.rippleLayout, null);

			contentHolder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_root);
			contentHolder.rootLayout.setBackgroundColor(theme.getGridItemColor());
			
			contentHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.layout_img);
			
			contentHolder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.layout_bottom);
			contentHolder.bottomLayout.setBackgroundColor(theme.getOverlayColor());
			
			contentHolder.defaultIcon = (MaterialDesignIconView) convertView.findViewById(R.id.icon_default);
			contentHolder.defaultIcon.setTextColor(theme.getIconColor());
			if (defaultIconRes != 0) {
				contentHolder.defaultIcon.setText(Html.fromHtml(context
						.getString(defaultIconRes)));
			}
			
			contentHolder.imageAware = new ImageViewAware(
					contentHolder.imageView, false);
			
			// A positive height overrides the root layout's height. Zero or less keeps the
			// layout's own value. The cast requires the root's parent in item_video_group to give
			// FrameLayout parameters.
			if (imageHeight > 0) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentHolder.rootLayout
						.getLayoutParams();
		    	lp.height = imageHeight;
		    	contentHolder.rootLayout.setLayoutParams(lp);
			}
        } else {	    	
        	contentHolder = (VideoGroupViewHolder) convertView.getTag();
        }
    	
    	final VideoAlbum album = (VideoAlbum) items.get(position);
    	contentHolder.titleView.setText(album.getName());
    	ArrayList<PhotoItem> videoList = album.getItems();
    	// Starts at 0, so a null item list and an empty one both lead to the default icon below.
    	int nItems = 0;
    	
    	if (videoList != null) {
    		nItems = videoList.size();
    	}
    	
    	// The label comes from the album itself, not from nItems.
    	contentHolder.countView.setText(album.getCountLabel(context));
        // Only the image area is clickable. The listener is read at click time, so it may be set
        // after tiles are built.
        contentHolder.imageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupClick(album);
                }
            }
        });

		if (nItems > 0) {
			// The thumbnail comes from the last video. For example, with 3 items this reads index
			// 2.
			PhotoItem lastVideo = videoList.get(nItems - 1);
			
			if (!StringUtils.isEmpty(lastVideo.getPath())) {
				String videoUri = "video://" + lastVideo.getPath();
				// Visibility is reset before the load starts, because a recycled tile may still
				// show the default icon from its earlier album.
				contentHolder.imageView.setVisibility(View.VISIBLE);
				contentHolder.defaultIcon.setVisibility(View.GONE);
				// contentHolder is assigned in two branches, so it is not effectively final. This
				// final copy is what the anonymous listener can capture.
				final VideoGroupViewHolder finalHolder = contentHolder;
				ImageLoader.getInstance().displayImage(videoUri, contentHolder.imageAware, imageOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						// On a failed load the tile switches back to the default icon.
						finalHolder. imageView.setVisibility(View.GONE);
						finalHolder. defaultIcon.setVisibility(View.VISIBLE);
					}
				});
			} else {
				contentHolder.imageView.setVisibility(View.GONE);
				contentHolder.defaultIcon.setVisibility(View.VISIBLE);
			}
		} else {
			contentHolder.imageView.setVisibility(View.GONE);
			contentHolder.defaultIcon.setVisibility(View.VISIBLE);
		}
		
		return convertView;    	
    }
	
    private OnVideoGroupClickListener listener;

    public void setListener(OnVideoGroupClickListener listener) {
        this.listener = listener;
    }

    public interface OnVideoGroupClickListener {
        void onGroupClick(VideoAlbum album);
    }
    
    /**
     * Caches one tile's views in the convertView tag, so reused tiles skip the view lookups and
     * theming.
     */
    private static class VideoGroupViewHolder {
		public TextView titleView;
		public TextView countView;
		public MaterialRippleLayout rippleLayout;
		public ImageView imageView;
		public RelativeLayout rootLayout;
		public RelativeLayout bottomLayout;
		public RelativeLayout imageLayout;
		public MaterialDesignIconView defaultIcon;
		public ImageViewAware imageAware;
	}
}
