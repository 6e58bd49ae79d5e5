/*
 * Checks installed activities for the attach-data and set-wallpaper intents through the
 * application's package manager, and starts the system wallpaper picker.
 */
package com.welnerio.Short.Haircuts;

import android.app.Activity;
import android.content.Intent;

/**
 * Looks up who can take a photo as wallpaper when the gallery's own path can't be used.
 */
public final class WallpaperSupport {
	private WallpaperSupport() {
	}

	private static boolean isHandled(Intent intent) {
		// Lists every resolving activity with no flags; an empty list means the intent would find
		// no taker.
		return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * True when some activity takes an image through the "set as" (attach data) chooser.
	 */
	public static boolean supportsAttachData() {
		return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
	}

	public static boolean hasWallpaperPicker() {
		return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	public static void openWallpaperPicker(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
