/*
 * Supplies preset names from a String array to a widget with a closed view and a drop-down list.
 * getView builds the plain row and getDropDownView builds a themed, rippled row. Each keeps its
 * own holder type in the row tag and reads the name from the array by position. Tapping a
 * drop-down entry sends a back key press to close the list and then reports the position to the
 * PresetSelectListener from setListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartFragmentActivity;
import com.custom.musicplayer.theme.view.MaterialRippleLayout;

/**
 * Preset names array adapter
 */
public class PresetNameAdapter extends ArrayAdapter<String> {
	private SmartFragmentActivity activity;
	/**
	 * Kept alongside the copy handed to ArrayAdapter. Both views index this array directly, so
	 * every position must be below its length.
	 */
	private String[] items;
	private final LayoutInflater inflater;
	private Typeface typeface;
	private PresetSelectListener listener;

	public PresetNameAdapter(SmartFragmentActivity activity, int resId, String[] items,
							 Typeface typeface) {
		super(activity, resId, items);
		this.activity = activity;
		this.items = items;
		this.typeface = typeface;

		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PresetViewHolder viewHolder;
		// A reused convertView's tag is cast to PresetViewHolder without a check.
		if (convertView == null) {
			viewHolder = new PresetViewHolder();
			convertView = inflater.inflate(R.layout.item_preset_name, null);
			convertView.setTag(viewHolder);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.title.setTypeface(typeface);
			viewHolder.title.setTextColor(activity.headlineColor);
		} else {
			viewHolder = (PresetViewHolder) convertView.getTag();
		}

		viewHolder.title.setText(items[position]);

		return convertView;
	}

	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {
		DropDownViewHolder viewHolder;
		// A reused convertView's tag is cast to DropDownViewHolder without a check.
		if (convertView == null) {
			viewHolder = new DropDownViewHolder();
			convertView = inflater.inflate(R.layout.item_drop_down, null);
			convertView.setTag(viewHolder);

			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.title.setTypeface(typeface);
			viewHolder.title.setTextColor(activity.headlineColor);

			viewHolder.rippleRoot = (MaterialRippleLayout) convertView.findViewById(R.id.layout_root);
			viewHolder.rippleRoot.setBackgroundColor(activity.primaryDarkColor);
			activity.setRippleListener(viewHolder.rippleRoot, null);
		} else {
			viewHolder = (DropDownViewHolder) convertView.getTag();
		}

		// set title
		viewHolder.title.setText(items[position]);

		// handle click to dismiss dropdown
		viewHolder.title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The key events go to the root of the window holding the tapped entry, which is
				// what closes the drop-down.
				View rootView = v.getRootView();

				// trigger back
				rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				// Sending both down and up gives a full key press, since back handling may act on
				// either event.
				rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

				// fire event back to caller
				if (listener != null) {
					// position is the final parameter captured by this handler. The handler is
					// rebuilt on every bind, so a reused row reports its current entry.
					listener.onPresetSelected(position);
				}
			}
		});

		return convertView;
	}

	public void setListener(PresetSelectListener listener) {
		this.listener = listener;
	}

	///////////////////////////////////////////////////////////////////////////
	// Inner classes
	///////////////////////////////////////////////////////////////////////////

	private static class PresetViewHolder {
		public TextView title;
	}

	private static class DropDownViewHolder {
		public TextView title;
		public MaterialRippleLayout rippleRoot;
	}

	/**
	 * Receives the index, into the items array, of the entry tapped in the drop-down.
	 */
	public interface PresetSelectListener {
		void onPresetSelected(int position);
	}
}
