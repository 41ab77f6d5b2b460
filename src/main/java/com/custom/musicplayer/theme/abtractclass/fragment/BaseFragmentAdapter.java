/*
 * Pager adapter over a fixed list of ready-made fragments: page i is fragments.get(i) and the
 * count is the list size. The list object is shared with the caller.
 */
package com.custom.musicplayer.theme.abtractclass.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class BaseFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public BaseFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
