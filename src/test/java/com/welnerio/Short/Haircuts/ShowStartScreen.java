/*
 * Launches StartActivity under Robolectric and prints to standard output its title and the title
 * of each gallery row the list shows; nothing is asserted.
 */
package com.welnerio.Short.Haircuts;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the launcher activity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowStartScreen {
	@Test
	public void show() {
		StartActivity activity = Robolectric.setupActivity(StartActivity.class);
		System.out.println("Title: " + activity.getTitle());
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.gallery_list);
		// Only children the RecyclerView has laid out are counted, so rows below the visible area
		// are not printed.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.gallery_title);
			System.out.println("  " + title.getText());
		}
	}
}
