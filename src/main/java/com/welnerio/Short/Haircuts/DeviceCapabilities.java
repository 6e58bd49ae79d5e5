/*
 * Answers whether wallpaper can be set, with checks chosen by API level.
 */
package com.welnerio.Short.Haircuts;

import android.app.WallpaperManager;
import android.os.Build;

public final class DeviceCapabilities {
	private DeviceCapabilities() {
	}

	/**
	 * True when this device or its user does not let apps set the wallpaper.
	 */
	public static boolean isWallpaperUnsupported() {
		WallpaperManager wm = WallpaperManager.getInstance(AndromoApplication.getInstance());
		// From API 24 the user restriction is checked too; on 23 only device support is checked;
		// below 23 neither call exists, so the answer is false.
		if (Build.VERSION.SDK_INT >= 24) {
			return !wm.isWallpaperSupported() || !wm.isSetWallpaperAllowed();
		}
		return Build.VERSION.SDK_INT >= 23 && !wm.isWallpaperSupported();
	}
}
