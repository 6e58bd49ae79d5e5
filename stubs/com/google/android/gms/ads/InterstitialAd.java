// A plain stand-in for the ad service's interstitial ad, no network: a request finishes as loaded
// on the main looper (or fails while failLoads is set), and show() opens and closes the ad at
// once, calling the listener as a real ad would.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	/** The ad created last; null until one is created. */
	public static InterstitialAd last;
	/** While set, loads finish by failing with no fill instead of loading. */
	public static boolean failLoads;
	static final int ERROR_CODE_NO_FILL = 3;

	private String adUnitId;
	private AdListener listener = new AdListener();
	private AdRequest request;
	private boolean loading;
	private boolean loaded;

	public InterstitialAd(final Context context) {
		last = this;
	}

	public void setAdUnitId(final String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(final AdListener listener) {
		this.listener = listener;
	}

	/**
	 * The request last handed to loadAd, or null.
	 */
	public AdRequest getRequest() {
		return request;
	}

	/**
	 * Unlike the real InterstitialAd, whose loadAd throws IllegalStateException if no ad unit id
	 * has been set, this stub loads with any id, including null.
	 */
	public void loadAd(final AdRequest request) {
		this.request = request;
		this.loading = true;
		this.loaded = false;
		final boolean fail = failLoads;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loading = false;
				if (fail) {
					listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				} else {
					loaded = true;
					listener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Shows a loaded ad: it opens and closes at once, and is no longer loaded. Does nothing
	 * otherwise.
	 */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		listener.onAdOpened();
		listener.onAdClosed();
	}
}
