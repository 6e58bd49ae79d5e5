/*
 * A ViewPager with one public field, activeView, that outside code reads and writes; both standard
 * constructors pass straight through so the pager can inflate from XML.
 */
package com.welnerio.Short.Haircuts;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The galleries' pager; activeView is cleared whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {
	public View activeView;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
