/*
 * Binds EqualizerState items to theme rows. buildView inflates item_theme and fills a
 * ThemeViewHolder only for a null convertView. It then sets every shown field again for the given
 * position: title, selected mark, background and the five swatch colours, so a recycled row keeps
 * nothing from its earlier theme. The background either goes through the shared ImageLoader or
 * falls back to a plain colour fill. A tap on the image area hands the theme to the
 * ThemeClickListener from setListener. The adapter only reads isSelected and never changes which
 * theme is selected.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.ArrayList;

/**
 * Lists themes built from EqualizerState items, each with a background image or colour, five
 * colour swatches and a mark on the selected one.
 */
public class ThemeAdapter extends SelectableAdapter implements
		MenuConfig {
	public static final String TAG = ThemeAdapter.class.getSimpleName();

	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;
	private ThemeClickListener listener;
	private Typeface titleTypeface;

	public ThemeAdapter(SmartFragmentActivity activity,
			ArrayList<EqualizerState> items, Typeface titleTypeface,
			DisplayImageOptions options) {
		super(activity, items);

		this.titleTypeface = titleTypeface;
		this.options = options;

		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View buildView(int position, View convertView, ViewGroup paramViewGroup) {
		ThemeViewHolder viewHolder;

		// The inflater is fetched for each new row instead of being kept in a field. A non-null
		// convertView is assumed to hold a ThemeViewHolder tag.
		if (convertView == null) {
			viewHolder = new ThemeViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.item_theme, null);
			convertView.setTag(viewHolder);

			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_theme_name);
			viewHolder.title.setTypeface(titleTypeface);
			viewHolder.title.setTextColor(((SmartFragmentActivity) context).headlineColor);
			viewHolder.title.setSelected(true);
			viewHolder.selectedIcon = (MaterialDesignIconView) convertView.findViewById(R.id.icon_selected);
			viewHolder.selectedIcon.setTextColor(((SmartFragmentActivity) context).headlineColor);
			viewHolder.backgroundImage = (ImageView) convertView.findViewById(R.id.img_bg);
			viewHolder.rippleLayout = (MaterialRippleLayout) convertView.findViewById(R.id.layout_ripple_theme);
			((SmartFragmentActivity) context).setRippleListener(viewHolder.rippleLayout, null);
			viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.layout_root);

			viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.layout_img);

			// Swatches map by id as follows: img_color1 all songs, img_color2 artist, img_color3
			// album, img_color4 recent and img_color5 playlist. The last two are therefore not in
			// id order with the field order below.
			viewHolder.allSongColorView = convertView.findViewById(R.id.img_color1);
			viewHolder.artistColorView = convertView.findViewById(R.id.img_color2);
			viewHolder.albumColorView = convertView.findViewById(R.id.img_color3);
			viewHolder.playlistColorView = convertView.findViewById(R.id.img_color5);
			viewHolder.recentColorView = convertView.findViewById(R.id.img_color4);

			// One wrapper per row gives the loader a stable target for this ImageView across
			// rebinds.
			viewHolder.imageAware = new ImageViewAware(viewHolder.backgroundImage, false);
		} else {
			viewHolder = (ThemeViewHolder) convertView.getTag();
		}

		final EqualizerState theme = (EqualizerState) items.get(position);
		viewHolder.title.setText(theme.getTitle());
		// INVISIBLE rather than GONE keeps the mark's space reserved in the layout for unselected
		// themes.
		viewHolder.selectedIcon.setVisibility(theme.isSelected() ? View.VISIBLE : View.INVISIBLE);

		// A non-empty background is passed to the loader as the image address.
		String imageUrl = theme.getBackground();
		if (!StringUtils.isEmpty(imageUrl)) {
			// Loading through imageAware ties the new address to this row's ImageView when the row
			// is reused for another theme.
			imageLoader.displayImage(imageUrl, viewHolder.imageAware, options);
		} else {
			// Cancelling first stops a load started for an earlier theme on this recycled row from
			// later covering the colour fill.
			imageLoader.cancelDisplayTask(viewHolder.imageAware);
			// The transparent drawable clears any earlier image, so the background colour set next
			// shows through the ImageView.
			viewHolder.backgroundImage.setImageResource(R.drawable.background_transparent);
			viewHolder.backgroundImage.setBackgroundColor(theme.getMainColorDark());
		}

		viewHolder.allSongColorView.setBackgroundColor(theme.getHomeAllSongColor());
		viewHolder.artistColorView.setBackgroundColor(theme.getHomeArtistColor());
		viewHolder.albumColorView.setBackgroundColor(theme.getHomeAlbumColor());
		viewHolder.playlistColorView.setBackgroundColor(theme.getHomePlaylistColor());
		viewHolder.recentColorView.setBackgroundColor(theme.getHomeRecentColor());

		// Rebuilt on each bind so the handler captures this position's theme; with no listener set
		// the tap is ignored.
		viewHolder.imageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onThemeClick(theme);
				}
			}
		});

		return convertView;
	}

	@Override
	public View buildAltView(int position, View convertView, ViewGroup paramViewGroup) {
		return null;
	}

	public void setListener(ThemeClickListener listener) {
		this.listener = listener;
	}

	///////////////////////////////////////////////////////////////////////////
	// Inner classes
	///////////////////////////////////////////////////////////////////////////

	private static class ThemeViewHolder {
		public TextView title;
		public ImageView backgroundImage;
		public RelativeLayout imageLayout;
		public MaterialDesignIconView selectedIcon;
		public LinearLayout rootLayout;
		public MaterialRippleLayout rippleLayout;
		public ImageViewAware imageAware;

		public View allSongColorView;
		public View artistColorView;
		public View albumColorView;
		public View recentColorView;
		public View playlistColorView;

	}

	/**
	 * Receives the EqualizerState whose image area was tapped. Marking or applying it is left to
	 * the listener.
	 */
	public interface ThemeClickListener {
		void onThemeClick(EqualizerState theme);
	}
}
