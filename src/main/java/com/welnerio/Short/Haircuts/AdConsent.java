/*
 * Reads one boolean preference through the application instance that AndromoApplication.onCreate
 * stores, so that must have run first.
 */
package com.welnerio.Short.Haircuts;

import android.preference.PreferenceManager;

/**
 * The user's ad consent, stored in the app's default preferences.
 */
public final class AdConsent
{
	/**
	 * Preference key; the tests write it directly to turn personalized ads on.
	 */
	static final String PREF_PERSONALIZED = "ad_consent_personalized";

	private AdConsent() { /* cannot be instantiated */ }

	/**
	 * True only when personalized ads were allowed; without a stored consent ads are
	 * non-personalized.
	 */
	public static boolean isPersonalized()
	{
		return PreferenceManager.getDefaultSharedPreferences( AndromoApplication.getInstance() ).getBoolean( PREF_PERSONALIZED, false );
	}
}
