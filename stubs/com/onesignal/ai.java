// A plain stand-in for the push-notification service, no network: it keeps what the app hands it
// (the started builder, its opened handler, the three switches) where a test can read it, and
// hands an opened notification to the stored handler.
package com.onesignal;

import android.content.Context;

public final class ai {
	/** The builder handed to a(a_2); null until the service is started. */
	public static a_2 started;
	/** The opened handler of the started builder. */
	public static i handler;
	public static boolean subscribed = true;
	public static boolean soundEnabled = true;
	public static boolean vibrateEnabled = true;
	private static final e settings = new e();

	private ai() { /* cannot be instantiated */ }

	/**
	 * Receives a notification the user opened.
	 */
	public interface i {
		void a(ab event);
	}

	/**
	 * Values for the builder's i: how a notification is shown while the app is in front.
	 */
	public static final class k {
		public static final int c = 2;
	}

	/**
	 * Init builder: b is the opened handler, i the in-front display (one of k), f a switch the app
	 * turns on.
	 */
	public static final class a_2 {
		public i b;
		public int i;
		public boolean f;
	}

	/**
	 * Service-wide settings; h is a switch the app turns off before starting.
	 */
	public static final class e {
		public boolean h = true;
	}

	public static a_2 b(final Context context) {
		return new a_2();
	}

	public static e c() {
		return settings;
	}

	/**
	 * Starts the service with the builder; its handler receives the opened notifications.
	 */
	public static void a(final a_2 builder) {
		started = builder;
		handler = builder.b;
	}

	public static void c(final boolean enabled) {
		subscribed = enabled;
	}

	public static void b(final boolean enabled) {
		soundEnabled = enabled;
	}

	public static void a(final boolean enabled) {
		vibrateEnabled = enabled;
	}

	/**
	 * Hands an opened notification to the stored handler, as the service does when the user taps
	 * one. Does nothing before the service is started.
	 */
	public static void open(final ab event) {
		if (handler != null) {
			handler.a(event);
		}
	}
}
