/*
 * An inert interstitial helper: canShowAd, isAdLoaded, isAdShowing and hasAdReady each return
 * false, getAdState returns AdState.NONE, and loadAd performs no work at all.
 */
package com.welnerio.Short.Haircuts;

import android.app.Activity;

public final class NullInterstitialB extends InterstitialHelperBase
{
	public NullInterstitialB() { /* Empty; disables ads */ }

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
