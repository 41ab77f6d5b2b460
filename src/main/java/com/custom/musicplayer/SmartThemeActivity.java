/*
 * Shows a grid of themes and a floating menu for background changes, with all view setup done in
 * onDataReady, not onCreate. onCreate only reads the startFrom extra and calls loadData.
 * onDataReady wires the views and then loadThemes takes the theme list from appManager, filling it
 * on a background executor first if it is null. Tapping a theme stores its index and opens the
 * preview screen. Back, whether from the toolbar or the key, goes through navigateBack, whose
 * target depends on startFrom. The menu swaps between two layout parameter sets as the ad
 * container is shown or hidden.
 */
package com.custom.musicplayer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import unnamed.ActivityTransition;
import unnamed.CameraUtil;
import unnamed.EqualizerState;
import unnamed.Prefs;
import unnamed.StringUtils;
import unnamed.TaskExecutor;
import unnamed.ThemeAdapter;

public class SmartThemeActivity extends SmartFragmentActivity implements SmartFragmentActivity.ConnectivityListener {
    public static final String TAG = SmartThemeActivity.class.getSimpleName();

    private GridView themeGrid;
    private TextView emptyView;
    private ArrayList<EqualizerState> themes;
    private ThemeAdapter themeAdapter;
    private FloatingActionMenu actionMenu;
    private FloatingActionButton removeBackgroundButton;

    private RelativeLayout.LayoutParams menuDefaultParams;
    private RelativeLayout.LayoutParams menuBottomRightParams;
    /**
     * Stays -1 when the intent has no "startFrom" extra; only the value 17 sends navigateBack to
     * SmartSettingActivity, and every other value sends it to SmartMainActivity.
     */
    private int startFrom = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme);

        Intent intent = getIntent();
        if (intent != null) {
            startFrom = intent.getIntExtra("startFrom", -1);
        }

        currentScreen = "ThemeScreen";
        // actionMenu, themeGrid and emptyView are assigned only in onDataReady, so every method
        // that uses them depends on onDataReady having run first.
        loadData();
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setActionBarTitleRes(R.string.title_skin);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);

        setupBackground();

        themeGrid = (GridView) findViewById(R.id.grid_theme);
        // The two true arguments make the image loader pause while the grid scrolls and while it
        // flings, and resume when it stops.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        themeGrid.setOnScrollListener(listener);

        emptyView = (TextView) findViewById(R.id.tv_no_result);
        emptyView.setTypeface(regularTypeface);
        emptyView.setTextColor(headlineColor);

        TextView tvInfoPreview = (TextView) findViewById(R.id.tv_info_preview);
        tvInfoPreview.setTypeface(regularTypeface);
        // A TextView marquee only runs while the view is selected, so this is what lets long
        // preview text scroll.
        tvInfoPreview.setSelected(true);
        tvInfoPreview.setTextColor(themeConfig.getOverlayTextColor());
        tvInfoPreview.setBackgroundColor(themeConfig.getOverlayColor());

        actionMenu = (FloatingActionMenu) findViewById(R.id.btn_more);
        Drawable icon = getResources().getDrawable(R.drawable.ic_more_horiz_white_36dp);
        icon.setColorFilter(themeConfig.getFloatingButtonTextColor(), PorterDuff.Mode.SRC_ATOP);
        actionMenu.getMenuIconView().setImageDrawable(icon);
        actionMenu.setMenuButtonColorNormal(accentColor);
        actionMenu.setMenuButtonColorPressed(accentColor);
        actionMenu.setMenuButtonColorRipple(getResources().getColor(R.color.db_ripple_material_dark));

        initMenuButtons();

        // Saves the params the layout gave the menu, after its buttons are added, so
        // showAdContainer can put it back in the same place.
        menuDefaultParams = (RelativeLayout.LayoutParams) actionMenu.getLayoutParams();

        // Used when no ad is shown: wrap-content size pinned to the parent's bottom-right corner,
        // inset by dialog_margin on both sides.
        menuBottomRightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        menuBottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        menuBottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuBottomRightParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
        menuBottomRightParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);

        loadThemes();

        // From here on, onConnectivityChanged reloads the banner whenever the network comes back.
        registerConnectivityListener(this);
        loadFacebookBanner();
    }

    @Override
    public void showAdContainer() {
        super.showAdContainer();
        // Restores the layout-defined position while the ad container is visible.
        actionMenu.setLayoutParams(menuDefaultParams);
    }

    @Override
    public void hideAdContainer() {
        super.hideAdContainer();
        // With the ad container gone, the menu moves to the bottom-right corner params built in
        // onDataReady.
        actionMenu.setLayoutParams(menuBottomRightParams);
    }

    /**
     * Builds the menu buttons. The remove button is added only while Prefs.getBackground holds a
     * value for which StringUtils.isEmpty is false. Every click first runs closeActionMenu on the
     * menu.
     */
    private void initMenuButtons() {
        FloatingActionButton customizeButton = new FloatingActionButton(this);
        customizeButton.setColorNormal(accentColor);
        customizeButton.setColorPressed(getResources().getColor(R.color.db_ripple_material_dark));
        customizeButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        customizeButton.setLabelText(getString(R.string.title_change_background));

        Drawable icon = getResources().getDrawable(R.drawable.ic_mode_edit_white_24dp);
        icon.setColorFilter(themeConfig.getFloatingButtonTextColor(), PorterDuff.Mode.SRC_ATOP);
        customizeButton.setImageDrawable(icon);
        actionMenu.addMenuButton(customizeButton);
        customizeButton.setLabelColors(accentColor, accentColor, getResources().getColor(R.color.db_ripple_material_dark));
        customizeButton.setLabelTextColor(themeConfig.getFloatingButtonTextColor());

        customizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActionMenu();
                openBackgroundScreen();
            }
        });

        FloatingActionButton addButton = new FloatingActionButton(this);
        addButton.setColorNormal(accentColor);
        addButton.setColorPressed(getResources().getColor(R.color.db_ripple_material_dark));
        addButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        addButton.setLabelText(getString(R.string.title_add_your_background));

        Drawable icAddPhoto = getResources().getDrawable(R.drawable.ic_photo_library_white_24dp);
        icAddPhoto.setColorFilter(themeConfig.getFloatingButtonTextColor(), PorterDuff.Mode.SRC_ATOP);
        addButton.setImageDrawable(icAddPhoto);
        actionMenu.addMenuButton(addButton);
        addButton.setLabelColors(accentColor, accentColor, getResources().getColor(R.color.db_ripple_material_dark));
        addButton.setLabelTextColor(themeConfig.getFloatingButtonTextColor());

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActionMenu();
                // Without a usable camera the gallery opens directly; otherwise the user picks a
                // source. Both paths use request code 10.
                if (!CameraUtil.isAvailable(SmartThemeActivity.this)) {
                    openGallery(10);
                } else {
                    showPhotoOptions(10);
                }
            }
        });

        // only when a custom background is set
        if (!StringUtils.isEmpty(Prefs.getBackground(this))) {
            removeBackgroundButton = new FloatingActionButton(this);
            removeBackgroundButton.setColorNormal(accentColor);
            removeBackgroundButton.setColorPressed(getResources().getColor(R.color.db_ripple_material_dark));
            removeBackgroundButton.setButtonSize(FloatingActionButton.SIZE_MINI);
            removeBackgroundButton.setLabelText(getString(R.string.title_remove_background));

            Drawable icDelete = getResources().getDrawable(R.drawable.ic_delete_white_24dp);
            icDelete.setColorFilter(themeConfig.getFloatingButtonTextColor(), PorterDuff.Mode.SRC_ATOP);
            removeBackgroundButton.setImageDrawable(icDelete);
            actionMenu.addMenuButton(removeBackgroundButton);
            removeBackgroundButton.setLabelColors(accentColor, accentColor, getResources().getColor(R.color.db_ripple_material_dark));
            removeBackgroundButton.setLabelTextColor(themeConfig.getFloatingButtonTextColor());

            removeBackgroundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActionMenu();

                    // Clearing the pref to "" makes StringUtils.isEmpty true, so initMenuButtons
                    // builds no remove button next time. The live button is also removed here, and
                    // setupBackground redraws without the custom image.
                    appManager.clearBackgroundSelection();
                    Prefs.setBackground(SmartThemeActivity.this, "");
                    actionMenu.removeMenuButton(removeBackgroundButton);

                    setupBackground();
                }
            });
        }
    }

    private void openBackgroundScreen() {
        ActivityTransition.start(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(this, SmartBackgroundActivity.class));
    }

    /**
     * Calls actionMenu.close(false) only when actionMenu.isOpened() is true. It does not handle the back key;
     * it runs before each menu or theme action.
     */
    private void closeActionMenu() {
        if (actionMenu.isOpened()) {
            actionMenu.close(false);
        }
    }

    /**
     * Uses the list from appManager.getThemes() when it is not null. Otherwise appManager.loadEncryptedDb fills it on a
     * background executor and the list is shown on the UI thread. showThemes shows emptyView when
     * the list is null or empty.
     */
    private void loadThemes() {
        ArrayList<EqualizerState> themes = appManager.getThemes();
        if (themes != null) {
            showThemes(themes);
        } else {
            showLoading();
            TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Filling the themes runs off the UI thread; the view updates are posted back
                    // with runOnUiThread because views may only be touched from the UI thread.
                    appManager.loadEncryptedDb(SmartThemeActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // Re-reads appManager.getThemes() after loading; if it is still null,
                            // showThemes shows emptyView.
                            showThemes(appManager.getThemes());
                        }
                    });
                }
            });
        }
    }

    public void showThemes(final ArrayList<EqualizerState> themeList) {
        // Stored even when null, so navigateBack can tell whether there is a list to look the
        // selected theme up in.
        this.themes = themeList;

        if (themeList != null && themeList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            // A new adapter is built on each call, with the listener attached after it is set on
            // the grid.
            themeAdapter = new ThemeAdapter(this, themeList, regularTypeface, bgImageOptions);
            themeGrid.setAdapter(themeAdapter);

            themeAdapter.setListener(new ThemeAdapter.ThemeClickListener() {
                @Override
                public void onThemeClick(EqualizerState theme) {
                    closeActionMenu();

                    // save the selected state
                    appManager.setSelectedThemeIndex(themeList.indexOf(theme));

                    // open the selected theme
                    Intent intent = new Intent(SmartThemeActivity.this, SmartPreviewThemeActivity.class);
                    // The preview screen gets the theme's id under the "value" extra, not its
                    // index; the index goes to appManager just above.
                    intent.putExtra("value", theme.getId());
                    ActivityTransition.start(SmartThemeActivity.this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, intent);
                }
            });

            // Scrolls to the stored index 100 ms after the adapter is set rather than at once. For
            // example, index 5 stored by an earlier tap brings that theme back into view on
            // return.
            themeGrid.postDelayed(new Runnable() {
                @Override
                public void run() {
                    themeGrid.setSelection(appManager.getSelectedThemeIndex());
                }
            }, 100L);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled; after navigateBack the item still goes to the base
        // class, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateBack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When themes are loaded, stores the index of the theme from appManager.getSelectedTheme(this); indexOf gives
     * -1 if that theme is not in the list. Then leaves with the reverse slide animations.
     */
    private void navigateBack() {
        // An empty or null list skips the index update, so the previously stored index stays as it
        // was.
        if (themes != null && themes.size() > 0) {
            // save the selected state
            appManager.setSelectedThemeIndex(themes.indexOf(appManager.getSelectedTheme(this)));
        }

        // Uses the reverse of the forward animations. For example, startFrom 17 goes back to
        // SmartSettingActivity, while -1 (no extra) goes to SmartMainActivity.
        ActivityTransition.start(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, startFrom == 17
                ? new Intent(this, SmartSettingActivity.class) : new Intent(this, SmartMainActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
            // Returning true consumes the key, so the default back handling does not run and
            // navigateBack's transition is the only one.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConnectivityChanged(boolean isAvailable) {
        // Only a restored connection triggers a banner load; a lost connection changes nothing
        // here.
        if (isAvailable) {
            loadFacebookBanner();
        }
    }

}
