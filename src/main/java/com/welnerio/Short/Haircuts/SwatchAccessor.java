/*
 * Gives index-based access to Palette swatches, so callers can read or store one per slot.
 */
package com.welnerio.Short.Haircuts;

import android.support.v7.graphics.Palette;

/**
 * Reads and writes palette swatches by index.
 */
public interface SwatchAccessor {
	Palette.Swatch getSwatch(int index);
	void setSwatch(int index, Palette.Swatch swatch);
}
