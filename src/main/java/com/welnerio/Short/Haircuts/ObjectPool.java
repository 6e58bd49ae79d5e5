/*
 * A growable last-in, first-out stack of released objects: acquire pops the newest or creates one,
 * and release clears, then pushes. It holds no locks, so callers on several threads must
 * coordinate.
 */
package com.welnerio.Short.Haircuts;

/**
 * Keeps released instances for reuse. Subclasses create, clear and make storage for them.
 */
public abstract class ObjectPool {
	private Object[] pool;
	private int count;

	protected abstract Object createInstance();

	protected abstract void clearInstance(Object obj);

	protected abstract Object[] newArray(int length);

	/**
	 * Returns the instance released last, or a new one when none is kept.
	 */
	public final Object acquire() {
		if (count > 0) {
			final Object obj = pool[--count];
			// Nulling the slot drops the pool's reference, so a handed-out object is not also
			// still held here.
			pool[count] = null;
			return obj;
		}
		return createInstance();
	}

	/**
	 * Clears the instance and keeps it for a later acquire; null is ignored. The storage doubles
	 * when full.
	 */
	public final void release(final Object obj) {
		if (obj == null) {
			return;
		}
		clearInstance(obj);
		if (pool == null || count == pool.length) {
			// Example: the first release makes 4 slots, and the fifth kept object grows storage to
			// 8, copying the 4 already kept.
			final Object[] grown = newArray(pool == null ? 4 : pool.length * 2);
			if (pool != null) {
				System.arraycopy(pool, 0, grown, 0, count);
			}
			pool = grown;
		}
		pool[count++] = obj;
	}
}
