package com.custom.musicplayer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.musicplayer.fragment.FragmentPlaylist;
import com.custom.musicplayer.media.activity.CameraActivity;
import com.custom.musicplayer.media.activity.CropPhotoActivity;
import com.custom.musicplayer.media.activity.GalleryActivity;
import com.custom.musicplayer.playerservice.NewMusicService;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.view.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import unnamed.ActionCallback;
import unnamed.EqualizerState;
import unnamed.IntentHelper;
import unnamed.MenuConfig;
import unnamed.MusicLibrary;
import unnamed.Network;
import unnamed.PlaybackListener;
import unnamed.PlaybackManager;
import unnamed.Playlist;
import unnamed.Prefs;
import unnamed.SearchListener;
import unnamed.StringUtils;
import unnamed.TaskExecutor;
import unnamed.Track;

/**
 * Base of every screen. onCreate reads the saved colors, language and icons; loadData loads the
 * library off the UI thread and ends in onDataReady on the UI thread. It also talks to
 * NewMusicService, shows the background, the dialogs and the content fragments. There is no ad
 * service: the ad container stays hidden and interstitial calls go straight to their callback.
 */
public class SmartFragmentActivity extends AppCompatActivity implements MenuConfig {

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean connected);
    }

    /**
     * Request code of the crop step that follows a camera or gallery picture.
     */
    private static final int CROP_REQUEST = 11;

    /**
     * Both hold the same MusicLibrary singleton.
     */
    public MusicLibrary appManager;
    public MusicLibrary dataManager;
    /**
     * The selected theme, set by loadData. It stays null when no theme is loaded.
     */
    public EqualizerState themeConfig;
    public int headlineColor;
    public int bodyColor;
    public int accentColor;
    public int primaryColor;
    public int primaryDarkColor;
    public Typeface regularTypeface;
    public Typeface boldTypeface;
    public Typeface lightTypeface;
    public Typeface italicTypeface;
    public Drawable backIcon;
    public Drawable menuIcon;
    public String currentScreen;
    public ArrayList<Fragment> fragments;
    public SearchView searchView;
    public EditText searchEditText;
    public DisplayImageOptions bgImageOptions;

    private PlaybackListener playbackListener;
    private BroadcastReceiver playerReceiver;
    private ConnectivityListener connectivityListener;
    private BroadcastReceiver connectivityReceiver;
    private ProgressDialog loadingDialog;
    private boolean backConfirmEnabled;
    private float toolbarElevation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = MusicLibrary.getInstance();
        dataManager = appManager;
        String language = Prefs.getLanguage(this);
        if (!StringUtils.isEmpty(language)) {
            setLocale(language);
        }
        // Prefs.saveState stores the selected theme's colors, so every screen starts in them.
        headlineColor = Prefs.getTextColor(this);
        bodyColor = Prefs.getBodyColor(this);
        accentColor = Prefs.getAccentColor(this);
        primaryColor = Prefs.getMainColor(this);
        primaryDarkColor = Prefs.getMainDarkColor(this);
        int iconColor = Prefs.getIconColor(this);
        // Before the first theme is saved these are 0 (transparent): the app's own colors stand in.
        if (primaryColor == 0) {
            primaryColor = primaryDarkColor = ContextCompat.getColor(this, R.color.main_color);
            accentColor = ContextCompat.getColor(this, R.color.pink);
            headlineColor = bodyColor = iconColor = ContextCompat.getColor(this, R.color.white);
        }
        regularTypeface = Typeface.DEFAULT;
        boldTypeface = Typeface.DEFAULT_BOLD;
        lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        italicTypeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        backIcon = ContextCompat.getDrawable(this, android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        backIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        menuIcon = getResources().getDrawable(R.drawable.ic_menu_white_24dp);
        menuIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        bgImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    /**
     * Runs the splash's loading steps on the serial background thread, so two screens never load
     * at the same time. Each loader reads only what is not loaded yet, so after the splash this
     * mostly picks up the selected theme. onDataReady is skipped when the screen is already
     * finishing.
     */
    public void loadData() {
        appManager.initImageLoader(this);
        TaskExecutor.getInstance().getSerialExecutor().execute(new Runnable() {
            @Override
            public void run() {
                appManager.loadEncryptedDb(SmartFragmentActivity.this);
                appManager.loadData(SmartFragmentActivity.this);
                themeConfig = appManager.getSelectedTheme(SmartFragmentActivity.this);
                appManager.loadVideos(SmartFragmentActivity.this);
                if (appManager.getBackgroundFiles() == null) {
                    appManager.loadBackgroundFiles(SmartFragmentActivity.this);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            onDataReady();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called on the UI thread once loadData has finished.
     */
    public void onDataReady() {
    }

    public void initFragments() {
        fragments = new ArrayList<Fragment>();
    }

    public void onAppExit() {
    }

    public void refreshLibraryCounts() {
    }

    public void onSongChanged(Track track, boolean playOnLoaded) {
    }

    /**
     * Called for the service's NEXT event, which it sends when a song has finished.
     */
    public void onPlaybackCompleted() {
    }

    /**
     * Language codes are LANGUAGE_CODES entries such as "EN" or "pt-BR".
     */
    public void setLocale(String code) {
        String[] parts = code.split("-");
        Locale locale = parts.length > 1 ? new Locale(parts[0].toLowerCase(Locale.US), parts[1])
                : new Locale(code.toLowerCase(Locale.US));
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * An unknown code gives 0, the first language.
     */
    public int indexOfLanguage(String code) {
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            if (LANGUAGE_CODES[i].equalsIgnoreCase(code)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The toolbar becomes the action bar once; later calls only recolor it.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            toolbarElevation = getSupportActionBar().getElevation();
        }
        toolbar.setBackgroundColor(primaryColor);
    }

    public void setActionBarTitleRes(int resId) {
        getSupportActionBar().setTitle(resId);
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(primaryDarkColor);
        }
    }

    public void setupActionBarElevation() {
        getSupportActionBar().setElevation(toolbarElevation);
    }

    /**
     * Pages with tabs right under the toolbar remove its shadow.
     */
    public void clearActionBarElevation() {
        getSupportActionBar().setElevation(0);
    }

    /**
     * Sets the typeface on the labels of the tabs already added.
     */
    public void setTabTypeface(TabLayout tabLayout, Typeface typeface) {
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
            for (int j = 0; j < tabView.getChildCount(); j++) {
                View child = tabView.getChildAt(j);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(typeface);
                }
            }
        }
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Example: 185000 ms gives "03:05". Minutes are not capped at two digits, so 6000 s shows
     * "100:00".
     */
    public String formatDuration(long millis) {
        long duration = millis / 1000;
        String mn = String.valueOf((int) (duration / 60));
        String sc = String.valueOf((int) (duration % 60));
        if (mn.length() < 2) {
            mn = "0" + mn;
        }
        if (sc.length() < 2) {
            sc = "0" + sc;
        }
        return mn + ":" + sc;
    }

    /**
     * oneRes is used for a count of 1 or less, manyRes otherwise; both take the count as a String.
     */
    public void setCountText(int oneRes, int manyRes, int count, TextView textView) {
        textView.setText(String.format(getString(count <= 1 ? oneRes : manyRes), String.valueOf(count)));
    }

    /**
     * Shows the background saved with Prefs.setBackground, or the theme's own one when none is
     * saved.
     */
    public void setupBackground() {
        String uri = Prefs.getBackground(this);
        if (StringUtils.isEmpty(uri) && themeConfig != null) {
            uri = themeConfig.getBackground();
        }
        displayBackground(uri);
    }

    /**
     * Shows an image URI (assets://, file:// or http) in the layout's img_background, if it has
     * one.
     */
    public void displayBackground(String uri) {
        ImageView background = (ImageView) findViewById(R.id.img_background);
        if (background != null) {
            if (StringUtils.isEmpty(uri)) {
                background.setImageDrawable(null);
            } else {
                ImageLoader.getInstance().displayImage(uri, background, bgImageOptions);
            }
        }
    }

    /**
     * Nothing is left to do here: each caller runs setupBackground next, which shows the saved
     * background.
     */
    public void resetBackgroundIfChanged() {
    }

    /**
     * The loading dialog takes the dark main color, which a theme preview may change.
     */
    public void applyProgressDialogTheme() {
        if (loadingDialog != null && primaryDarkColor != 0) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(primaryDarkColor));
        }
    }

    /**
     * Gives the ImageView with this id the drawable tinted with color; a drawableRes of -1 tints
     * the drawable it already shows. The flag is false at every call and changes nothing.
     */
    public void tintViewById(int viewId, int color, int drawableRes, boolean flag) {
        View view = findViewById(viewId);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Drawable drawable = drawableRes != -1 ? getResources().getDrawable(drawableRes)
                    : imageView.getDrawable();
            if (drawable != null) {
                drawable = drawable.mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Tints a list divider with the theme's divider color.
     */
    public void tintDrawable(Drawable drawable) {
        if (themeConfig != null) {
            drawable.setColorFilter(themeConfig.getDividerColor(), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The listener goes to the view the ripple layout wraps, so onClick sees that view's id.
     */
    public void setRippleClick(int rippleId, View.OnClickListener listener) {
        ViewGroup rippleLayout = (ViewGroup) findViewById(rippleId);
        rippleLayout.getChildAt(0).setOnClickListener(listener);
    }

    public void setRippleListener(MaterialRippleLayout rippleLayout, View.OnClickListener listener) {
        rippleLayout.setRippleColor(getResources().getColor(R.color.db_ripple_material_dark));
        if (listener != null) {
            rippleLayout.getChildAt(0).setOnClickListener(listener);
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds, but does not show, a dialog with two buttons. An icon of -1 means none. Cancelling
     * the dialog counts as the negative button.
     */
    public Dialog buildConfirmDialogRes(int icon, int title, int positive, int negative, int message,
                                       ActionCallback okCallback, ActionCallback cancelCallback) {
        return buildConfirmDialog(icon, title, getString(message), positive, negative, okCallback, cancelCallback);
    }

    public void showConfirmDialog(int title, String message, int positive, int negative,
                                  ActionCallback okCallback, ActionCallback cancelCallback) {
        buildConfirmDialog(-1, title, message, positive, negative, okCallback, cancelCallback).show();
    }

    public void showConfirmDialog(int title, int message, int positive, int negative, ActionCallback okCallback) {
        buildConfirmDialog(-1, title, getString(message), positive, negative, okCallback, null).show();
    }

    private Dialog buildConfirmDialog(int icon, int title, String message, int positive, int negative,
                                      final ActionCallback okCallback, final ActionCallback cancelCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (icon != -1) {
            builder.setIcon(icon);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (okCallback != null) {
                    okCallback.onComplete();
                }
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelCallback != null) {
                    cancelCallback.onComplete();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelCallback != null) {
                    cancelCallback.onComplete();
                }
            }
        });
        return builder.create();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
            applyProgressDialogTheme();
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Asks for a rating until the app is marked as rated; accepting opens the store page and marks
     * it, as the social screen does.
     */
    public void showRateDialog() {
        if (!Prefs.isRateApp(this)) {
            showConfirmDialog(R.string.app_name, getString(R.string.info_rate_app), android.R.string.ok,
                    R.string.title_cancel, new ActionCallback() {
                        @Override
                        public void onComplete() {
                            IntentHelper.openUrl(SmartFragmentActivity.this, String.format(
                                    "https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
                            Prefs.setRateApp(SmartFragmentActivity.this, true);
                        }
                    }, null);
        }
    }

    /**
     * With this enabled, a back key that the screen leaves to this class asks before the app
     * exits.
     */
    public void setBackConfirmEnabled(boolean enabled) {
        backConfirmEnabled = enabled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backConfirmEnabled) {
            showConfirmDialog(R.string.title_confirm, getString(R.string.info_exit), android.R.string.ok,
                    R.string.title_cancel, new ActionCallback() {
                        @Override
                        public void onComplete() {
                            onAppExit();
                            finish();
                        }
                    }, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes the SearchView of the menu item: a submitted query goes to onQuerySubmitted, text changes
     * to onQueryChanged, opening and closing to onSearchOpened and onSearchClosed.
     */
    public void setupSearch(Menu menu, int itemId, final SearchListener listener) {
        MenuItem item = menu.findItem(itemId);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        if (searchView != null) {
            searchEditText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    listener.onQuerySubmitted(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    listener.onQueryChanged(newText);
                    return true;
                }
            });
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSearchOpened();
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    listener.onSearchClosed();
                    return false;
                }
            });
        }
    }

    public void focusSearch() {
        if (searchView != null) {
            // Expanding runs onSearchOpened, which may call this again; the second call only
            // focuses.
            if (searchView.isIconified()) {
                searchView.setIconified(false);
            } else {
                searchView.requestFocus();
            }
        }
    }

    public void closeSearch() {
        if (searchView != null) {
            // With text in the field, setIconified(true) would only clear it.
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    /**
     * Adds the fragment under tag, hides the fragment with id hideId (the home fragment of the
     * layout) and puts both on the back stack. The fragment is also kept in fragments.
     */
    public void showFragmentById(String tag, int containerId, String className, int hideId, Bundle args) {
        FragmentManager manager = getSupportFragmentManager();
        addFragment(tag, containerId, className, manager.findFragmentById(hideId), args);
    }

    public void showFragment(String tag, int containerId, String className, String hideTag, Bundle args) {
        FragmentManager manager = getSupportFragmentManager();
        addFragment(tag, containerId, className, manager.findFragmentByTag(hideTag), args);
    }

    private void addFragment(String tag, int containerId, String className, Fragment hidden, Bundle args) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = Fragment.instantiate(this, className, args);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerId, fragment, tag);
        if (hidden != null) {
            transaction.hide(hidden);
        }
        transaction.addToBackStack(tag);
        transaction.commit();
        // Callers look the new fragment up by tag right after this call.
        manager.executePendingTransactions();
        if (fragments != null) {
            fragments.add(fragment);
        }
    }

    /**
     * Pops the back stack down to the entry with this name, or the top entry for null, and shows
     * the hidden fragment again. Returns false when there was nothing to pop.
     */
    public boolean popFragment(String name) {
        boolean popped = getSupportFragmentManager().popBackStackImmediate(name, 0);
        if (popped && fragments != null) {
            for (Iterator<Fragment> iterator = fragments.iterator(); iterator.hasNext(); ) {
                if (!iterator.next().isAdded()) {
                    iterator.remove();
                }
            }
        }
        return popped;
    }

    /**
     * Starts NewMusicService with the package name followed by action, e.g. ".action.PLAY".
     */
    public void sendServiceAction(String action) {
        startService(new Intent(this, NewMusicService.class).setAction(getPackageName() + action));
    }

    public void sendServiceBooleanExtra(String action, boolean value) {
        startService(new Intent(this, NewMusicService.class).setAction(getPackageName() + action)
                .putExtra("value", value));
    }

    public void sendServiceIntExtra(String action, int value) {
        startService(new Intent(this, NewMusicService.class).setAction(getPackageName() + action)
                .putExtra("value", value));
    }

    public void seekTo(int position) {
        sendServiceIntExtra(".action.ACTION_SEEK", position);
    }

    public void sendBroadcastAction(String action) {
        sendPlayerBroadcast(action, null);
    }

    /**
     * Sends the player broadcast the service sends, with a String key (a track id) as "value".
     */
    public void sendPlayerBroadcast(String action, String key) {
        Intent intent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        if (key != null) {
            intent.putExtra("value", key);
        }
        intent.putExtra("action", getPackageName() + action);
        sendBroadcast(intent);
    }

    /**
     * Receives the player broadcast until onDestroy. Every event goes to onPlayerAction with the
     * package prefix removed and its value as a String, and the service events reach listener.
     */
    public void registerPlayerReceiver(PlaybackListener listener) {
        playbackListener = listener;
        if (playerReceiver == null) {
            playerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getStringExtra("action");
                    if (action != null) {
                        if (action.startsWith(getPackageName())) {
                            action = action.substring(getPackageName().length());
                        }
                        // The service sends an int value, the screens a String track id.
                        Object value = intent.getExtras().get("value");
                        onPlayerAction(action, value != null ? String.valueOf(value) : null);
                    }
                }
            };
            registerReceiver(playerReceiver, new IntentFilter(getPackageName() + ".action.ACTION_BROADCAST_PLAYER"));
        }
    }

    /**
     * Gets every player event without the package prefix. Here the service's events are handed to
     * the PlaybackListener; screens add their own handling after calling super.
     */
    public void onPlayerAction(String action, String key) {
        if (action.equals(".action.PLAY")) {
            playbackListener.onPlayStateChanged(true);
        } else if (action.equals(".action.PAUSE")) {
            playbackListener.onPlayStateChanged(false);
        } else if (action.equals(".action.STOP")) {
            playbackListener.onPlaybackStopped();
        } else if (action.equals(".action.LOADING")) {
            playbackListener.onPlaybackStarted();
        } else if (action.equals(".action.DIMISS_LOADING")) {
            playbackListener.onPlaybackPrepared();
        } else if (action.equals(".action.UPDATE_POS")) {
            playbackListener.onPlaybackProgress(key != null ? Integer.parseInt(key) : 0);
        } else if (action.equals(".action.UPDATE_STATUS")) {
            playbackListener.onSongUpdated();
        } else if (action.equals(".action.NEXT")) {
            onPlaybackCompleted();
        }
    }

    /**
     * Reports Network.isConnected on every connectivity change until onDestroy.
     */
    public void registerConnectivityListener(ConnectivityListener listener) {
        connectivityListener = listener;
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    connectivityListener.onConnectivityChanged(Network.isConnected(SmartFragmentActivity.this));
                }
            };
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void showAdContainer() {
        View adContainer = findViewById(R.id.layout_ad);
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideAdContainer() {
        View adContainer = findViewById(R.id.layout_ad);
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * No banner is ever loaded, so the screen is laid out without one.
     */
    public void loadFacebookBanner() {
        hideAdContainer();
    }

    public void showFacebookInterstitial(ActionCallback callback) {
        callback.onComplete();
    }

    /**
     * Counts the calls in Prefs; every fifth is where an interstitial would show. There is none, so
     * the callback always runs at once.
     */
    public void showInterstitialEveryFive(ActionCallback callback) {
        Prefs.setInterstitialCount(this, (Prefs.getInterstitialCount(this) + 1) % 5);
        callback.onComplete();
    }

    /**
     * Tells the pages whether an ad is shown: true shows their disk, false lets them decide.
     */
    public void notifyFragments(boolean adShown) {
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DBFragment) {
                    if (adShown) {
                        ((DBFragment) fragment).showDiskLayout();
                    } else {
                        ((DBFragment) fragment).updateDiskVisibility();
                    }
                }
            }
        }
    }

    /**
     * Picks one picture; its path comes back to onActivityResult.
     */
    public void openGallery(int requestCode) {
        startActivityForResult(new Intent(this, GalleryActivity.class), requestCode);
    }

    /**
     * Lets the user take the picture with the camera or pick it from the gallery.
     */
    public void showPhotoOptions(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_add_your_background);
        builder.setItems(new CharSequence[]{getString(R.string.title_camera), getString(R.string.title_gallery)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // 9:16 is a portrait picture, the shape of a background.
                            Intent intent = new Intent(SmartFragmentActivity.this, CameraActivity.class);
                            intent.putExtra("ratio_w", 9);
                            intent.putExtra("ratio_h", 16);
                            startActivityForResult(intent, requestCode);
                        } else {
                            openGallery(requestCode);
                        }
                    }
                });
        builder.show();
    }

    /**
     * A picture path from the camera or the gallery (any other request) is cropped; the cropped
     * picture becomes the background. Results without a "data" path are left alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String path = data.getStringExtra("data");
        if (StringUtils.isEmpty(path)) {
            return;
        }
        if (requestCode == CROP_REQUEST) {
            Prefs.setBackground(this, "file://" + path);
            appManager.clearBackgroundSelection();
            setupBackground();
        } else {
            Intent intent = new Intent(this, CropPhotoActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("ratio_w", 9);
            intent.putExtra("ratio_h", 16);
            startActivityForResult(intent, CROP_REQUEST);
        }
    }

    /**
     * Deletes the file only when it lies in the app's own picture directory, so a gallery picture
     * is never removed.
     */
    public void deleteImageFile(String path) {
        if (!StringUtils.isEmpty(path)) {
            File dir = appManager.getCacheDir(this, false);
            File file = new File(path);
            if (dir != null && file.getAbsolutePath().startsWith(dir.getAbsolutePath() + File.separator)) {
                file.delete();
            }
        }
    }

    public void addToFavorite(Track track, ActionCallback callback) {
        appManager.addTrackToList(this, track, 1, callback);
    }

    /**
     * Menu of a song row: play the list from this song, or add the song to a playlist.
     */
    public void showSongOptions(View anchor, DBFragment fragment, final Track track, final ArrayList<Track> tracks) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.title_play);
        popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.title_add_to_playlist);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    playFrom(tracks, track);
                } else {
                    showAddToPlaylist(track, new ActionCallback() {
                        @Override
                        public void onComplete() {
                            sendBroadcastAction(".action.ACTION_ADD_TO_PLAYLIST");
                        }
                    });
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Menu of a song in an open playlist: play the playlist from this song, or remove the song
     * from it. The removal is broadcast with the track id.
     */
    public void showSongOptionsInPlaylist(View anchor, FragmentPlaylist fragment, final Track track,
                                          final ArrayList<Track> tracks, final Playlist playlist) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.title_play);
        popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.title_delete);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    playFrom(tracks, track);
                } else {
                    appManager.removeTrackFromPlaylist(SmartFragmentActivity.this, track, playlist, new ActionCallback() {
                        @Override
                        public void onComplete() {
                            sendPlayerBroadcast(".action.ACTION_DELETE_TO_PLAYLIST", String.valueOf(track.getId()));
                        }
                    });
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * The queue gets a copy of the list, so later changes to the shown list leave it alone. An
     * online song needs a connection.
     */
    private void playFrom(ArrayList<Track> tracks, Track track) {
        if (!Network.isConnected(this) && track.isOnline()) {
            showToastRes(R.string.info_lose_internet);
            return;
        }
        if (tracks != null && tracks.size() > 0) {
            PlaybackManager.getInstance().setPlaylist((ArrayList<Track>) tracks.clone());
            if (PlaybackManager.getInstance().selectSong(track)) {
                sendServiceAction(".action.PLAY");
            }
        }
    }

    /**
     * Lists the playlists; the chosen one gets the song.
     */
    public void showAddToPlaylist(final Track track, final ActionCallback callback) {
        final ArrayList<Playlist> playlists = appManager.getPlaylists();
        if (playlists != null && playlists.size() > 0) {
            String[] names = new String[playlists.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = playlists.get(i).getName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_add_to_playlist);
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    appManager.addTrackToPlaylist(SmartFragmentActivity.this, track, playlists.get(which), true, callback);
                }
            });
            builder.setNegativeButton(R.string.title_cancel, null);
            builder.show();
        }
    }

    /**
     * Asks for a name: with modify the playlist is renamed, otherwise a new empty playlist is
     * added. An empty name changes nothing.
     */
    public void showPlaylistDialog(final boolean modify, final Playlist playlist, final ActionCallback callback) {
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_text, null);
        final EditText editText = (EditText) customView.findViewById(R.id.ed_name);
        customView.findViewById(R.id.divider).setBackgroundColor(accentColor);
        if (modify) {
            editText.setText(playlist.getName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(modify ? R.string.title_rename_playlist : R.string.title_playlist);
        builder.setView(customView);
        builder.setPositiveButton(R.string.title_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = editText.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    return;
                }
                if (modify) {
                    appManager.renamePlaylist(SmartFragmentActivity.this, playlist, name);
                } else {
                    Playlist newPlaylist = new Playlist(System.currentTimeMillis(), name);
                    newPlaylist.setTrackIds(new ArrayList<Long>());
                    appManager.addPlaylist(SmartFragmentActivity.this, newPlaylist);
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        builder.setNegativeButton(R.string.title_cancel, null);
        builder.show();
    }
}
