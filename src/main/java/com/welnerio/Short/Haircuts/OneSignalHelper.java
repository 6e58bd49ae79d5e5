package com.welnerio.Short.Haircuts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public final class OneSignalHelper {
	/**
	 * SharedPreferences holds registered listeners weakly, so this static field keeps the listener
	 * reachable for as long as the class is loaded.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
	/**
	 * Set by initialize; the open handler starts every activity through it, so a notification
	 * opened before initialize has nothing to start from.
	 */
	private static Context appContext;

	private static final OneSignal.NotificationOpenedHandler notificationHandler = new OneSignal.NotificationOpenedHandler() {
		@Override
		public final void notificationOpened(final OSNotificationOpenResult event) {
			boolean handled = false;
			if (event.notification != null && event.notification.payload != null) {
				final String deepLink = event.notification.payload.launchURL;
				if (deepLink != null && !deepLink.isEmpty()) {
					// Any URL starting with http, which includes https, goes to a viewer for that
					// URL; FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context.
					if (deepLink.startsWith("http")) {
						handled = true;
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
						browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(browserIntent);
					} else if (deepLink.startsWith("andromo://")) {
						final String activityName = deepLink.split("://", 2)[1];
						final String className = resolveActivityClass(appContext, activityName);
						// An unmatched name resolves to "", so loadClass throws and the catch
						// leaves handled false, letting the launch-activity fallback run; a loaded
						// class that is not an Activity is skipped the same way.
						try {
							final Class<?> loadedClass = appContext
									.getClassLoader().loadClass(className);
							if (Activity.class.isAssignableFrom(loadedClass)) {
								handled = true;
								Intent activityIntent = new Intent(appContext, loadedClass);
								activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								appContext.startActivity(activityIntent);
							}
						} catch (Throwable t) {}
					}
				}
			}
			// Launches the app's entry activity unless the app was in focus when it was opened.
			if (!handled && !event.notification.isAppInFocus) {
				final Intent launchIntent = appContext.getPackageManager()
						.getLaunchIntentForPackage(appContext.getPackageName());
				if (launchIntent != null) {
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					appContext.startActivity(launchIntent);
				}
			}
		}
	};

	/**
	 * Compares the name case-insensitively with each entry of R.array.activity_000_classes and
	 * returns the first match prefixed by the package name, keeping the resource's spelling:
	 * "gallery" matching "Gallery" gives "<package>.Gallery". The outer loop runs once, and "" is
	 * returned when nothing matches.
	 */
	static String resolveActivityClass(final Context context, final String activityName) {
		final int[] array = { R.array.activity_000_classes };
		for (int i = 0; i <= 0; ++i) {
			for (final String s : context.getResources().getStringArray(array[i])) {
				if (s.equalsIgnoreCase(activityName)) {
					return context.getPackageName() + "." + s;
				}
			}
		}
		return "";
	}

	public static void initialize(final Context context) {
		appContext = context;
		final OneSignal.Builder builder = OneSignal.startInit(context);
		builder.setNotificationOpenedHandler(notificationHandler);
		// Notifications that arrive while the app is in focus are shown as regular notifications.
		builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
		builder.unsubscribeWhenNotificationsAreDisabled(true);
		builder.init();
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// Applies the stored values once right away, so OneSignal matches them before any change
		// arrives.
		applyPreferences(prefs);
		preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
				// Any key change, even an unrelated one, re-applies all three settings.
				applyPreferences(sharedPreferences);
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
	}

	private static void applyPreferences(final SharedPreferences prefs) {
		// Missing keys default to true, so notifications, sound and vibration stay on until a
		// preference turns them off.
		final boolean enabled = prefs.getBoolean("notification_enabled", true);
		final boolean sound = prefs.getBoolean("notification_sound", true);
		final boolean vibrate = prefs.getBoolean("notification_vibrate", true);
		OneSignal.setSubscription(enabled);
		OneSignal.enableSound(sound);
		OneSignal.enableVibrate(vibrate);
	}
}
