package com.welnerio.Short.Haircuts;

/**
 * Common interface for counting items.
 *
 * @param <T> Item type.
 */
public interface ItemCountProvider<T> {
	/**
	 * Count of items of type T held by the implementer.
	 */
	int size();
}
