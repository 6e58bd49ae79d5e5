/*
 * Sizes grids against a 360dp upright-phone width: one check compares the current screen width in
 * dp, and the other converts that base width to pixels.
 */
package com.welnerio.Short.Haircuts;

import android.content.Context;

public final class ScreenUtils {
	/**
	 * Width in dp that the default columns of a grid are sized for, a phone held upright.
	 */
	static final int BASE_GRID_WIDTH_DP = 360;

	private ScreenUtils() { /* cannot be instantiated */ }

	/**
	 * True when the screen, as currently held, is wider than the base grid, so columns may be
	 * added.
	 */
	public static boolean shouldExpandColumns(final Context context) {
		return context.getResources().getConfiguration().screenWidthDp > BASE_GRID_WIDTH_DP;
	}

	/**
	 * The base grid width in pixels.
	 */
	public static int getBaseGridWidth(final Context context) {
		// Example: at density 2 this is 720px.
		return DisplayUtils.dpToPx(context, BASE_GRID_WIDTH_DP);
	}
}
