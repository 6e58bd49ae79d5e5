/*
 * ObjectPool subclass that creates BoundedItemArray instances with capacity 10 and, when one is
 * recycled, nulls its filled slots so it reads as empty.
 */
package com.welnerio.Short.Haircuts;

import android.support.v7.widget.RecyclerView;

public final class ItemArrayPool extends ObjectPool {
	public RecyclerView.AdapterDataObserver observer;
	private int maxSize = 10;

	@Override
	protected final Object createInstance() {
		return new BoundedItemArray(maxSize);
	}

	@Override
	protected final void clearInstance(final Object obj) {
		final BoundedItemArray array = (BoundedItemArray) obj;
		if (array.items != null) {
			// Pre-decrementing clears slot size-1 first and stops with size at 0, so getSwatch
			// returns null for every index afterwards.
			while (array.size > 0) {
				array.items[--array.size] = null;
			}
		}
	}

	@Override
	protected final Object[] newArray(final int length) {
		return new BoundedItemArray[length];
	}
}
