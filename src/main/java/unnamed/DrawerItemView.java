/*
 * Builds one navigation drawer row from an id, a title and an icon, wrapped in a ripple layout
 * that getView hands to the caller. The icon is a drawable resource tinted with the theme's
 * headline color. When iconRes is 0, it is instead a text glyph taken from a string resource.
 * setSelected repaints the title and the icon in the accent color, or back to the headline color,
 * unless setSelectable(false) was called.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartFragmentActivity;
import com.custom.musicplayer.theme.view.MaterialDesignIconView;
import com.custom.musicplayer.theme.view.MaterialRippleLayout;

public class DrawerItemView {
    private SmartFragmentActivity activity;
    private MaterialRippleLayout rootLayout;
    private View contentView;
    private boolean selected;
    private ImageView optionsImage;
    private MaterialDesignIconView optionsIcon;
    private TextView titleView;
    private String title;
    private int id;
    private boolean selectable = true;
    private boolean showDivider;
    private View dividerView;
    private int iconRes;
    private Drawable iconDrawable;

    public DrawerItemView(SmartFragmentActivity activity, int id, String title, int iconRes, int iconTextRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        this.rootLayout = (MaterialRippleLayout)inflater.inflate(R.layout.item_drawer, null);
        this.contentView = this.rootLayout.findViewById(R.id.layout_root);
        this.rootLayout.setRippleColor(activity.getResources().getColor(R.color.db_ripple_material_dark));
        this.optionsImage = (ImageView)this.rootLayout.findViewById(R.id.img_options);
        this.optionsIcon = (MaterialDesignIconView)this.rootLayout.findViewById(R.id.icon_options);
        this.titleView = (TextView)this.rootLayout.findViewById(R.id.tv_name_setting);
        this.dividerView = this.rootLayout.findViewById(R.id.divider);
        // showDivider is still false at this point, so the divider always starts hidden until
        // setDividerVisible(true) is called.
        this.dividerView.setVisibility(this.showDivider ? View.VISIBLE : View.GONE);
        this.dividerView.setBackgroundColor(activity.headlineColor);
        this.dividerView.setAlpha(0.5F);
        this.titleView.setText(title);
        this.titleView.setTypeface(activity.regularTypeface);
        this.titleView.setTextColor(activity.headlineColor);
        // A nonzero iconRes wins over iconTextRes. The view of the pair that is not used is set to
        // GONE, so only one icon takes space.
        if (iconRes != 0) {
            this.optionsIcon.setVisibility(View.GONE);
            this.optionsImage.setVisibility(View.VISIBLE);
            // mutate gives this row its own drawable state, so the color filter set here and in
            // setSelected does not tint other users of the same resource.
            this.iconDrawable = activity.getResources().getDrawable(iconRes).mutate();
            this.optionsImage.setImageDrawable(this.iconDrawable);
            this.iconDrawable.setColorFilter(activity.headlineColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            this.optionsIcon.setVisibility(View.VISIBLE);
            this.optionsImage.setVisibility(View.GONE);
            // The string resource is parsed as HTML before it is shown, so markup or character
            // references in it are rendered rather than shown literally.
            this.optionsIcon.setText(Html.fromHtml(activity.getString(iconTextRes)));
            this.optionsIcon.setTextColor(activity.headlineColor);
        }

    }

    public void setDividerVisible(boolean visible) {
        this.showDivider = visible;
        this.dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setClickListener(View.OnClickListener listener) {
        // The listener goes on the inner layout_root view, not on the ripple root that getView
        // returns.
        if (this.contentView != null) {
            this.contentView.setOnClickListener(listener);
        }

    }

    public void setSelected(boolean selected) {
        // When selectable is false the call is ignored entirely, and neither the flag nor any
        // color changes. The icon is recolored in whichever form the constructor chose: the color
        // filter for a drawable, or the text color for a glyph.
        if (this.selectable) {
            this.selected = selected;
            int color = selected?activity.accentColor:activity.headlineColor;
            this.titleView.setTextColor(color);
            if (this.iconDrawable != null) {
                this.iconDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                this.optionsIcon.setTextColor(color);
            }

        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public int getId() {
        return this.id;
    }

    public View getView() {
        return this.rootLayout;
    }
}
