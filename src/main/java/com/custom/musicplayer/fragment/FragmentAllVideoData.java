package com.custom.musicplayer.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartMainActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.BaseFragmentAdapter;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.abtractclass.fragment.DBTabFragment;

import java.util.ArrayList;

import unnamed.MediaQuery;
import unnamed.MenuConfig;
import unnamed.PhotoItem;
import unnamed.TaskExecutor;
import unnamed.VideoAlbum;

/**
 * Tab host with three video pages in fixed order: all videos 0 (type 7, with the sort menu),
 * albums 1 and favorite videos 2 (type 8). The device's videos are read into appManager off the
 * UI thread, and only then is the current page shown, so it loads the filled lists.
 */
public class FragmentAllVideoData extends DBTabFragment implements MenuConfig {
    public static final String TAG = FragmentAllVideoData.class.getSimpleName();

    private ViewPager pager;
    private TabLayout tabLayout;
    private SmartMainActivity activity;

    private Fragment allVideosFragment;
    private Fragment albumFragment;
    private Fragment favoriteFragment;

    private BaseFragmentAdapter pagerAdapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_layout, container, false);
    }

    @Override
    public void setupViews() {
        activity = (SmartMainActivity) getActivity();
        activity.clearActionBarElevation();

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        if (activity.themeConfig != null) {
            tabLayout.setTabTextColors(activity.themeConfig.getOverlayTextColor(), activity.accentColor);
            tabLayout.setBackgroundColor(activity.primaryColor);
            tabLayout.setSelectedTabIndicatorColor(activity.accentColor);
        }

        setupTabs();
        loadVideos();
    }

    public void setupTabs() {
        Bundle args = new Bundle();
        args.putInt("type", 7);
        allVideosFragment = Fragment.instantiate(activity, FragmentAbstractVideo.class.getName(), args);
        fragments.add(allVideosFragment);
        titles.add(getString(R.string.title_video));

        albumFragment = Fragment.instantiate(activity, FragmentVideoAlbum.class.getName(), new Bundle());
        fragments.add(albumFragment);
        titles.add(getString(R.string.title_album));

        args = new Bundle();
        args.putInt("type", 8);
        favoriteFragment = Fragment.instantiate(activity, FragmentAbstractVideo.class.getName(), args);
        fragments.add(favoriteFragment);
        titles.add(getString(R.string.title_favorite));

        // The tabs are labelled with the page titles, in the same order as the pages.
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        pagerAdapter = new BaseFragmentAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        // A limit of 3 covers every page, so no page is torn down for being off screen.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab calls onVisible on its page, which runs that page's one-time
                // load.
                pager.setCurrentItem(tab.getPosition());
                activity.setActionBarTitle(titles.get(tab.getPosition()));
                ((DBFragment) fragments.get(tab.getPosition())).onVisible();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        pager.setCurrentItem(0, false);
    }

    /**
     * Reads the device's videos and video albums into appManager when it holds no videos yet, then
     * shows the current page on the UI thread. Each video is flagged when it is a favorite and is
     * added to the album of its bucket, so the album pages hold the same items as the full list.
     */
    private void loadVideos() {
        activity.showLoading();
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (activity.appManager.getVideos() == null) {
                    // The favorites are read first, so that containsVideo can mark the videos.
                    activity.appManager.loadVideos(activity);
                    ArrayList<PhotoItem> videos = MediaQuery.queryVideos(activity);
                    ArrayList<VideoAlbum> albums = MediaQuery.queryVideoAlbums(activity);
                    if (videos != null) {
                        for (PhotoItem video : videos) {
                            video.setFavorite(activity.appManager.containsVideo(video.getMediaId()));
                            if (albums != null) {
                                for (VideoAlbum album : albums) {
                                    if (album.getId() == video.getBucketId()) {
                                        album.addItem(video);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    activity.appManager.setVideoAlbums(albums);
                    activity.appManager.setVideos(videos);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        ((DBFragment) fragments.get(pager.getCurrentItem())).onVisible();
                    }
                });
            }
        });
    }

    /**
     * Returns true when the album page is showing an album's videos and has closed that list.
     */
    public boolean handleBack() {
        return albumFragment != null && pager.getCurrentItem() == 1
                && ((FragmentVideoAlbum) albumFragment).hideVideoList();
    }

    /**
     * Shows search results on the all-videos page. Must run on the UI thread.
     */
    public void showVideos(ArrayList<PhotoItem> videos) {
        if (allVideosFragment != null) {
            ((FragmentAbstractVideo) allVideosFragment).setVideos(videos);
        }
    }

    /**
     * Search results go to the all-videos page, so that page is brought to the front.
     */
    public void prepareSearch() {
        if (pager != null) {
            pager.setCurrentItem(0, false);
        }
    }

    /**
     * A favorite changed on one page: the all-videos page redraws, the favorites page reloads and
     * the album page redraws.
     */
    @Override
    public void notifyDataChanged() {
        if (allVideosFragment != null) {
            ((DBFragment) allVideosFragment).notifyDataChanged();
            ((DBFragment) albumFragment).refreshData();
            ((DBFragment) favoriteFragment).notifyDataChanged();
        }
    }

    @Override
    public void refreshData() {
        notifyDataChanged();
    }
}
