/*
 * Shows artist, album or folder groups, held as MusicPlaylist items, as grid tiles coloured from
 * the activity's theme. The constructor maps the group type to an icon string. buildView passes
 * each position to bindView. bindView inflates and styles a tile only when no convertView is
 * given, stores the child views in a GroupViewHolder tag, and on every call fills the name, the
 * count label and a tap handler. Taps on the image area reach the GroupClickListener from
 * setListener; that field is read at tap time, so it can be set or replaced after tiles exist.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartFragmentActivity;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.custom.musicplayer.theme.view.MaterialRippleLayout;

import java.util.ArrayList;

/**
 * Music group adapter for artist, album and folder groups
 */
public class MusicGroupAdapter extends SelectableAdapter implements MenuConfig {
	public static final String TAG = MusicGroupAdapter.class.getSimpleName();

	private final LayoutInflater inflater;
	private GroupClickListener listener;

	/**
	 * Height forced onto the root layout of newly inflated tiles; zero or less keeps the height
	 * from item_music_group.
	 */
	private final int height;
	private final int groupType;
	/**
	 * Stays 0 when groupType is not 2, 3 or 4; the icon text is then left as the layout gives it.
	 */
	private int iconResId;
	private Typeface titleTypeface, countTypeface;
	private final EqualizerState theme;

	public MusicGroupAdapter(SmartFragmentActivity activity, int groupType, ArrayList<MusicPlaylist> items, Typeface titleTypeface,
							 Typeface countTypeface, int height) {
		super(activity, items);

		this.groupType = groupType;
		this.titleTypeface = titleTypeface;
		this.countTypeface = countTypeface;
		this.height = height;
		this.theme = activity.themeConfig;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 4 = artist, 3 = album, 2 = folder
		if (this.groupType == 4) {
			iconResId = R.string.icon_account;
		} else if (this.groupType == 3) {
			iconResId = R.string.icon_album;
		} else if (this.groupType == 2) {
			iconResId = R.string.icon_folder;
		}
	}

	@Override
	public View buildView(int position, View convertView, ViewGroup paramViewGroup) {
		return bindView(convertView, position);
	}

	private View bindView(View convertView, int position) {
		GroupViewHolder viewHolder;

		// Styling, ripple setup and resizing happen once per inflation. A non-null convertView is
		// assumed to carry a GroupViewHolder tag and is cast without a check.
		if (convertView == null) {
			viewHolder = new GroupViewHolder();

			convertView = inflater.inflate(R.layout.item_music_group, null);
			convertView.setTag(viewHolder);

			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.title.setTypeface(titleTypeface);
			viewHolder.title.setTextColor(theme.getGridHeadlineColor());
			viewHolder.title.setSelected(true);

			viewHolder.count = (TextView) convertView.findViewById(R.id.tv_number_music);
			viewHolder.count.setTypeface(countTypeface);
			viewHolder.count.setTextColor(theme.getGridBodyColor());

			viewHolder.rippleLayout = (MaterialRippleLayout) convertView.findViewById(R.id.layout_ripple_img);
			((SmartFragmentActivity) context).setRippleListener(viewHolder.rippleLayout, null);

			viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			viewHolder.rootLayout.setBackgroundColor(theme.getGridItemColor());

			viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.layout_img);
			viewHolder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.layout_bottom);
			viewHolder.bottomLayout.setBackgroundColor(theme.getOverlayColor());

			viewHolder.icon = (MaterialDesignIconView) convertView.findViewById(R.id.icon_default);
			viewHolder.icon.setTextColor(theme.getIconColor());

			if (iconResId != 0)
				viewHolder.icon.setText(Html.fromHtml(context.getString(iconResId)));

			// resize height of item group
			if (height > 0) {
				// The cast requires the root layout's parent in item_music_group to be a
				// FrameLayout. Recycled tiles keep the height they were given when first inflated.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.rootLayout
						.getLayoutParams();
				params.height = height;
				viewHolder.rootLayout.setLayoutParams(params);
			}
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}

		final MusicPlaylist playlist = (MusicPlaylist) items.get(position);
		String libraryName = playlist.getName();
		// An empty name, or one equal to MediaStore's unknown marker in any letter case, shows
		// title_unknown instead.
		if (!StringUtils.isEmpty(libraryName)
				&& !libraryName.equalsIgnoreCase(MediaStore.UNKNOWN_STRING)) {
			viewHolder.title.setText(libraryName);
		} else {
			viewHolder.title.setText(R.string.title_unknown);
		}

		viewHolder.count.setText(playlist.getCountLabel(context));

		// A new handler is attached on each bind because the holder moves between positions, and
		// the handler must capture this position's playlist. With no listener set, the tap does
		// nothing.
		viewHolder.imageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onGroupClick(playlist);
				}
			}
		});

		return convertView;
	}

	public void setListener(GroupClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View buildAltView(int position, View convertView, ViewGroup paramViewGroup) {
		// Returns null; this adapter builds no alternate tile.
		return null;
	}

	///////////////////////////////////////////////////////////////////////////
	// Inner classes
	///////////////////////////////////////////////////////////////////////////

	private static class GroupViewHolder {
		public TextView title;
		public TextView count;
		public RelativeLayout imageLayout, bottomLayout;
		public MaterialRippleLayout rippleLayout;
		public RelativeLayout rootLayout;
		public MaterialDesignIconView icon;
	}

	/**
	 * Receives the MusicPlaylist whose image area was tapped.
	 */
	public interface GroupClickListener {
		void onGroupClick(MusicPlaylist groupItem);
	}
}
