/*
 * Declares the banner contract: whether to show, the banner height, attaching into a slot group
 * and loading into a view; AdLoader.loadBanner calls attachToGroup.
 */
package com.welnerio.Short.Haircuts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for banner ad helpers.
 */
public abstract class BannerHelperBase
{
	protected abstract boolean shouldShow();

	protected abstract int getHeight();

	/**
	 * Puts the banner into the group for the nth slot; returns whether it was attached.
	 */
	public abstract boolean attachToGroup( Activity activity, ViewGroup target, int nth );

	protected abstract boolean loadIntoView( Activity activity, View target );
}
