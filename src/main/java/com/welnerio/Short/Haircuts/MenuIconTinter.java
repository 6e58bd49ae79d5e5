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

		icon = android.support.v4.a.a.a_2.e(icon);
		// Mutating first keeps the tint from reaching other users of this drawable's shared state.
		Drawable mutate = icon.mutate();
		android.support.v4.a.a.a_2.a(mutate, color);
		menuItem.setIcon(icon);
	}
}
