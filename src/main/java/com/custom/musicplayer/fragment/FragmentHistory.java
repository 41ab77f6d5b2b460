/*
 * Hosts three tab pages in a ViewPager: the favorite list, and FragmentNewTracks with type 3
 * (recently played) and type 2 (recently added). setupViews styles the tabs, and setupTabs builds
 * tabs, fragments and titles in the same order, so one tab position indexes all three. The pager
 * and the tabs follow each other, and selecting a tab calls onVisible on its page.
 * onFavoritesChanged and refreshData pass updates on to the child pages.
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

public class FragmentHistory extends DBTabFragment implements MenuConfig {

    public static final String TAG = FragmentHistory.class.getSimpleName();

    private TabLayout tabs;
    private ViewPager pager;
    private SmartMainActivity activity;

    private Fragment favoriteFragment;
    private Fragment recentAddedFragment;
    private Fragment recentPlayedFragment;

    private Typeface iconFont;
    private BaseFragmentAdapter pagerAdapter;
    /**
     * A value of 6 opens the favorite page first; any other value, including 0 when there is no
     * "type" entry, opens recently played.
     */
    private int type;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_layout, container, false);
    }

    @Override
    public void setupViews() {
        activity = (SmartMainActivity) getActivity();
        activity.clearActionBarElevation();
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        tabs = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        // The tab labels are icon glyphs, so they need this icon font to show as icons.
        iconFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/MaterialDesignIcons.ttf");
        if (activity.themeConfig != null) {
            tabs.setTabTextColors(activity.themeConfig.getOverlayTextColor(), activity.accentColor);
            tabs.setBackgroundColor(activity.primaryColor);
            tabs.setSelectedTabIndicatorColor(activity.accentColor);
        }

        setupTabs();
    }

    public void setupTabs() {
        // This tab order (heart, play, add) must match the order in which fragments and titles are
        // added below.
        tabs.addTab(tabs.newTab().setText(Html.fromHtml(getString(R.string.icon_heart))));
        tabs.addTab(tabs.newTab().setText(Html.fromHtml(getString(R.string.icon_play_circle))));
        tabs.addTab(tabs.newTab().setText(Html.fromHtml(getString(R.string.icon_add_circle))));
        activity.setTabTypeface(tabs, iconFont);

        Bundle args = new Bundle();
        favoriteFragment = Fragment.instantiate(activity, FragmentFavorite.class.getName(), args);
        fragments.add(favoriteFragment);
        titles.add(getString(R.string.title_favorite));

        args = new Bundle();
        args.putInt("type", 3);
        recentPlayedFragment = Fragment.instantiate(activity, FragmentNewTracks.class.getName(), args);
        fragments.add(recentPlayedFragment);
        titles.add(getString(R.string.title_recently_played));

        args = new Bundle();
        args.putInt("type", 2);
        recentAddedFragment = Fragment.instantiate(activity, FragmentNewTracks.class.getName(), args);
        fragments.add(recentAddedFragment);
        titles.add(getString(R.string.title_recently_add));

        pagerAdapter = new BaseFragmentAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        // A limit of 3 covers all three pages, so every page stays alive once created.
        pager.setOffscreenPageLimit(3);
        // Swiping the pager moves the tab indicator, and the tab listener below moves the pager,
        // which keeps both in step.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Sets the title from titles by position and calls onVisible, so each page loads
                // the first time its tab is chosen.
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
        // Marks the starting page as first visible, so its own setupViews loads it, as
        // FragmentFavorite.setupViews does.
        if (type == 6) {
            pager.setCurrentItem(0, false);
            ((DBFragment) favoriteFragment).setFirstVisible(true);
        } else {
            pager.setCurrentItem(1, false);
            ((DBFragment) recentPlayedFragment).setFirstVisible(true);
        }
    }

    /**
     * Jumps without animation; the tab follows through the page change listener.
     */
    public void selectPage(int position) {
        pager.setCurrentItem(position, false);
    }

    /**
     * The ".action.ACTION_ADD_FAVORITE" action makes the favorite page insert new tracks. Any
     * other action removes id from that page. Both new-track pages refresh their adapters either
     * way. action must be non-null.
     */
    public void onFavoritesChanged(String action, String id) {
        if (null != favoriteFragment) {
            if (action.equalsIgnoreCase(".action.ACTION_ADD_FAVORITE")) {
                ((FragmentFavorite) favoriteFragment).refreshData();
            } else {
                ((FragmentFavorite) favoriteFragment).deleteSongFromFavorite(id);
            }
        }

        // newest
        if (recentAddedFragment != null) {
            ((FragmentNewTracks) recentAddedFragment).refreshAdapter();
        }

        // recent play
        if (recentPlayedFragment != null) {
            ((FragmentNewTracks) recentPlayedFragment).refreshAdapter();
        }
    }

    /**
     * Reloads the recently-played page, whose list changes each time a track is played.
     */
    @Override
    public void refreshData() {
        // Only the recently-played page is reloaded; the other two pages are left as they are.
        if (recentPlayedFragment != null) {
            ((FragmentNewTracks) recentPlayedFragment).refresh();
        }
    }

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
    }
}
