/*
 * Hosts four pages in a ViewPager kept in step with a TabLayout of icon labels: an all-songs page
 * (FragmentSearchNew) and three FragmentGroup pages given type 4 for artist, 3 for album and 2 for
 * folder. readArguments stores the tab to open, and setupViews styles the tabs and calls
 * setupTabs, which fills the inherited fragments and titles lists, chooses the starting page and
 * flags its fragment as first visible. Selecting a tab moves the pager, sets the action bar title
 * and calls onVisible on that page so it can load. refreshSongs forwards to the all-songs page.
 */
package com.custom.musicplayer.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartMainActivity;
import com.custom.musicplayer.theme.abtractclass.fragment.BaseFragmentAdapter;
import com.custom.musicplayer.theme.abtractclass.fragment.DBFragment;
import com.custom.musicplayer.theme.abtractclass.fragment.DBTabFragment;

import unnamed.MenuConfig;

public class FragmentAll extends DBTabFragment implements MenuConfig {
    public static final String TAG = FragmentAll.class.getSimpleName();

    private ViewPager pager;
    private TabLayout tabLayout;
    private SmartMainActivity activity;

    /**
     * These references are kept so the starting page can be flagged and refreshSongs can reach the
     * all-songs page.
     */
    private Fragment allSongsFragment;
    private Fragment artistFragment;
    private Fragment albumFragment;
    private Fragment folderFragment;

    private Typeface iconTypeface;

    private BaseFragmentAdapter pagerAdapter;
    // Tab to open first: 4 = artist, 3 = album, 2 = folder, otherwise all songs
    private int type;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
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
        // The tab labels are icon glyphs from string resources, drawn in this font through
        // setTabTypeface.
        iconTypeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/MaterialDesignIcons.ttf");

        if (activity.themeConfig != null) {
            tabLayout.setTabTextColors(activity.themeConfig.getOverlayTextColor(),
                    activity.accentColor);
            tabLayout.setBackgroundColor(activity.primaryColor);
            tabLayout.setSelectedTabIndicatorColor(activity.accentColor);
        }

        setupTabs();
    }

    /**
     * Tabs, fragments and titles are added in the same order, so tab position i matches
     * fragments[i] and titles[i]; the selection listener depends on that.
     */
    public void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(
                Html.fromHtml(getString(R.string.icon_music_lib))));
        tabLayout.addTab(tabLayout.newTab().setText(
                Html.fromHtml(getString(R.string.icon_account))));
        tabLayout.addTab(tabLayout.newTab().setText(
                Html.fromHtml(getString(R.string.icon_album))));
        tabLayout.addTab(tabLayout.newTab().setText(
                Html.fromHtml(getString(R.string.icon_folder))));

        activity.setTabTypeface(tabLayout, iconTypeface);

        allSongsFragment = Fragment.instantiate(activity,
                FragmentSearchNew.class.getName(), new Bundle());
        fragments.add(allSongsFragment);
        titles.add(getString(R.string.title_all_songs));

        Bundle artistBundle = new Bundle();
        artistBundle.putInt("type", 4);
        artistFragment = Fragment.instantiate(activity,
                FragmentGroup.class.getName(), artistBundle);
        fragments.add(artistFragment);
        titles.add(getString(R.string.title_artist));

        Bundle albumBundle = new Bundle();
        albumBundle.putInt("type", 3);
        albumFragment = Fragment.instantiate(activity,
                FragmentGroup.class.getName(), albumBundle);
        fragments.add(albumFragment);
        titles.add(getString(R.string.title_album));

        Bundle folderBundle = new Bundle();
        folderBundle.putInt("type", 2);
        folderFragment = Fragment.instantiate(activity,
                FragmentGroup.class.getName(), folderBundle);
        fragments.add(folderFragment);
        titles.add(getString(R.string.title_folder));

        pagerAdapter = new BaseFragmentAdapter(getChildFragmentManager(),
                fragments);
        pager.setAdapter(pagerAdapter);
        // A limit of 4 covers the three pages beside the current one, so all four stay alive while
        // switching tabs.
        pager.setOffscreenPageLimit(4);
        // Page swipes update the selected tab, and the tab listener below moves the pager, keeping
        // both in step.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
                tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                // Calling onVisible lets each page start loading only once its tab is selected.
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

        // For example, type 3 opens pager item 2, the album page, and flags that fragment as first
        // visible.
        if (type == 3) {
            pager.setCurrentItem(2, false);
            ((DBFragment) albumFragment).setFirstVisible(true);
        } else if (type == 4) {
            pager.setCurrentItem(1, false);
            ((DBFragment) artistFragment).setFirstVisible(true);
        } else if (type == 2) {
            pager.setCurrentItem(3, false);
            ((DBFragment) folderFragment).setFirstVisible(true);
        } else {
            pager.setCurrentItem(0, false);
            ((DBFragment) allSongsFragment).setFirstVisible(true);
        }
    }

    /**
     * Jumps without animation; index is passed straight to the pager, whose pages run from 0 to 3.
     */
    public void selectTab(int index) {
        pager.setCurrentItem(index, false);
    }

    @Override
    public void readArguments() {
        super.readArguments();

        Bundle args = getArguments();

        if (args != null) {
            // A missing "type" key reads as 0, which opens the all-songs page.
            type = args.getInt("type");
        }
    }

    /**
     * Does nothing before setupTabs has created the all-songs page.
     */
    public void refreshSongs() {
        if (allSongsFragment != null) {
            ((FragmentSearchNew) allSongsFragment).refreshData();
        }
    }
}
