/*
 * Shows one help image, chosen by the "key_resouce" argument as an index into HELP_IMAGES.
 */
package com.custom.musicplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.custom.musicplayer.R;
import com.custom.musicplayer.SmartHelpActivity;

import unnamed.MenuConfig;

public class FragmentHelpItem extends Fragment implements MenuConfig {

	public static final String TAG = FragmentHelpItem.class.getSimpleName();
	private int imageIndex = -1;
	private boolean loaded;
	private ImageView image;
	public SmartHelpActivity activity;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_help_text, parent, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The argument is read only on the first start; later starts reuse the stored index and
		// only set the image again.
		if(!loaded) {
			loaded = true;
			Bundle bundle = getArguments();
			if(bundle != null) {
				imageIndex = bundle.getInt("key_resouce");
			}
		}
		loadImage();
	}
	public void loadImage() {
		// The activity and image view are looked up again on each call, so this works again after
		// a restart.
		activity = (SmartHelpActivity) getActivity();
		image = (ImageView) rootView.findViewById(R.id.img_help);
		// Without arguments imageIndex stays -1 and no image is set. Any other value must be a
		// valid HELP_IMAGES index.
		if(imageIndex >= 0) {
			image.setImageResource(HELP_IMAGES[imageIndex]);
		}
	}
}
