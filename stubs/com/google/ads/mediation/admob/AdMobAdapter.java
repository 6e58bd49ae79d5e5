// A plain stand-in for the ad service's AdMob mediation adapter, no network: only its class is
// used, as the key of a request's extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
	private AdMobAdapter() { /* used only as a class key */ }
}
