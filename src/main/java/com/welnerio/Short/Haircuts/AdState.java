/*
 * Plain int constants, not an enum; 0 to 5 are distinct, but ADMOB aliases CLOSED, so a comparison
 * by value cannot tell those two apart.
 */
package com.welnerio.Short.Haircuts;

/**
 * States an interstitial helper reports through getAdState.
 */
public final class AdState
{
	public static final int NONE = 0;
	public static final int INACTIVE = 1;
	public static final int DISABLED = 2;
	public static final int UNAVAILABLE = 3;
	public static final int CLOSED = 4;
	public static final int COMPLETED = 5;
	/**
	 * The AdMob helper's state. It equals CLOSED, so its pending action runs once its ad closes.
	 */
	public static final int ADMOB = CLOSED;

	private AdState() { /* cannot be instantiated */ }
}
