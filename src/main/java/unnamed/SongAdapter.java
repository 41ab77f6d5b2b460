/*
 * Binds Track items to song rows showing a title, artist, artwork, a favourite heart and a menu
 * icon. bindView builds a row and its SongViewHolder only when no reusable one is supplied. It
 * then fills the text, picks artwork from the track's artwork URL, its content URI or a default
 * drawable through the shared ImageLoader, and attaches tap handlers. The heart adds the track to,
 * or removes it from, library list 1 through MusicLibrary, and reports the outcome through
 * onSongChecked once the library's callback fires. Row and menu taps go straight to the
 * SongActionListener from setListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Song adapter
 */
public class SongAdapter extends SelectableAdapter implements MenuConfig {
	public static final String TAG = SongAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private SongActionListener listener;

	private Typeface titleTypeface, artistTypeface;

	public SongAdapter(SmartFragmentActivity activity, ArrayList<Track> items, Typeface titleTypeface,
					   Typeface artistTypeface, DisplayImageOptions imageOptions) {
		super(activity, items);

		this.titleTypeface = titleTypeface;
		this.artistTypeface = artistTypeface;
		this.imageOptions = imageOptions;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View buildView(int position, View convertView, ViewGroup paramViewGroup) {
		return bindView(convertView, position);
	}

	@Override
	public View buildAltView(int position, View convertView, ViewGroup paramViewGroup) {
		return null;
	}

	public View bindView(View convertView, int position) {
		SongViewHolder viewHolder;

		// Rows whose tag is not a SongViewHolder are replaced by a fresh inflation rather than
		// cast.
		if (convertView == null
				|| (convertView != null && convertView.getTag() instanceof SongViewHolder == false)) {
			viewHolder = new SongViewHolder();

			convertView = inflater.inflate(R.layout.item_song, null);
			convertView.setTag(viewHolder);

			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_song);
			viewHolder.title.setTypeface(titleTypeface);
			viewHolder.artist = (TextView) convertView.findViewById(R.id.tv_artist);
			viewHolder.artist.setTypeface(artistTypeface);

			viewHolder.menuIcon = (MaterialDesignIconView) convertView.findViewById(R.id.img_menu);
			viewHolder.menuRipple = (MaterialRippleLayout) convertView.findViewById(R.id.layout_menu);

			viewHolder.favoriteIcon = (MaterialDesignIconView) convertView.findViewById(R.id.img_favorite);
			viewHolder.favoriteRipple = (MaterialRippleLayout) convertView.findViewById(R.id.layout_favorite);

			viewHolder.artwork = (ImageView) convertView.findViewById(R.id.img_track);
			viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			// Wrapping the ImageView once per row gives the loader one stable target for
			// content-URI loads on this row across rebinds.
			viewHolder.imageAware = new ImageViewAware(viewHolder.artwork, false);

			viewHolder.menuIcon.setTextColor(((SmartFragmentActivity) context).headlineColor);
			viewHolder.favoriteIcon.setTextColor(((SmartFragmentActivity) context).headlineColor);
			viewHolder.title.setTextColor(((SmartFragmentActivity) context).headlineColor);
			viewHolder.artist.setTextColor(((SmartFragmentActivity) context).bodyColor);

			// Both ripples get the same fixed dark ripple colour, whatever the activity's headline
			// and body colours are.
			viewHolder.menuRipple.setRippleColor(context.getResources().getColor(
					R.color.db_ripple_material_dark));
			viewHolder.favoriteRipple.setRippleColor(context.getResources().getColor(
					R.color.db_ripple_material_dark));
		} else {
			viewHolder = (SongViewHolder) convertView.getTag();
		}

		final Track track = (Track) items.get(position);

		// The name is parsed as HTML, so tags and entities in a track name are rendered, not shown
		// as typed.
		viewHolder.title.setText(Html.fromHtml(track.getName()));

		// track.isFavorite() gives the favorite state. It is read at bind time, and the
		// click handler acts on this captured value until the row is bound again.
		final boolean favorite = track.isFavorite();
		viewHolder.favoriteIcon.setText(Html.fromHtml(context
				.getString(favorite ? R.string.icon_heart : R.string.icon_heart_outline)));

		String artistLabel = track.getArtist();
		// An empty artist, or one equal to MediaStore's unknown marker in any letter case, shows
		// title_unknown.
		if (!StringUtils.isEmpty(artistLabel)
				&& !artistLabel.equalsIgnoreCase(MediaStore.UNKNOWN_STRING)) {
			viewHolder.artist.setText(artistLabel);
		} else {
			viewHolder.artist.setText(R.string.title_unknown);
		}

		// use the artwork url if present, otherwise load from the content uri
		String artworkUrl = track.getArtworkUrl();

		if (!StringUtils.isEmpty(artworkUrl)) {
			if (!artworkUrl.startsWith("http"))
				artworkUrl = "file://" + artworkUrl;

			// display artwork from url
			final String url = artworkUrl;
			// Copied into finals for the Runnable. The load is queued on the artwork view and runs
			// after this bind returns; it targets the ImageView itself, not imageAware.
			final SongViewHolder holder = viewHolder;

			viewHolder.artwork.post(new Runnable() {
				@Override
				public void run() {
					ImageLoader.getInstance().displayImage(url, holder.artwork, imageOptions);
				}
			});
		} else {
			Uri contentUri = track.getContentUri();
			// A track whose URI failed before skips the loader and falls through to the default
			// drawable.
			if (contentUri != null && !track.isLoadFailed()) {
				String contentUriString = contentUri.toString();

				// load from URI
				imageLoader.displayImage(contentUriString, viewHolder.imageAware, imageOptions,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingFailed(String imageUri, View view,
														FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);

								// remember the failure so the default artwork is used next time
								track.setLoadFailed(true);
							}
						});
			} else {
				// Reached when there is no artwork URL and either no content URI or an earlier
				// failed load.
				viewHolder.artwork.setImageResource(R.drawable.ic_rec_music_default);
			}
		}

		// A tap on the whole row calls onSongLongClick. A tap on the menu icon calls onSongClick
		// with the tapped view. Either tap does nothing while no listener is set.
		viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSongLongClick(track);
				}
			}
		});

		viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSongClick(v, track);
				}
			}
		});

		viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// list type 1 is the favorite list
				if (!favorite) {
					// The icon is not changed here. The listener hears the new state only when the
					// library calls onComplete, and the icon follows track.isFavorite() on the
					// next bind.
					MusicLibrary.getInstance().addTrackToList(context, track, 1,
							new ActionCallback() {

								// Reports true only after MusicLibrary calls onComplete for the
								// add.
								@Override
								public void onComplete() {
									if (listener != null) {
										listener.onSongChecked(track, true);
									}
								}
							});
				} else {
					// Removal passes the context cast to Activity, so the adapter's context must
					// be an Activity for this branch, while adding takes the plain context.
					// Reports false only after the library calls onComplete.
					MusicLibrary.getInstance().removeTrackFromList((Activity) context, track,
							1, new ActionCallback() {

								@Override
								public void onComplete() {
									if (listener != null) {
										listener.onSongChecked(track, false);
									}
								}
							});
				}
			}
		});

		return convertView;
	}

	public void setListener(SongActionListener listener) {
		this.listener = listener;
	}

	///////////////////////////////////////////////////////////////////////////
	// Inner classes
	///////////////////////////////////////////////////////////////////////////

	private static class SongViewHolder {
		public TextView title;
		public TextView artist;
		public MaterialDesignIconView menuIcon;
		public MaterialRippleLayout menuRipple;
		public MaterialDesignIconView favoriteIcon;
		public MaterialRippleLayout favoriteRipple;
		public ImageView artwork;
		public RelativeLayout rootLayout;
		public ImageViewAware imageAware;
	}

}
