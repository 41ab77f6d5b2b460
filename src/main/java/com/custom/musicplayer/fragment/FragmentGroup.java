/*
 * Loads the group list for the type given in the arguments and shows it as a two-column grid.
 * readArguments sets the type, and setupViews picks the empty message and tag from it. onVisible
 * starts loadGroups once. loadGroups reads the list on the executor and passes a copy to
 * showGroups on the UI thread. showGroups installs an adapter whose clicks go to openGroup.
 */
package com.custom.musicplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartMainActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.view.CircularProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.MenuConfig;
import unnamed.MusicGroupAdapter;
import unnamed.MusicPlaylist;
import unnamed.TaskExecutor;

/**
 * Shows a grid of groups for the type read from the "type" argument: 4 is artists, 3 is albums and
 * 2 is folders. These are the same ids that appManager.getEntryList takes.
 */
public class FragmentGroup extends DBFragment implements MenuConfig {

    public static final String TAG = FragmentGroup.class.getSimpleName();

    private GridView gridView;
    private TextView emptyView;
    private CircularProgressBar progressBar;

    /**
     * Stays -1 when the argument is missing, or 0 when there are no arguments at all; such a value
     * gives no empty message and a null tag.
     */
    private int type;
    private String tag;
    /**
     * 0 means the empty view keeps the text from the layout.
     */
    private int emptyMessageRes;

    private MusicGroupAdapter adapter;
    private ArrayList<MusicPlaylist> groups;


    private SmartMainActivity activity;
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_group, container, false);
    }

    @Override
    public void setupViews() {
        activity = (SmartMainActivity) getActivity();
        gridView = (GridView) rootView.findViewById(R.id.grid_artist);
        // Image loading pauses during both scrolling and flinging of the grid.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        emptyView = (TextView) rootView.findViewById(R.id.tv_no_result);
        emptyView.setTypeface(activity.regularTypeface);
        emptyView.setTextColor(activity.headlineColor);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        progressBar.setColor(activity.headlineColor);

        // Any type other than 4, 3 or 2 leaves emptyMessageRes at 0 and tag null.
        Logger.debug(TAG, "=======>mType=" + type);

        if (type == 4) {
            emptyMessageRes = R.string.info_no_artist;
            tag = "TAG_ALL_MUSIC";
        } else if (type == 3) {
            emptyMessageRes = R.string.info_no_album;
            tag = "TAG_ALL_MUSIC";
        } else if (type == 2) {
            emptyMessageRes = R.string.info_no_folder;
            tag = "TAG_ALL_MUSIC";
        }

        if (isFirstVisible()) {
            onVisible();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // The loaded flag is set only once activity exists, so a call that comes before setupViews
        // can be followed by a real load.
        if (!isLoaded() && activity != null) {
            setLoaded(true);
            loadGroups();
        }
    }

    /**
     * Records the group as the opened one in appManager, locks the drawer, shows the group name as
     * the title, then opens the detail screen with tag.
     */
    private void openGroup(MusicPlaylist group) {
        activity.appManager.setOpenedGroup(group);
        activity.setDrawerLocked(true);
        activity.setActionBarTitle(group.getName());
        activity.openTrackDetail(tag);
    }

    /**
     * Shows the progress bar. If no list is cached for type, it loads it and reads it again.
     */
    private void loadGroups() {
        progressBar.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {

            private ArrayList<MusicPlaylist> groups;

            @Override
            public void run() {
                ArrayList<MusicPlaylist> temp = (ArrayList<MusicPlaylist>) activity.appManager.getEntryList(type);
                if (null == temp) {
                    activity.appManager.loadByType(activity, type);
                    temp = (ArrayList<MusicPlaylist>) activity.appManager.getEntryList(type);
                }

                if (null != temp && (temp.size() > 0)) {
                    // A shallow copy, so the clear calls in showGroups and onDestroy empty only
                    // this copy and not appManager's list.
                    groups = (ArrayList<MusicPlaylist>) temp.clone();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // An empty or missing list leaves groups null here, so showGroups shows
                        // the empty view.
                        showGroups(groups);
                    }
                });
            }
        });
    }

    private void showGroups(ArrayList<MusicPlaylist> groups) {
        // The grid is detached from the old adapter before the old list is cleared, so it never
        // draws from an emptied list.
        gridView.setAdapter(null);
        if (null != this.groups) {
            this.groups.clear();
            this.groups = null;
        }
        this.groups = groups;
        if (null != this.groups && this.groups.size() > 0) {
            emptyView.setVisibility(View.GONE);
            // Two columns with three margins across the screen: for example, a width of 1080 and a
            // margin of 16 give (1080 - 48) / 2 = 516.
            int cellSize = (activity.getScreenWidth() - 3 * activity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin)) / 2;
            adapter = new MusicGroupAdapter(activity, type, groups, activity.boldTypeface, activity.regularTypeface, cellSize);
            gridView.setAdapter(adapter);
            adapter.setListener(new MusicGroupAdapter.GroupClickListener() {
                @Override
                public void onGroupClick(MusicPlaylist group) {
                    openGroup(group);
                }
            });

        } else {
            if (emptyMessageRes != 0) {
                emptyView.setText(emptyMessageRes);
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshData() {
        // Only redraws the current list; no data is read again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != groups) {
            groups.clear();
            groups = null;
        }
    }

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle args = getArguments();
        if (args != null) {
            // Without a "type" entry this gives -1.
            type = args.getInt("type", -1);
        }
    }
}
