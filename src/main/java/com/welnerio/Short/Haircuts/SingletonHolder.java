package com.welnerio.Short.Haircuts;

public final class SingletonHolder
{
	private SingletonHolder() { /* cannot be instantiated */ }

	/**
	 * The instance is created when InstanceHolder is first accessed.
	 */
	static final class InstanceHolder
	{
		public static final SingletonHolder instance = new SingletonHolder();
	}
}
