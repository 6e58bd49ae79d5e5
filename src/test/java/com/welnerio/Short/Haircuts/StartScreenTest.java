/*
 * Checks that the start screen lists the gallery titles in id order and that tapping a row opens
 * that gallery at its first photo. The expected titles come from the same per-id string resources
 * the galleries use for their own titles. The intent that was started is then used to build
 * Gallery66415_Content, and the first page's title and caption are compared with that gallery's
 * arrays through GalleryJobsTest's helpers.
 */
package com.welnerio.Short.Haircuts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	@Test
	public void listsTheGalleriesAndOpensTheOneTapped() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		RecyclerView list = (RecyclerView) start.findViewById(R.id.gallery_list);
		List<String> titles = new ArrayList<>();
		// Only children that are laid out are read, so this comparison assumes all rows fit on the
		// default screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.gallery_title)).getText().toString());
		}
		List<String> expected = new ArrayList<>();
		for (int id = 66413; id <= 66420; id++) {
			expected.add(start.getString(start.getResources().getIdentifier("Gallery" + id + "_activity_title", "string", start.getPackageName())));
		}
		assertEquals(expected, titles);

		// The third row goes with the third id, 66415, so that class must be the one started.
		list.getChildAt(2).performClick();
		Intent opened = shadowOf(start).getNextStartedActivity();
		assertEquals(Gallery66415_Content.class.getName(), opened.getComponent().getClassName());

		Gallery66415_Content gallery = Robolectric.buildActivity(Gallery66415_Content.class, opened).setup().get();
		PhotoViewerFragment page = GalleryJobsTest.page(gallery, 0);
		assertEquals(gallery.getResources().getStringArray(R.array.Gallery66415_photo_titles)[0], GalleryJobsTest.text(page, R.id.photo_title));
		assertEquals(gallery.getResources().getStringArray(R.array.Gallery66415_photo_captions)[0], GalleryJobsTest.text(page, R.id.photo_caption));
	}
}
