/*
 * Converts dp to pixels using the display density of the given context.
 */
package com.welnerio.Short.Haircuts;

import android.content.Context;

public final class DisplayUtils {
	private DisplayUtils() { /* cannot be instantiated */ }

	/**
	 * Converts dp to whole pixels by the display density, rounded to nearest. Example: 8dp at
	 * density 1.5 is 12px.
	 */
	public static int dpToPx(final Context context, final float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
