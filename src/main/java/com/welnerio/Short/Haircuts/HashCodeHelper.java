/*
 * Two static helpers fold an int or an array into a running hash with a multiply-by-31 step.
 */
package com.welnerio.Short.Haircuts;

import java.util.Arrays;

/**
 * Chains hash codes: each call folds one value into the seed.
 */
public final class HashCodeHelper {
	private HashCodeHelper() { /* cannot be instantiated */ }

	public static int hash(final int seed, final int value) {
		// Example: seed 1 and value 5 give 36; overflow wraps as int arithmetic does.
		return 31 * seed + value;
	}

	/**
	 * Arrays fold in by their elements, so equal contents give equal hashes; null folds in as 0.
	 */
	public static int hash(final int seed, final Object[] values) {
		return hash(seed, Arrays.hashCode(values));
	}
}
