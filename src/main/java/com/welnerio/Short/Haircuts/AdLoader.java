/*
 * Routes ad work to two static helpers: loadBanner passes a layout and a slot number to the banner
 * helper, and onInterstitialDone asks the interstitial helper to load again.
 */
package com.welnerio.Short.Haircuts;

import android.app.Activity;
import android.widget.LinearLayout;

import com.welnerio.Short.Haircuts.ads.AdPlacement;

/**
 * Hands ad work to the helpers in use. Ads are off in this build, so both are null helpers.
 */
public final class AdLoader
{
	/**
	 * Package-visible and not final, so tests can swap in recording helpers and restore them
	 * afterwards.
	 */
	static BannerHelperBase bannerHelper = new NullBannerAd();
	static InterstitialHelperBase interstitialHelper = new NullInterstitial();

	private AdLoader() { /* cannot be instantiated */ }

	/**
	 * Hands the layout to the banner helper in use, the placement's ordinal naming the slot.
	 */
	public static void loadBanner( Activity activity, LinearLayout layout, AdPlacement placement )
	{
		bannerHelper.attachToGroup( activity, layout, placement.ordinal() );
	}

	/**
	 * Called once an interstitial is over: the helper in use drops its finished ad, so the next
	 * canShowAd requests anew.
	 */
	static void onInterstitialDone()
	{
		interstitialHelper.loadAd();
	}
}
