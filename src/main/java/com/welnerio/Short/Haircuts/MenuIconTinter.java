/*
 * Tints a menu item's icon with the given colour, and does nothing when the item or its icon is
 * null.
 */
package com.welnerio.Short.Haircuts;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public final class MenuIconTinter {
	public static void tintMenuIcon(MenuItem menuItem, int color) {
		if (menuItem == null)
			return;

		Drawable icon = menuItem.getIcon();
		if (icon == null)
			return;

		// The icon is wrapped and mutated before tinting, so the tint does not spread to other
		// drawables sharing its state; the wrapped icon is then set back on the item.
		icon = android.support.v4.graphics.drawable.DrawableCompat.wrap(icon);
		android.support.v4.graphics.drawable.DrawableCompat.setTint(icon.mutate(), color);
		menuItem.setIcon(icon);
	}
}
