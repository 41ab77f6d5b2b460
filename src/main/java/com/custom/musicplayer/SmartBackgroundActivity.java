/*
 * Waits for the shared library to load, then lists its background images in a grid whose check
 * marks live in the CheckableItem list held by MusicLibrary. A tap changes those checks and the
 * stored background, then redraws the grid and the screen background. The preference must be
 * written before setupBackground, which reads it back.
 */
package com.custom.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import unnamed.ActivityTransition;
import unnamed.CheckableItem;
import unnamed.Prefs;
import unnamed.SelectableAdapter;

/**
 * Grid of the selected theme's background images, the one in use checked. A tap keeps the image
 * with Prefs.setBackground and shows it at once; the other screens show it from setupBackground.
 * Back and the home button return to SmartThemeActivity, which finished when it opened this
 * screen.
 */
public class SmartBackgroundActivity extends SmartFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        currentScreen = "BackgroundScreen";
        // Runs after setContentView because onDataReady, reached later on the UI thread, looks up
        // the toolbar and grid in this layout.
        loadData();
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        setActionBarTitleRes(R.string.title_change_background);
        setupBackground();

        // Listed again so the checked item is the background stored now.
        appManager.loadBackgroundFiles(this);
        final ArrayList<CheckableItem> files = appManager.getBackgroundFiles();
        // With no list, the toolbar and background are still set up, but the grid gets no adapter
        // and stays empty.
        if (files == null) {
            return;
        }
        GridView grid = (GridView) findViewById(R.id.grid_background);
        final SelectableAdapter adapter = new SelectableAdapter(this, files) {
            @Override
            public View buildView(int position, View convertView, ViewGroup parent) {
                // The tint is applied only when a view is inflated, because it is the same for
                // every item and a recycled view keeps it.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_background, parent, false);
                    ((ImageView) convertView.findViewById(R.id.icon_selected)).setColorFilter(headlineColor);
                }
                CheckableItem file = files.get(position);
                ImageLoader.getInstance().displayImage(file.getUri(), (ImageView) convertView.findViewById(R.id.img_bg), bgImageOptions);
                // INVISIBLE rather than GONE keeps the mark's space in the cell whether the item
                // is checked or not.
                convertView.findViewById(R.id.icon_selected).setVisibility(file.isChecked() ? View.VISIBLE : View.INVISIBLE);
                return convertView;
            }

            @Override
            public View buildAltView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckableItem file = files.get(position);
                appManager.clearBackgroundSelection();
                file.setChecked(true);
                // Written before the setupBackground call below, which reads the background back
                // from Prefs.
                Prefs.setBackground(SmartBackgroundActivity.this, file.getUri());
                // Redraws every cell, so the old check disappears and the new one shows.
                adapter.notifyDataSetChanged();
                setupBackground();
            }
        });
    }

    private void navigateBack() {
        ActivityTransition.start(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true,
                new Intent(this, SmartThemeActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The item still goes on to super, whose result is returned.
            navigateBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
            // Consuming the key keeps both the default back handling and the base class's exit
            // confirmation from running.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
