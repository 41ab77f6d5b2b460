/*
 * Shows a full-screen, title-less help pager with one FragmentHelpItem page and one indicator dot
 * per HELP_IMAGES entry, then hands off to the next screen. onCreate marks the help as shown
 * before building the pages, so the flag is stored even if the user leaves at once. The start
 * button and the back key both go through openNextScreen, which picks the main or settings screen
 * from a stored flag and finishes this activity.
 */
package com.custom.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.custom.musicplayer.fragment.FragmentHelpItem;
import com.custom.musicplayer.theme.abtractclass.fragment.BaseFragmentAdapter;

import java.util.ArrayList;

import unnamed.MenuConfig;
import unnamed.Prefs;

/**
 * Full screen help with one page per help item<br/>
 */
public class SmartHelpActivity extends SmartFragmentActivity implements MenuConfig {

	public static final String TAG = SmartHelpActivity.class.getSimpleName();

	private BaseFragmentAdapter pagerAdapter;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private Button startButton;
	/**
	 * Pages handed to the pager adapter; the page at index i pairs with indicator child i, which
	 * onPageSelected relies on when recoloring the dots.
	 */
	private ArrayList<Fragment> helpPages = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle state) {
		// always start full screen methods before super.onCreate()
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// needed to make the device full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(state);
		setContentView(R.layout.activity_help);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		indicatorLayout = (LinearLayout) findViewById(R.id.layout_page);
		startButton = (Button) findViewById(R.id.btn_start);
		startButton.setTypeface(regularTypeface);

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openNextScreen();
			}
		});

		// set help as shown
		Prefs.setHelpShown(this, true);

		// build help pages
		setupPages();
	}

	/**
	 * Create one page and one indicator dot per help item
	 */
	public void setupPages() {
		// One page and one indicator dot per entry of HELP_IMAGES. An empty array gives no pages
		// and no dots, and the start button still leaves the screen.
		int size = HELP_IMAGES.length;
		Bundle bundle;
		Fragment fragment;
		ImageView imageView;
		int smallSize;
		LinearLayout.LayoutParams params;
		for(int i = 0; i < size; i++) {
			bundle = new Bundle();
			// Each page receives only its position under this key.
			bundle.putInt("key_resouce", i);
			fragment = Fragment.instantiate(this,
					FragmentHelpItem.class.getName(), bundle);
			helpPages.add(fragment);

			imageView = new ImageView(this);
			smallSize = getResources().getDimensionPixelOffset(
					R.dimen.small_margin);
			params = new LinearLayout.LayoutParams(smallSize, smallSize);
			// The first dot starts highlighted with no left margin; later dots are grey and spaced
			// by one dot width, so three items give main, grey, grey.
			if(i != 0) {
				params.leftMargin = smallSize;
				imageView.setBackgroundResource(R.drawable.circle_grey);
			} else {
				imageView.setBackgroundResource(R.drawable.circle_main);
			}
			indicatorLayout.addView(imageView, params);
		}

		pagerAdapter = new BaseFragmentAdapter(getSupportFragmentManager(),
				helpPages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				ImageView imageView;
				// Recolors every dot on each selection: only the dot whose position equals the
				// selected page index gets circle_main, the rest go grey.
				int childCount = indicatorLayout.getChildCount();
				if(childCount > 0) {
					for(int i = 0; i < childCount; i++) {
						imageView = (ImageView) indicatorLayout.getChildAt(i);
						if(index != i) {
							imageView.setBackgroundResource(R.drawable.circle_grey);
						} else {
							imageView.setBackgroundResource(R.drawable.circle_main);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not return to the previous activity; it leaves the same way the start button
		// does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openNextScreen();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears and drops the page references once the activity is destroyed.
		if(helpPages != null) {
			helpPages.clear();
			helpPages = null;
		}
	}

	/**
	 * Leave the help and open the main or the settings screen
	 */
	public void openNextScreen() {
		// The main screen opens only once Prefs reports it was opened before; otherwise settings
		// comes first. Both branches finish this activity so the help is not left on the back
		// stack.
		if(Prefs.hasOpenedMain(this)) {
			startActivity(new Intent(this, SmartMainActivity.class));
			finish();
		} else {
			startActivity(new Intent(this, SmartSettingActivity.class));
			finish();
		}
	}
}
