/*
 * newInstance packs asset path, title, caption and caption visibility into arguments. onCreateView
 * inflates the page, fills the texts, sets caption visibility and has Glide load the photo from
 * the app's assets. setCaptionsVisible updates the stored argument as well as the view, so a page
 * recreated later starts in the latest state, and it can fade the change using the shared
 * CaptionStore duration.
 */
package com.welnerio.Short.Haircuts;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One gallery page: the asset photo with its title and caption below it.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ARG_PATH = "path";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

	private CaptionStore captionStore;
	private View captionContainer;

	public static PhotoViewerFragment newInstance(String path, String title, String caption,
			boolean captionsVisible, CaptionStore captionStore) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PATH, path);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(args);
		// Not kept in arguments, so it is lost when the fragment is recreated; setCaptionsVisible
		// then fetches the singleton again.
		fragment.captionStore = captionStore;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
		Bundle args = getArguments();
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
		((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
		captionContainer = view.findViewById(R.id.caption_container);
		captionContainer.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

		// The path is relative to the assets folder, for example
		// Gallery66413/gallery_0/photo1.jpg.
		Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ARG_PATH))).into(photo);
		// The activity's context menu offers wallpaper and share for the photo.
		registerForContextMenu(photo);
		return view;
	}

	public void setCaptionsVisible(boolean visible, boolean animate) {
		getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
		// Before onCreateView there is no view; the argument written above is read when the view
		// is created.
		if (captionContainer == null) {
			return;
		}
		captionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (animate) {
			if (captionStore == null) {
				captionStore = CaptionStore.getInstance(getActivity());
			}
			// Fades from 0 to 1 when showing and from 1 to 0 when hiding.
			AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
			fade.setDuration(captionStore.getAnimationDuration());
			captionContainer.startAnimation(fade);
		}
	}
}
