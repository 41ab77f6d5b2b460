package com.custom.musicplayer.theme.abtractclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.custom.musicplayer.R;
import com.google.android.gms.ads.AdSize;

/**
 * Base of the app's pages. readArguments runs in onCreate, createView builds rootView, and
 * setupViews runs once the view and the activity exist. onVisible is called when the page is
 * shown and marks it first-visible, so a page whose views are not set up yet loads in setupViews.
 */
public class DBFragment extends Fragment {

    protected View rootView;

    protected ViewGroup adContainer;

    private boolean firstVisible;

    private boolean loaded;

    public DBFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void setupViews() {
    }

    public void readArguments() {
    }

    public void onVisible() {
        firstVisible = true;
    }

    public boolean isFirstVisible() {
        return firstVisible;
    }

    public void setFirstVisible(boolean firstVisible) {
        this.firstVisible = firstVisible;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void refreshData() {
    }

    public void refresh() {
    }

    public void notifyDataChanged() {
    }

    /**
     * No ad is loaded. The container is the layout's layout_ad when present, otherwise a new
     * empty FrameLayout, so it is never null afterwards.
     */
    public void setupAd(Activity activity, AdSize adSize) {
        View view = rootView != null ? rootView.findViewById(R.id.layout_ad) : null;
        adContainer = view instanceof ViewGroup ? (ViewGroup) view : new FrameLayout(activity);
    }

    public void refreshAd() {
    }

    public void showDiskLayout() {
    }

    public void updateDiskVisibility() {
    }
}
