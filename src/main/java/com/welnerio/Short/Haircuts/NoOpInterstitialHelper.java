/*
 * InterstitialHelperBase implementation without an ad. loadAd does nothing, the readiness, showing
 * and loaded checks all return false, and the state is always AdState.INACTIVE.
 */
package com.welnerio.Short.Haircuts;

import android.app.Activity;

public final class NoOpInterstitialHelper extends InterstitialHelperBase {
	@Override
	protected final void loadAd() {
	}

	@Override
	protected final boolean canShowAd(Activity activity) {
		return false;
	}

	@Override
	protected final boolean hasAdReady() {
		return false;
	}

	@Override
	protected final boolean isAdShowing() {
		return false;
	}

	@Override
	protected final boolean isAdLoaded() {
		return false;
	}

	@Override
	protected final int getAdState() {
		return AdState.INACTIVE;
	}
}
