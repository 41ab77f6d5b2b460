/*
 * Shows user playlists as list rows with a name, a letter icon, a track-count label and a menu
 * icon. buildView hands each position to bindView. bindView inflates and styles a row only when no
 * reusable PlaylistViewHolder row is supplied, then binds the Playlist at that position. Text
 * colours come from the activity's headline and body colours. Taps on the row and on the menu icon
 * go to the PlaylistClickListener from setListener, read when the tap happens.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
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

import java.util.ArrayList;

/**
 * The playlist adapter. It's used to display custom playlists.
 */
public class PlaylistAdapter extends SelectableAdapter implements MenuConfig {
	public static final String TAG = PlaylistAdapter.class.getSimpleName();

	private final LayoutInflater inflater;
	private PlaylistClickListener listener;
	private Typeface titleTypeface, countTypeface;

	public PlaylistAdapter(SmartFragmentActivity activity, ArrayList<Playlist> items,
						   Typeface titleTypeface, Typeface countTypeface) {
		super(activity, items);

		this.titleTypeface = titleTypeface;
		this.countTypeface = countTypeface;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View buildView(int position, View convertView, ViewGroup paramViewGroup) {
		return bindView(convertView, position);
	}

	private View bindView(View convertView, int position) {
		PlaylistViewHolder viewHolder;

		// A recycled view whose tag is not a PlaylistViewHolder is not reused; a fresh row is
		// inflated, so the cast in the else branch cannot fail.
		if (convertView == null
				|| (convertView != null && convertView.getTag() instanceof PlaylistViewHolder == false)) {
			viewHolder = new PlaylistViewHolder();

			convertView = inflater.inflate(R.layout.item_playlist, null);
			convertView.setTag(viewHolder);

			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_playlist_name);
			viewHolder.title.setTypeface(titleTypeface);
			viewHolder.title.setTextColor(((SmartFragmentActivity) context).headlineColor);

			viewHolder.count = (TextView) convertView.findViewById(R.id.tv_number_music);
			viewHolder.count.setTypeface(countTypeface);
			viewHolder.count.setTextColor(((SmartFragmentActivity) context).bodyColor);

			viewHolder.artwork = (ImageView) convertView.findViewById(R.id.img_playlist);
			viewHolder.menuIcon = (MaterialDesignIconView) convertView.findViewById(R.id.img_menu);
			viewHolder.menuIcon.setTextColor(((SmartFragmentActivity) context).headlineColor);

			viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			// The row background is a fixed ripple selector, and the menu ripple uses a fixed dark
			// ripple colour, independent of the activity's colours.
			viewHolder.rootLayout.setBackgroundResource(R.drawable.bg_ripple_dark_selector);

			viewHolder.menuRipple = (MaterialRippleLayout) convertView.findViewById(R.id.layout_menu);
			viewHolder.menuRipple.setRippleColor(context.getResources().getColor(
					R.color.db_ripple_material_dark));
		} else {
			viewHolder = (PlaylistViewHolder) convertView.getTag();
		}

		final Playlist playlist = (Playlist) items.get(position);
		viewHolder.title.setText(playlist.getName());
		// The letter icon is set as the view background, not as its image, so it fills the
		// ImageView's bounds.
		viewHolder.artwork.setBackgroundDrawable(playlist.getLetterIcon());

		// A playlist whose track list is null counts as zero tracks.
		int count = 0;
		if (playlist.getTracks() != null) {
			count = playlist.getTracks().size();
		}

		String countLabel;

		// Zero and one both use the singular format. For example, 0 tracks gives
		// format_number_music with "0", and 3 tracks gives format_number_musics with "3".
		if (count <= 1) {
			countLabel = String.format(context.getString(R.string.format_number_music),
					String.valueOf(count));
		} else {
			countLabel = String.format(context.getString(R.string.format_number_musics),
					String.valueOf(count));
		}

		viewHolder.count.setText(countLabel);

		// Both handlers are rebuilt on each bind so they capture this position's playlist rather
		// than one bound earlier to the same reused row. With no listener, taps are ignored.
		viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPlaylistClick(playlist);
				}
			}
		});

		viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMenuClick(v, playlist);
				}
			}
		});

		return convertView;
	}

	public void setListener(PlaylistClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View buildAltView(int position, View convertView, ViewGroup paramViewGroup) {
		return null;
	}

	///////////////////////////////////////////////////////////////////////////
	// Inner classes
	///////////////////////////////////////////////////////////////////////////

	private static class PlaylistViewHolder {
		public TextView title;
		public TextView count;
		public ImageView artwork;
		public MaterialDesignIconView menuIcon;
		public RelativeLayout rootLayout;
		public MaterialRippleLayout menuRipple;
	}

	/**
	 * onPlaylistClick fires for a tap anywhere on the row. onMenuClick fires for a tap on the menu
	 * icon and also receives that icon view.
	 */
	public interface PlaylistClickListener {
		void onPlaylistClick(Playlist playlist);

		void onMenuClick(View v, Playlist playlist);
	}
}
