/*
 * Lazily creates one shared instance and caches the platform short animation time, read once at
 * construction.
 */
package com.welnerio.Short.Haircuts;

import android.content.Context;

/**
 * Caption settings shared by every photo page: how long a caption takes to fade in or out.
 */
public final class CaptionStore {
	private static CaptionStore instance;
	private final long animationDuration;

	private CaptionStore(Context context) {
		animationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public static synchronized CaptionStore getInstance(Context context) {
		if (instance == null) {
			// Uses the application context, so the singleton holds no activity alive.
			instance = new CaptionStore(context.getApplicationContext());
		}
		return instance;
	}

	public long getAnimationDuration() {
		return animationDuration;
	}
}
