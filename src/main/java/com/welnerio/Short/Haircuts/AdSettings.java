/*
 * Holds one process-wide, mutable map of per-network switches, created lazily through a holder
 * class and shared by every caller of getInstance.
 */
package com.welnerio.Short.Haircuts;

import java.util.HashMap;
import java.util.Map;

public final class AdSettings
{
	/**
	 * Per-network switch, keyed by network name (such as "admob"). A network missing here is on.
	 */
	public final Map<String, Boolean> networkEnabled = new HashMap<>();

	private AdSettings() { /* cannot be instantiated */ }

	public static AdSettings getInstance()
	{
		return InstanceHolder.instance;
	}

	/**
	 * The instance is created when InstanceHolder is first accessed.
	 */
	static final class InstanceHolder
	{
		/**
		 * JVM class initialisation makes this run once, even with several threads calling
		 * getInstance.
		 */
		public static final AdSettings instance = new AdSettings();
	}
}
