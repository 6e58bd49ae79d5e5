/*
 * Stores itself in a static field on create so code without a Context can reach the application,
 * then initialises push handling.
 */
package com.welnerio.Short.Haircuts;

import android.app.Application;

public class AndromoApplication extends Application {
	private static AndromoApplication instance;

	public static AndromoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		OneSignalHelper.initialize(this);
	}
}
