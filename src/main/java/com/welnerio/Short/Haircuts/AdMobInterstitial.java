/*
 * Wraps an AdMob interstitial for the base helper. canShowAd builds a request and starts loading a
 * new InterstitialAd, hasAdReady shows it once loaded, and the listener clears the shared
 * interstitialAd field when the ad closes or fails to load. Every step is gated by isAdLoaded,
 * which reads this network's flag from AdSettings. A new load starts only when no earlier ad is
 * still loading.
 */
package com.welnerio.Short.Haircuts;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdMobInterstitial extends InterstitialHelperBase
{
	String adUnitId;
	InterstitialAd interstitialAd;

	public AdMobInterstitial( String unitId )
	{
		adUnitId = unitId;
	}

	/**
	 * Adds each listed ID as a test device. A null builder is returned unchanged, and an empty
	 * list adds nothing.
	 */
	private static AdRequest.Builder addTestDevices( AdRequest.Builder builder, List< String > testDevices )
	{
		if ( builder != null )
			if ( ! testDevices.isEmpty() )
				for ( int i = 0; i < testDevices.size(); i ++ )
					builder.addTestDevice( testDevices.get( i ) );
		return builder;
	}

	@Override
	public final String getAdUnitId()
	{
		return "admob";
	}

	@Override
	protected final boolean canShowAd( Activity activity )
	{
		// Loads only when an activity is given, the network flag is on, and there is no ad or the
		// current one is not mid-load.
		if ( activity != null && isAdLoaded() && ( interstitialAd == null || ! interstitialAd.isLoading() ) )
		{
			// Loading ad
			AdRequest.Builder request = new AdRequest.Builder();
			request.addTestDevice( "B3EEABB8EE11C2BE770B684D95219ECB" );
			request = addTestDevices( request, Arrays.asList( "C3A07D917FB812C0D983BB0E8D5D9AF5", "54ECB63777CA3A9837821C6F65597541",
					"390628E1FDFD79E35567637E2603A8EB", "EED192D773A9B7436C3A9A743587FA4D",
					"622AA3C27ADCC76B9ABFE62D22F8D4EF", "2286CDC2A13EC017EDC99FCD411F0C92",
					"40B1500D2CDD19C0520EF1919AB29C70", "E43A84FAA5F4D1437B4F711DB66BCD5E",
					"C59B8D0CED3705D8942A7832FB2A3C28" ) );
			if ( ! "".isEmpty() )
			{
				List< String > extraDevices = new ArrayList<>();
				request = addTestDevices( request, ! "".isEmpty() ? Arrays.asList( "".split( "\\s*,\\s*" ) ) : extraDevices );
			}
			// Non Personalized Only
			if ( ! AdConsent.isPersonalized() )
			{
				// When AdConsent reports no personalization, the npa extra set to "1" asks AdMob
				// for non-personalized ads.
				Bundle extras = new Bundle();
				extras.putString( "npa", "1" );
				request.addNetworkExtrasBundle( AdMobAdapter.class, extras );
			}

			// Creating the new AdMob Interstitial Ad
			interstitialAd = new InterstitialAd( activity.getApplicationContext() );
			interstitialAd.setAdUnitId( adUnitId );
			interstitialAd.setAdListener( new AdListener()
			{
				@Override
				public void onAdOpened()
				{
				}

				@Override
				public void onAdClosed()
				{
					// Clearing the field lets the next canShowAd build a fresh ad. appContext is
					// inherited from the base class and is released before onAdFinished runs.
					interstitialAd = null;
					appContext = null;
					onAdFinished();
				}

				@Override
				public void onAdLoaded()
				{
				}

				@Override
				public void onAdFailedToLoad( int errorCode )
				{
					interstitialAd = null;
					onAdDismissed();
				}
			} );
			interstitialAd.loadAd( request.build() );
		}

		return true;
	}

	@Override
	protected final boolean isAdLoaded()
	{
		// The flag is looked up under "admob". A missing entry counts as enabled, so an empty map
		// gives true and only an explicit false turns this network off.
		Boolean ready = AdSettings.getInstance().networkEnabled.get( getAdUnitId() );
		return ( ready == null ) ? true : ready;
	}

	@Override
	protected final int getAdState()
	{
		return AdState.ADMOB;
	}

	@Override
	protected final boolean isAdShowing()
	{
		return ( interstitialAd != null && interstitialAd.isLoaded() );
	}


	@Override
	protected final boolean hasAdReady()
	{
		// Shows the ad and returns true only if the flag is on and a created ad has finished
		// loading.
		if ( isAdLoaded() )
		{
			// Showing the interstitial ad
			if ( interstitialAd != null && interstitialAd.isLoaded() )
			{
				interstitialAd.show();
				return true;
			}
		}

		return false;
	}

	@Override
	protected final void loadAd()
	{
		// Releasing the interstitial ad
		if ( interstitialAd != null )
			interstitialAd = null;
		return;
	}
}
