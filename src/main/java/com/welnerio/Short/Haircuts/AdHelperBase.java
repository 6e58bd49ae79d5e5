/*
 * Declares the contract for helpers that load an ad into a container at a slot position and decide
 * whether an ad should appear; it holds no state.
 */
package com.welnerio.Short.Haircuts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for helpers that place an ad inside a container.
 */
public abstract class AdHelperBase {
	public abstract boolean loadAdInto(Activity activity, ViewGroup container, int position);

	protected abstract int getAdPosition();

	protected abstract boolean shouldShowAdIn(Activity activity, View rootView);

	protected abstract boolean shouldShowAd();
}
