package com.custom.musicplayer.theme.abtractclass.fragment;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * A page hosting child pages: fragments and titles share the tab indexes.
 */
public class DBTabFragment extends DBFragment {

    protected ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    protected ArrayList<String> titles = new ArrayList<String>();
}
