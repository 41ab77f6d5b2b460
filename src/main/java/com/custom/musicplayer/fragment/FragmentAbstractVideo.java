/*
 * Shows a list of videos whose source depends on the "type" argument: type 7 loads
 * activity.appManager.getVideos() and offers a floating sort menu, and type 8 loads
 * getFavoriteVideos() with the menu hidden. readArguments sets type, setupViews builds the views
 * and sort buttons, and onVisible triggers a single load; setupSortButtons reads type, so type
 * must already hold the argument when setupViews runs. Each load fetches on TaskExecutor's
 * executor and hands a cloned list back to the UI thread through setVideos, whose adapter listener
 * either starts SmartVideoActivity with a playback queue or toggles a favorite. Favorite changes
 * go through updateItem to the parent FragmentAllVideoData, and sorting stores the choice in
 * Prefs, sorts off the UI thread and reloads on success.
 */
package com.custom.musicplayer.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartMainActivity;
import com.custom.musicplayer.SmartVideoActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.MenuConfig;
import unnamed.Logger;
import unnamed.PhotoItem;
import unnamed.Prefs;
import unnamed.TaskExecutor;
import unnamed.VideoAdapter;

public class FragmentAbstractVideo extends DBFragment implements MenuConfig {
    /**
     * Used as the Logger tag when a video is clicked.
     */
    public static final String TAG = FragmentAbstractVideo.class.getSimpleName();

    /**
     * Set in setupViews and null before it, which onVisible, loadVideos and refresh check before
     * doing any work.
     */
    private SmartMainActivity activity;
    private ListView listView;
    private VideoAdapter adapter;
    private TextView noResultView;
    /**
     * The list currently bound to the adapter; setVideos clears it when replacing it, and
     * onDestroy clears it.
     */
    private ArrayList<PhotoItem> videos;

    // 7 = all videos, 8 = recent videos
    private int type;

    private FloatingActionMenu menu;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_videos, container, false);
    }

    @Override
    public void setupViews() {
        // The host must be a SmartMainActivity; its theme, colors, typefaces and appManager are
        // used throughout this class.
        activity = (SmartMainActivity) getActivity();

        listView = (ListView) rootView.findViewById(R.id.list_videos);
        // With both flags true, ImageLoader pauses loading thumbnails while the list scrolls and
        // while it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));

        menu = (FloatingActionMenu) rootView.findViewById(R.id.btn_menu);

        // Divider and icon tint are applied only when a theme config exists; otherwise the
        // layout's defaults stay.
        if (activity.themeConfig != null) {
            listView.setDivider(new ColorDrawable(activity.themeConfig.getDividerColor()));
            listView.setDividerHeight(activity.getResources()
                    .getDimensionPixelOffset(R.dimen.devider));

            Drawable moreDrawable = activity.getResources().getDrawable(
                    R.drawable.ic_more_horiz_white_36dp);
            // SRC_ATOP paints the icon color only over the drawable's opaque pixels, so the icon
            // keeps its shape.
            moreDrawable.setColorFilter(activity.themeConfig.getIconColor(),
                    PorterDuff.Mode.SRC_ATOP);
            menu.getMenuIconView().setImageDrawable(moreDrawable);
        }

        menu.setMenuButtonColorNormal(activity.accentColor);
        menu.setMenuButtonColorPressed(activity.accentColor);
        menu.setMenuButtonColorRipple(activity.getResources().getColor(
                R.color.db_ripple_material_dark));

        noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultView.setTypeface(activity.regularTypeface);
        noResultView.setTextColor(activity.headlineColor);

        setupSortButtons();

        // A page flagged as first visible loads straight from setupViews instead of waiting for a
        // later onVisible call.
        if (isFirstVisible()) {
            onVisible();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Load the list only once
        if (isLoaded() || activity == null) {
            return;
        }

        // The loaded flag is set only once activity exists, so a call made before setupViews
        // leaves it clear and a later onVisible can still load; refresh, sortVideos and
        // notifyDataChanged call loadVideos directly and bypass this flag.
        setLoaded(true);

        loadVideos();
    }

    private void loadVideos() {
        if (activity != null) {
            // Any other type leaves the menu's visibility as the layout set it.
            if (type == 7) {
                menu.setVisibility(View.VISIBLE);
            } else if (type == 8) {
                menu.setVisibility(View.GONE);
            }

            // Both the fetch and the clone run on the background executor; only setVideos is
            // posted to the UI thread.
            TaskExecutor.getInstance().getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    final ArrayList<PhotoItem> items;

                    if (type == 7) {
                        items = activity.appManager.getVideos();
                    } else if (type == 8) {
                        items = activity.appManager.getFavoriteVideos();
                    } else {
                        // A type other than 7 or 8 yields null, which setVideos shows as the
                        // no-result view.
                        items = null;
                    }

                    final ArrayList<PhotoItem> copy;

                    if (items != null) {
                        // setVideos clears the list it replaces, so handing over a shallow clone
                        // keeps that clear from reaching the list returned by appManager.
                        copy = (ArrayList<PhotoItem>) items.clone();
                    } else {
                        copy = null;
                    }

                    // Views may only be changed on the UI thread, so the result is posted there.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            setVideos(copy);
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds buttons only for type 7, one per entry of R.array.list_sort. A button's index becomes
     * the position handed to sortVideos and stored by Prefs.setArrange.
     */
    private void setupSortButtons() {
        if (type == 7) {
            final String[] items = activity.getResources().getStringArray(
                    R.array.list_sort);
            for (int i = 0, size = items.length; i < size; i++) {
                FloatingActionButton button = new FloatingActionButton(activity);
                button.setColorNormal(activity.accentColor);
                button.setColorPressed(activity.getResources().getColor(
                        R.color.db_ripple_material_dark));
                button.setButtonSize(FloatingActionButton.SIZE_MINI);
                button.setLabelText(items[i]);
                menu.addMenuButton(button);

                button.setLabelColors(activity.accentColor,
                        activity.accentColor, activity.getResources().getColor(
                                R.color.db_ripple_material_dark));

                if (activity.themeConfig != null) {
                    button.setLabelTextColor(activity.themeConfig.getIconColor());
                }

                final int position = i;

                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (menu.isOpened()) {
                            menu.close(false);
                        }

                        // Sorts the list returned by appManager rather than the displayed copy;
                        // the new order appears only through the reload sortVideos performs on
                        // success.
                        sortVideos(activity.appManager.getVideos(), position);
                    }
                });
            }
        }
    }

    @Override
    public void readArguments() {
        super.readArguments();

        Bundle args = getArguments();
        if (args != null) {
            // A missing "type" key reads as 0, which matches neither 7 nor 8, so no list is loaded
            // and the menu is left as is.
            type = args.getInt("type");
        }
    }

    /**
     * Reloads only a type 7 list after setupViews has run; any exception is printed instead of
     * propagated.
     */
    public void refresh() {
        try {
            if (type == 7 && activity != null) {
                loadVideos();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void setVideos(final ArrayList<PhotoItem> items) {
        // The adapter is detached before the old list is cleared so it never displays a list that
        // was just emptied.
        listView.setAdapter(null);

        if (videos != null) {
            videos.clear();
            videos = null;
        }

        videos = items;

        noResultView.setVisibility(items != null && items.size() > 0 ? View.GONE : View.VISIBLE);
        listView.setVisibility(items != null && items.size() > 0 ? View.VISIBLE : View.GONE);

        // With null or an empty list, for example size 0, the no-result view shows, the list is
        // hidden and no adapter is built, so the adapter field keeps whatever it held before.
        if (items != null && items.size() > 0) {
            adapter = new VideoAdapter(activity, items, activity.boldTypeface,
                    activity.regularTypeface, activity.videoImageOptions);
            listView.setAdapter(adapter);
            adapter.setListener(new VideoAdapter.OnVideoActionListener() {

                @Override
                public void onVideoClick(final PhotoItem video) {
                    activity.closeSearch();

                    if (menu.isOpened()) {
                        menu.close(false);
                    }

                    // Playback in the service is stopped before the video player opens.
                    activity.sendServiceAction(".action.STOP");

                    // The playlist is a separate copy taken here on the UI thread, so clearing the
                    // displayed list in a later setVideos does not empty it.
                    final ArrayList<PhotoItem> list = (ArrayList<PhotoItem>) items
                            .clone();

                    // Setting the queue and finding the start index run off the UI thread; the
                    // activity starts only after setVideoQueue has returned.
                    TaskExecutor.getInstance().getExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            activity.appManager.setVideoQueue(list);

                            // Stays 0, the first entry, if the clicked video's media id is not
                            // found.
                            int finalIndex = 0;

                            for (int i = 0, size = list.size(); i < size; i++) {
                                // The first entry with a matching media id wins; if the clicked
                                // video matches the fourth entry, finalIndex becomes 3.
                                if (list.get(i).getMediaId() == video.getMediaId()) {
                                    finalIndex = i;
                                    break;
                                }
                            }

                            Logger.debug(TAG, "=============>finalIndex="
                                    + finalIndex + "==>size="
                                    + (list != null ? list.size() : 0));

                            final int startIndex = finalIndex;

                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Intent intent = new Intent(activity,
                                            SmartVideoActivity.class);
                                    // "index" tells SmartVideoActivity which entry of the queue
                                    // just set to start from.
                                    intent.putExtra("index", startIndex);

                                    activity.startActivity(intent);
                                }
                            });
                        }
                    });

                }

                @Override
                public void onFavoriteClick(final PhotoItem video) {
                    activity.closeSearch();

                    if (menu.isOpened()) {
                        menu.close(false);
                    }

                    // A favorite video is removed from favorites and any other video is added. The
                    // row changes only once the callback completes.
                    if (video.isFavorite()) {
                        activity.appManager.removeVideo(activity,
                                video.getMediaId(), new ActionCallback() {

                                    @Override
                                    public void onComplete() {
                                        updateItem(video, false);
                                    }
                                });
                    } else {
                        activity.appManager.addVideo(activity, video,
                                new ActionCallback() {

                                    @Override
                                    public void onComplete() {
                                        updateItem(video, true);
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Updates the item's flag and appManager's record, then asks the parent FragmentAllVideoData
     * to notify its pages; under any other parent only this item changes, without redrawing the
     * list.
     */
    private void updateItem(PhotoItem video, boolean isFav) {
        video.setFavorite(isFav);
        activity.appManager.setVideoFavorite(video, isFav);

        Fragment parent = getParentFragment();

        if (parent != null && parent instanceof FragmentAllVideoData) {
            ((FragmentAllVideoData) parent).notifyDataChanged();
        }
    }

    @Override
    public void notifyDataChanged() {
        // noResultView is null until setupViews has run, and then nothing is refreshed.
        if (noResultView != null) {
            if (adapter != null) {
                // Type 7 redraws the existing adapter because a favorite change alters the item in
                // place; type 8 reloads from getFavoriteVideos because the set of items can
                // change.
                if (type == 7) {
                    adapter.notifyDataSetChanged();
                } else {
                    loadVideos();
                }
            } else if (type == 8) {
                // A type 8 list with no adapter yet, such as one that was empty, reloads so a
                // newly added favorite can appear.
                loadVideos();
            }

            // Reflects the current list right away, before an asynchronous reload finishes;
            // setVideos sets it again once the load completes.
            noResultView.setVisibility(videos == null || videos.size() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Saves position through Prefs, shows the loading indicator, sorts on the executor, then hides
     * the indicator on the UI thread and reloads only when appManager reports that it sorted.
     */
    public void sortVideos(final ArrayList<PhotoItem> videos, final int position) {
        Prefs.setArrange(activity, position);
        activity.showLoading();

        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {

            // Written on the worker thread and read by the UI runnable, which is posted only after
            // the write.
            boolean sorted;

            @Override
            public void run() {
                sorted = activity.appManager.sortVideos(activity, videos, position);

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The indicator is hidden whatever the result; a false result leaves the
                        // shown list as it was.
                        activity.hideLoading();
                        if (sorted) {
                            loadVideos();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videos != null) {
            videos.clear();
            videos = null;
        }
    }
}
