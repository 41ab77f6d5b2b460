/*
 * Shows a draggable RecyclerView list of tracks, each a Pair of a long id and a Track, in rows
 * inflated from item_drag_drop_song. Binding follows the same route as the video list: both
 * onBindViewHolder overloads call bindHolder, and setItemList keeps songList and the base list the
 * same. Artwork is picked in order: the track's artwork URL, then its content URI unless an
 * earlier load of it failed, then a default drawable. Row and menu clicks go to a
 * SongActionListener. The heart acts on its own: it adds the track to or removes it from library
 * list 1 and broadcasts when that finishes.
 */
package unnamed;

import android.graphics.Typeface;
import android.net.Uri;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter2 extends DragItemAdapter implements MenuConfig {
	public static final String TAG = SongAdapter2.class.getSimpleName();
	private final SmartFragmentActivity activity;
	private final ImageLoader imageLoader;
	private SongActionListener listener;
	private DisplayImageOptions imageOptions;
	private ArrayList<Pair<Long, Track>> songList;
	private Typeface titleTypeface;
	private Typeface artistTypeface;
	
	public SongAdapter2(SmartFragmentActivity activity,
			ArrayList<Pair<Long, Track>> items, Typeface titleTypeface,
			Typeface textTypeface,
			DisplayImageOptions options, boolean dragEnabled) {
		super(dragEnabled);
		this.activity = activity;
		this.songList = items;
		this.imageOptions = options;
		this.titleTypeface = titleTypeface;
		this.artistTypeface = textTypeface;
		// Stable ids come from each Pair's first value. The call must come before observers are
		// registered, so it is made here.
		setHasStableIds(true);
		setItemList(items);
		this.imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SongViewHolder vh = (SongViewHolder) holder;
		bindHolder(vh, position);
	}

	@Override
	public void onBindViewHolder(DragItemAdapter.ViewHolder holder, int position) {
		SongViewHolder vh = (SongViewHolder) holder;
		bindHolder(vh, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		SongViewHolder vh = createHolder(parent, viewType);
		return vh;
	}

	@Override
	public void setItemList(List list) {
		super.setItemList(list);
		// A list that is not an ArrayList makes this cast throw. Element types are only checked
		// when bindHolder reads .second.
		this.songList = (ArrayList<Pair<Long, Track>>) list;
	}

	public SongViewHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drag_drop_song, parent, false);
        return new SongViewHolder(view);	
	}
	
	public void bindHolder(SongViewHolder holder, int position) {
		// Lets DragItemAdapter bind the row before the track content is filled in.
		super.onBindViewHolder(holder, position);
		final Track track = songList.get(position).second;		
		// Captured at bind time. The heart click handler below uses this value, so the direction
		// of the toggle stays fixed until the row is bound again.
		final boolean favorite = track.isFavorite();
		final SongViewHolder vh = holder;	
		vh.favoriteIcon.setText(Html.fromHtml(activity.getString(favorite ? R.string.icon_heart : R.string.icon_heart_outline)));
		// A name that StringUtils reports as empty clears the title, so a recycled row keeps no
		// earlier text.
		if (!StringUtils.isEmpty(track.getName())) {
			vh.titleView.setText(Html.fromHtml(track.getName()));
		} else {
			vh.titleView.setText("");
		}
		
		String artist = track.getArtist();

		// The literal "<unknown>" in any letter case counts as missing. For example, "<UNKNOWN>"
		// shows the title_unknown string.
		if (!StringUtils.isEmpty(artist)
				&& !artist.equalsIgnoreCase("<unknown>")) {
			vh.artistView.setText(artist);
		} else {
			vh.artistView.setText(R.string.title_unknown);
		}

		final String artworkUrl = track.getArtworkUrl();
		
		if (!StringUtils.isEmpty(artworkUrl)) {
			final String url = artworkUrl.startsWith("http") ? 
					artworkUrl : ("file://" + artworkUrl);

			// The display call is posted to the view's message queue, so it runs on the UI thread
			// after the current binding pass. It targets trackImage directly rather than
			// imageAware.
			holder.trackImage.post(new Runnable() {
				@Override
				public void run() {
					ImageLoader.getInstance().displayImage(url,
							vh.trackImage, imageOptions);
				}
			});
		} else {			
			Uri mediaFileUri = track.getContentUri();
			// Once a content-URI load has failed, the flag set in the failure callback stays on
			// the Track. Later binds then skip the loader and go straight to the default drawable.
			if (mediaFileUri != null && !track.isLoadFailed()) {
				final String contentUri = mediaFileUri.toString();
				imageLoader.displayImage(contentUri, vh.imageAware,
						imageOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
								track.setLoadFailed(true);
							}
						});
			} else {
				// Cancels any load still pending for this recycled view, so it cannot replace the
				// default drawable.
				imageLoader.cancelDisplayTask(vh.imageAware);
				vh.trackImage
						.setImageResource(R.drawable.ic_rec_music_default);
			}
		}

		vh.rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSongClick(track);
				}
			}
		});

		// menu icon
        vh.menuIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSongMenuClick(v, track);
				}
			}
		});

        vh.favoriteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the captured state decides between add and remove, both on library list 1.
				// Only the remove broadcast carries the track id, as a string. This handler does
				// not change the icon.
				if (!favorite) {
					MusicLibrary.getInstance().addTrackToList(activity, track, 1,
							new ActionCallback() {
								@Override
								public void onComplete() {
									activity.sendBroadcastAction(".action.ACTION_ADD_FAVORITE");
								}
							});

				} else {
					MusicLibrary.getInstance().removeTrackFromList(activity, track, 1,
							new ActionCallback() {
								@Override
								public void onComplete() {
									activity.sendPlayerBroadcast(
											".action.ACTION_REMOVE_FAVORITE",
											String.valueOf(track.getId()));
								}
							});
				}
			}
		});
	}

	public void setListener(SongActionListener listener) {
		this.listener = listener;
	}

	@Override
	public long getItemId(int position) {
		// Reads mItemList, which setItemList keeps identical to songList, so ids line up with
		// bound positions.
		return ((Pair<Long, Track>) mItemList.get(position)).first;
	}
	
	/**
	 * Holds one row, with layout_drag_drop as its drag handle. The menu and heart icons and the
	 * title use the headline colour, while the up and down icons and the artist use the body
	 * colour. Typefaces come from the enclosing adapter, whose constructor sets them before any
	 * holder is created.
	 */
	public class SongViewHolder extends DragItemAdapter<Pair<Long, Track>, SongViewHolder>.ViewHolder {
		public TextView titleView;
		public TextView artistView;
        public MaterialDesignIconView menuIcon;
        public MaterialDesignIconView upIcon;
        public MaterialDesignIconView downIcon;
        public MaterialRippleLayout menuLayout;
        public ImageView trackImage;
        public RelativeLayout rootLayout;
        public LinearLayout dragLayout;
        public MaterialDesignIconView favoriteIcon;
        public MaterialRippleLayout favoriteLayout;
        public ImageViewAware imageAware;
		
        public SongViewHolder(View itemView) {
            super(itemView, R.id.layout_drag_drop);
            titleView = (TextView) itemView.findViewById(R.id.tv_song);
			titleView.setTypeface(titleTypeface);
			artistView = (TextView) itemView.findViewById(R.id.tv_artist);
			artistView.setTypeface(artistTypeface);
			menuIcon = (MaterialDesignIconView) itemView.findViewById(R.id.img_menu);
			upIcon = (MaterialDesignIconView) itemView.findViewById(R.id.img_up);
	        downIcon = (MaterialDesignIconView) itemView.findViewById(R.id.img_down);
	        menuLayout = (MaterialRippleLayout) itemView.findViewById(R.id.layout_menu);
	        trackImage = (ImageView) itemView.findViewById(R.id.img_track);
	        rootLayout = (RelativeLayout) itemView.findViewById(R.id.layout_root);
	        dragLayout = (LinearLayout) itemView.findViewById(R.id.layout_drag_drop);
	        favoriteIcon = (MaterialDesignIconView) itemView.findViewById(R.id.img_favorite);
	        favoriteLayout = (MaterialRippleLayout) itemView.findViewById(R.id.layout_favorite);
	        menuIcon.setTextColor(activity.headlineColor);
	        favoriteIcon.setTextColor(activity.headlineColor);
	        upIcon.setTextColor(activity.bodyColor);
	        downIcon.setTextColor(activity.bodyColor);
	        titleView.setTextColor(activity.headlineColor);
	        artistView.setTextColor(activity.bodyColor);
	        menuLayout.setRippleColor(activity.getResources().getColor(
					R.color.db_ripple_material_dark));

	        favoriteLayout.setRippleColor(activity.getResources().getColor(
					R.color.db_ripple_material_dark));
	        // false tells the image loader not to measure the view's actual size.
	        imageAware = new ImageViewAware(trackImage, false);
        }

        /**
         * Returns true, so a long click on the row counts as handled.
         */
        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }
		
	/**
	 * Favourite clicks are not routed through this interface, because the adapter handles them
	 * itself.
	 */
	public interface SongActionListener {
		void onSongClick(Track song);

		void onSongMenuClick(View view, Track song);
	}
}
