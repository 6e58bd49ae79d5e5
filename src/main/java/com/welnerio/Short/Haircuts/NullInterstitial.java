/*
 * An interstitial helper that does nothing: canShowAd, isAdLoaded, isAdShowing and hasAdReady each
 * return false, loadAd has an empty body, and getAdState reports AdState.NONE.
 */
package com.welnerio.Short.Haircuts;

import android.app.Activity;

public final class NullInterstitial extends InterstitialHelperBase
{
	public NullInterstitial() { /* Empty; disables ads */ }

	@Override
	protected final boolean canShowAd( Activity activity )
	{
		return false;
	}

	@Override
	protected final boolean isAdLoaded()
	{
		return false;
	}

	@Override
	protected final boolean isAdShowing()
	{
		return false;
	}

	@Override
	protected final int getAdState()
	{
		return AdState.NONE;
	}

	@Override
	protected final boolean hasAdReady()
	{
		return false;
	}

	@Override
	protected final void loadAd()
	{
	}
}
