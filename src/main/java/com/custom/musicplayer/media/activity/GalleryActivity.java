/*
 * Lets the user pick images from the device's albums and returns their paths to the caller as an
 * activity result. onCreate reads the "max" and "singleChoice" extras and calls loadData, while
 * onDataReady builds the views and starts loadAlbums. That loader queries albums and each album's
 * images on a background executor, then binds the album list on the UI thread. Tapping an album
 * swaps the list for an image grid, where check events adjust selectedCount and
 * updateSelectionMode toggles the done menu item. The destroyed flag and the albums list are
 * shared between the background task, its UI callback and onDestroy.
 */
package com.custom.musicplayer.media.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartFragmentActivity;
import com.custom.musicplayer.theme.view.CircularProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import unnamed.AlbumAdapter;
import unnamed.MediaQuery;
import unnamed.PhotoAlbum;
import unnamed.PhotoGalleryAdapter;
import unnamed.PhotoItem;
import unnamed.TaskExecutor;

public class GalleryActivity extends SmartFragmentActivity implements SmartFragmentActivity.ConnectivityListener {

    public static final String TAG = GalleryActivity.class.getSimpleName();
    private PhotoGalleryAdapter imageAdapter;
    private DisplayImageOptions imageOptions;
    private CircularProgressBar progressBar;
    private ListView albumList;
    private AlbumAdapter albumAdapter;

    private ArrayList<PhotoAlbum> albums = null;
    private ArrayList<PhotoItem> images;
    private GridView imageGrid;
    private PhotoAlbum selectedAlbum;
    /**
     * Upper bound for selectedCount, read from the "max" extra.
     */
    private int maxCount;
    private boolean singleChoice;
    /**
     * Kept by check events and clamped to the range 0..maxCount; it is never recomputed from the
     * items' selected flags.
     */
    private int selectedCount;
    private Menu optionsMenu;
    private TextView resultText;
    /**
     * Set by onDestroy, or by goBack when leaving from the album list; the loader and its UI
     * callback skip binding once it is true.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        Intent intent = getIntent();
        if (intent != null) {
            // Without extras the defaults are max 1 and single choice, so the caller gets one
            // image back.
            maxCount = intent.getIntExtra("max", 1);
            singleChoice = intent.getBooleanExtra("singleChoice", true);
        }
        currentScreen = "GalleryScreen";
        loadData();
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_gallery);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        setupBackground();
        resultText = (TextView) findViewById(R.id.tv_result);
        resultText.setTypeface(regularTypeface);
        resultText.setTextColor(headlineColor);
        // Shared by the album adapter and the grid adapter: a placeholder is shown while loading,
        // images are cached in memory and on disk, and EXIF orientation is applied.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_img_def)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        imageGrid = (GridView) findViewById(R.id.grid_image);
        albumList = (ListView) findViewById(R.id.list_album);
        albumList.setDivider(new ColorDrawable(themeConfig.getDividerColor()));
        albumList.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.devider));
        progressBar = (CircularProgressBar) findViewById(R.id.progressBar1);
        progressBar.setColor(accentColor);
        // Connectivity changes arrive in onConnectivityChanged, which reloads the banner.
        registerConnectivityListener(this);
        loadFacebookBanner();
        loadAlbums();
    }


    private void loadAlbums() {
        // The spinner stays up and the empty-result text stays hidden until the UI callback below
        // runs.
        progressBar.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.GONE);
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PhotoAlbum> list = MediaQuery.queryImageAlbums(GalleryActivity.this);
                albums = list;
                // albums is assigned before the destroyed check. onDestroy clears it under the
                // same lock, so bucket loading and teardown do not interleave; the local reference
                // stays valid after onDestroy sets the field to null.
                if (!destroyed && list != null && list.size() > 0) {
                    synchronized (list) {
                        for (PhotoAlbum album : list) {
                            // One bucket query per album; when a query returns null, setItems is
                            // not called for that album.
                            ArrayList<PhotoItem> images = MediaQuery.queryImagesInBucket(GalleryActivity.this, album.getId());
                            if (images != null) {
                                album.setItems(images);
                            }
                        }
                    }
                }
                // Posted even when destroyed, so the spinner is always hidden; binding re-reads
                // the albums field, which onDestroy may already have set to null, hence the null
                // check.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        if (!destroyed) {
                            if (albums != null && albums.size() != 0) {
                                albumAdapter = new AlbumAdapter(GalleryActivity.this, albums, regularTypeface, imageOptions);
                                albumList.setAdapter(albumAdapter);
                                albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The position indexes the same list the adapter was built
                                        // from.
                                        selectedAlbum = albums.get(position);
                                        showAlbum(selectedAlbum);
                                    }
                                });
                            } else {
                                resultText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

            }
        });
    }

    private void showAlbum(PhotoAlbum album) {
        getSupportActionBar().setTitle(album.getName());
        albumList.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);

        images = album.getItems();
        if (images != null && images.size() > 0) {
            imageAdapter = new PhotoGalleryAdapter(GalleryActivity.this, images, imageOptions);
            imageGrid.setAdapter(imageAdapter);
            imageAdapter.setOnItemCheckListener(new PhotoGalleryAdapter.OnItemCheckListener() {
                @Override
                public void onItemChecked(PhotoItem item, boolean isCheck) {
                    // Unchecking lowers the count with a floor of 0, and checking raises it with a
                    // cap of maxCount; for example, with maxCount 3 and a count of 3, another
                    // check keeps the count at 3.
                    if (!isCheck) {
                        selectedCount--;
                        if (selectedCount <= 0) {
                            selectedCount = 0;
                        }
                        item.setSelected(false);
                    } else {
                        selectedCount++;
                        if (selectedCount >= maxCount) {
                            selectedCount = maxCount;
                        }
                        item.setSelected(true);
                    }

                    updateSelectionMode();
                }
            });
            // In multi choice goBack does not reset selectedCount, so a count from a previously
            // opened album carries into this one.
            updateSelectionMode();
            resultText.setVisibility(View.GONE);
        } else {
            // An empty album hides the done item and shows the result text instead of the grid
            // content.
            setDoneVisible(false);
            resultText.setVisibility(View.VISIBLE);
        }
    }

    public void returnSelection() {
        // Only the items of the album currently shown are scanned.
        if (images != null && images.size() > 0) {
            ArrayList<String> paths = new ArrayList<String>();
            for (PhotoItem item : images) {
                // Single choice returns the path of the first selected item, under the key "data".
                // Multi choice returns the paths of all selected items under the same key.
                if (item.isSelected() && singleChoice) {
                    // In single choice, the first selected item in list order finishes the
                    // activity, and the break stops the scan.
                    Intent intent = new Intent();
                    intent.putExtra("data", item.getPath());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                if (item.isSelected()) {
                    paths.add(item.getPath());
                }
            }
            // In multi choice with nothing selected, no result is set and the activity stays open.
            if (!singleChoice && paths.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("data", paths);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void updateSelectionMode() {
        if (imageAdapter != null) {
            if (!singleChoice) {
                // Selection stays enabled only while the count is below the cap; with max 3, a
                // count of 2 enables it and a count of 3 disables it.
                imageAdapter.setMultiSelect(selectedCount < maxCount);
            } else {
                imageAdapter.setSingleChoice(true);
            }
        }

        // The done item is shown only when at least one image is counted as selected.
        setDoneVisible(selectedCount > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
            // Both handled cases still fall through to the superclass's return value.
            case R.id.action_done:
                this.returnSelection();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        // The icon is tinted to the theme's icon color with SRC_ATOP and set on the first item of
        // the inflated menu.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_done_white_24dp);
        drawable.setColorFilter(themeConfig.getIconColor(), PorterDuff.Mode.SRC_ATOP);
        menu.getItem(0).setIcon(drawable);
        // Stored so setDoneVisible can reach the done item later; before this runs, setDoneVisible
        // does nothing.
        this.optionsMenu = menu;
        setDoneVisible(false);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to goBack, so in grid view it returns to the album list instead of
        // closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageOptions = null;
        // The flag is set before clearing, and the clearing is done while holding the lock on the
        // albums list, the same object the loader locks while filling items.
        destroyed = true;
        try {

            if (albums != null) {
                synchronized (albums) {
                    for (PhotoAlbum album : albums) {
                        album.clearItems();
                    }
                    albums.clear();
                    albums = null;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goBack() {
        if (imageGrid.getVisibility() == View.VISIBLE) {
            getSupportActionBar().setTitle(R.string.title_gallery);
            setDoneVisible(false);
            imageGrid.setVisibility(View.GONE);
            albumList.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
            // Single choice drops the adapter's selection and lowers the count by one, floored at
            // 0; multi choice keeps both.
            if (singleChoice) {
                if (imageAdapter != null) {
                    imageAdapter.deselectAll();
                }
                selectedCount--;
                if (selectedCount <= 0) {
                    selectedCount = 0;
                }
            }
            // Runs while imageAdapter is still set; once it is nulled, later calls only update the
            // done item until showAlbum builds a new adapter.
            updateSelectionMode();
            imageGrid.setAdapter(null);
            imageAdapter = null;
        } else {
            // Marks destroyed so a loader still running skips binding, then closes the activity
            // without setting a result.
            destroyed = true;
            finish();
        }
    }

    public void setDoneVisible(boolean visible) {
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.action_done);
            item.setVisible(visible);
        }
    }

    @Override
    public void onConnectivityChanged(boolean hasConnection) {
        // The banner is reloaded only when a connection returns; losing the connection does
        // nothing here.
        if (hasConnection)
            loadFacebookBanner();
    }
}
