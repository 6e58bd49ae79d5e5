/*
 * Null-safe equality for equals implementations; a non-null first argument decides through its own
 * equals.
 */
package com.welnerio.Short.Haircuts;

public final class EqualsHelper {
	private EqualsHelper() { /* cannot be instantiated */ }

	/**
	 * Null-safe equality: two nulls are equal, a null and a non-null are not.
	 */
	public static boolean equal(final Object a, final Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
