/*
 * Robolectric tests of the ad layer with ads off: helpers are swapped into AdLoader's static
 * fields and restored after each test, along with the network switches and InterstitialAd's static
 * fields. They check that a gallery keeps its banner slot empty, that the banner helper is called
 * on create and once after the first start, and the AdMob interstitial's request, show and
 * failed-load paths.
 */
package com.welnerio.Short.Haircuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welnerio.Short.Haircuts.ads.AdPlacement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdPartsTest {

	/**
	 * Captured at construction, before any test swaps them, so reset can put the defaults back.
	 */
	private final BannerHelperBase defaultBanner = AdLoader.bannerHelper;
	private final InterstitialHelperBase defaultInterstitial = AdLoader.interstitialHelper;
	/**
	 * A one-element array lets the anonymous Runnable count its runs.
	 */
	private final int[] runs = new int[1];
	private final Runnable action = new Runnable() {
		@Override
		public void run() {
			runs[0]++;
		}
	};

	/**
	 * Records every target and slot number it is given and attaches nothing.
	 */
	static final class RecordingBanner extends BannerHelperBase {
		final List<ViewGroup> targets = new ArrayList<>();
		final List<Integer> slots = new ArrayList<>();

		@Override protected boolean shouldShow() { return false; }
		@Override protected int getHeight() { return 0; }
		@Override public boolean attachToGroup(Activity activity, ViewGroup target, int nth) {
			targets.add(target);
			slots.add(nth);
			return false;
		}
		@Override protected boolean loadIntoView(Activity activity, View target) { return false; }
	}

	/** Stands in AdLoader.interstitialHelper to count what onInterstitialDone tells it. */
	static final class RecordingInterstitial extends InterstitialHelperBase {
		int drops;

		@Override protected int getAdState() { return AdState.NONE; }
		@Override protected boolean hasAdReady() { return false; }
		@Override protected boolean isAdShowing() { return false; }
		@Override protected boolean isAdLoaded() { return false; }
		@Override protected void loadAd() { drops++; }
		@Override protected boolean canShowAd(Activity activity) { return false; }
	}

	@After
	public void reset() {
		AdLoader.bannerHelper = defaultBanner;
		AdLoader.interstitialHelper = defaultInterstitial;
		// AdSettings is a process singleton, so switches set in one test would otherwise leak into
		// the next.
		AdSettings.getInstance().networkEnabled.clear();
		// Static fields that record the last ad and force load failures; cleared so each test sees
		// only its own requests.
		InterstitialAd.last = null;
		InterstitialAd.failLoads = false;
	}

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).create().get();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as the posted delayed ad load and ad load
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void galleryWithAdsOffKeepsItsBannerSlotEmptyAndWorks() {
		// setup runs create, start, postCreate, resume and visible; idle then runs the posted
		// delayed ad load.
		Gallery66413_Content gallery = Robolectric.buildActivity(Gallery66413_Content.class).setup().get();
		idle();
		LinearLayout slot = (LinearLayout) gallery.findViewById(R.id.contentAdLayout);
		assertEquals(0, slot.getChildCount());
		assertEquals(3, gallery.pagerAdapter.getCount());
		assertFalse(gallery.isFinishing());
	}

	@Test
	public void bannerHelperGetsContentSlotOnCreateAndOnceAfterStart() {
		RecordingBanner banner = new RecordingBanner();
		AdLoader.bannerHelper = banner;
		// Create alone already gives one call, so onCreate loads the banner itself.
		ActivityController<Gallery66413_Content> controller = Robolectric.buildActivity(Gallery66413_Content.class).create();
		assertEquals(1, banner.targets.size());
		controller.start().postCreate(null).resume().visible();
		idle();
		// A restart of the same instance must not post the delayed load again, so only two calls
		// are expected.
		controller.pause().stop().restart().resume();
		idle();
		View slot = controller.get().findViewById(R.id.contentAdLayout);
		assertEquals(Arrays.asList(slot, slot), banner.targets);
		assertEquals(Arrays.asList(AdPlacement.CONTENT.ordinal(), AdPlacement.CONTENT.ordinal()), banner.slots);
	}

	@Test
	public void showAdWithNoAdReadyRunsActionOnceAtOnce() {
		RecordingInterstitial inUse = new RecordingInterstitial();
		AdLoader.interstitialHelper = inUse;
		// Each helper must return false and run the action at once; across the three, the helper
		// in use is asked to reload three times.
		InterstitialHelperBase[] helpers = {new NullInterstitial(), new NoOpInterstitialHelper(), new AdMobInterstitial("unit")};
		for (InterstitialHelperBase helper : helpers) {
			runs[0] = 0;
			assertFalse(helper.showAd(action));
			assertEquals(helper.getClass().getSimpleName(), 1, runs[0]);
		}
		assertEquals(3, inUse.drops);
	}

	@Test
	public void adMobRequestsOnceShowsLoadedAdAndRunsActionWhenClosed() {
		RecordingInterstitial inUse = new RecordingInterstitial();
		AdLoader.interstitialHelper = inUse;
		AdMobInterstitial admob = new AdMobInterstitial("unit");
		Activity activity = activity();
		// canShowAd starts a request and returns true; a second call while an ad exists must not
		// start another.
		assertTrue(admob.canShowAd(activity));
		InterstitialAd ad = InterstitialAd.last;
		assertNotNull(ad);
		assertEquals("unit", ad.getAdUnitId());
		admob.canShowAd(activity);
		assertSame(ad, InterstitialAd.last);

		// With no stored consent the request carries the npa extra "1", so ads are
		// non-personalized.
		AdRequest request = ad.getRequest();
		assertEquals(10, request.getTestDevices().size());
		assertEquals("B3EEABB8EE11C2BE770B684D95219ECB", request.getTestDevices().get(0));
		assertEquals("C5716FE9E7BA33AED393E66DBC08F539", request.getTestDevices().get(9));
		assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

		// Once loaded, showAd returns true, runs the action once and drops the ad through
		// AdLoader.
		idle();
		assertTrue(admob.isAdShowing());
		assertTrue(admob.showAd(action));
		assertEquals(1, runs[0]);
		assertEquals(1, inUse.drops);
		assertNull(admob.interstitialAd);
	}

	@Test
	public void personalizedConsentLeavesOutNpaExtra() {
		// commit writes synchronously, so isPersonalized sees the value at once.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("ad_consent_personalized", true).commit();
		assertTrue(AdConsent.isPersonalized());
		new AdMobInterstitial("unit").canShowAd(activity());
		assertNull(InterstitialAd.last.getRequest().getNetworkExtrasBundle(AdMobAdapter.class));
	}

	@Test
	public void switchedOffNetworkOrNoActivityStartsNoRequestAndShowsNothing() {
		AdMobInterstitial admob = new AdMobInterstitial("unit");
		admob.canShowAd(null);
		assertNull(InterstitialAd.last);
		admob.canShowAd(activity());
		idle();
		// The switch is keyed by the unit id; with it off, no request starts and showAd only runs
		// the action.
		AdSettings.getInstance().networkEnabled.put(admob.getAdUnitId(), false);
		InterstitialAd.last = null;
		admob.canShowAd(activity());
		assertNull(InterstitialAd.last);
		assertFalse(admob.showAd(action));
		assertEquals(1, runs[0]);
	}

	@Test
	public void failedLoadDropsAdSoNextCanShowAdRequestsAgain() {
		RecordingInterstitial inUse = new RecordingInterstitial();
		AdLoader.interstitialHelper = inUse;
		AdMobInterstitial admob = new AdMobInterstitial("unit");
		Activity activity = activity();
		// The failed load drops the ad and has the helper in use reload once.
		InterstitialAd.failLoads = true;
		admob.canShowAd(activity);
		InterstitialAd failed = InterstitialAd.last;
		idle();
		assertNull(admob.interstitialAd);
		assertEquals(1, inUse.drops);
		InterstitialAd.failLoads = false;
		admob.canShowAd(activity);
		assertNotSame(failed, InterstitialAd.last);
		idle();
		assertTrue(admob.showAd(action));
		assertEquals(1, runs[0]);
	}

	@Test
	public void interstitialDoneHasHelperInUseDropItsAd() {
		AdMobInterstitial admob = new AdMobInterstitial("unit");
		AdLoader.interstitialHelper = admob;
		Activity activity = activity();
		admob.canShowAd(activity);
		idle();
		InterstitialAd first = InterstitialAd.last;
		// With AdMob as the helper in use, onInterstitialDone clears its ad, so showAd finds none
		// and runs the action directly.
		AdLoader.onInterstitialDone();
		assertNull(admob.interstitialAd);
		assertFalse(admob.showAd(action));
		assertEquals(1, runs[0]);
		admob.canShowAd(activity);
		assertNotSame(first, InterstitialAd.last);
	}
}
