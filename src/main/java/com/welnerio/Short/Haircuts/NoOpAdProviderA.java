/*
 * AdHelperBase implementation that never shows ads: loadAdInto and both shouldShowAd checks return
 * false, and the ad position is 0.
 */
package com.welnerio.Short.Haircuts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdProviderA extends AdHelperBase {
	@Override
	public final boolean loadAdInto(Activity activity, ViewGroup container,
																	int position) {
		return false;
	}

	@Override
	protected final int getAdPosition() {
		return 0;
	}

	@Override
	protected final boolean shouldShowAdIn(Activity activity, View rootView) {
		return false;
	}

	@Override
	protected final boolean shouldShowAd() {
		return false;
	}
}
