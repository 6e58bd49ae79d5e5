/*
 * Sparse, fixed-capacity array of Palette swatches whose backing array is allocated on the first
 * write. size is one past the highest index ever given a non-null swatch. setSwatch ignores
 * indexes outside [0, capacity). getSwatch returns null outside [0, size) or before allocation.
 * Equality and hashing use size and the array contents.
 */
package com.welnerio.Short.Haircuts;

import java.util.Arrays;

public final class BoundedItemArray implements SwatchAccessor {
	/**
	 * Package-visible so ItemArrayPool can count it down to zero when clearing a recycled
	 * instance.
	 */
	int size;
	android.support.v7.graphics.Palette.Swatch[] items;
	private int capacity;

	public BoundedItemArray() {
		this(10);
	}

	public BoundedItemArray(final int capacity) {
		this.capacity = capacity;
	}

	@Override
	public final android.support.v7.graphics.Palette.Swatch getSwatch(final int index) {
		if (index >= 0 && index < this.size && this.items != null) {
			return this.items[index];
		}
		return null;
	}

	@Override
	public final void setSwatch(final int index, final android.support.v7.graphics.Palette.Swatch swatch) {
		if (index >= 0 && index < this.capacity) {
			if (this.items == null) {
				this.items = new android.support.v7.graphics.Palette.Swatch[this.capacity];
			}
			this.items[index] = swatch;
			// Storing null never shrinks size. For example, setting index 4 on an empty array
			// makes size 5, and indexes 0 to 3 read as null.
			if (swatch != null && index >= this.size) {
				this.size = index + 1;
			}
		}
	}

	@Override
	public final boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!this.getClass().equals(o.getClass())) {
			return false;
		}
		final BoundedItemArray boundedItemArray = (BoundedItemArray) o;
		return EqualsHelper.equal(this.size, boundedItemArray.size) &&
				Arrays.equals(this.items, boundedItemArray.items);
	}

	@Override
	public final int hashCode() {
		return HashCodeHelper.hash(HashCodeHelper.hash(23, this.size), this.items);
	}

	@Override
	public final String toString() {
		String string = this.getClass().getName() + "{";
		for (int i = 0; i < this.size; ++i) {
			if (i > 0) {
				string += ", ";
			}
			// Null slots below size still print, as "i:null", so gaps stay visible.
			if (this.items[i] == null) {
				string += i + ":null";
			} else {
				string += i + ":" + this.items[i].toString();
			}
		}
		return string + "}";
	}
}
