/*
 * Robolectric tests of app-wide services: application start hands OneSignal an opened-notification
 * handler plus sound and vibrate settings from preferences. They also check how a launch URL picks
 * the activity to start, and the FileAssetProvider that serves asset files. Reflection reaches the
 * library's private handler field and setting getters.
 */
package com.welnerio.Short.Haircuts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
	private static final String ASSET = "Gallery66413/gallery_0/photo1.jpg";
	/**
	 * Authority of the provider under test; asset paths are appended to it as the URI path.
	 */
	private static final Uri PROVIDER = Uri.parse("content://com.welnerio.Short.Haircuts.FileAssetProvider");

	// The push library's statics outlive the Application: each start must hand its handler over anew.
	@BeforeClass
	public static void resetPushService() throws Exception {
		openedHandlerField().set(OneSignal.getCurrentOrNewInitBuilder(), null);
	}

	@After
	public void tearDown() throws Exception {
		resetPushService();
	}

	private static Field openedHandlerField() throws Exception {
		// Private field of the library's init builder; if its name differs in the library, every
		// test fails at this lookup.
		Field field = OneSignal.Builder.class.getDeclaredField("mNotificationOpenedHandler");
		field.setAccessible(true);
		return field;
	}

	private static OneSignal.NotificationOpenedHandler openedHandler() throws Exception {
		return (OneSignal.NotificationOpenedHandler) openedHandlerField().get(OneSignal.getCurrentOrNewInitBuilder());
	}

	private static boolean pushSetting(String getter) throws Exception {
		Method method = OneSignal.class.getDeclaredMethod(getter);
		method.setAccessible(true);
		// Invokes a private static OneSignal getter and unboxes its boolean.
		return (Boolean) method.invoke(null);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	// Hands an opened notification to the handler the library holds, as the library does on a tap.
	private static Intent open(String url, boolean shownInFront) throws Exception {
		ShadowApplication shadow = Shadows.shadowOf(app());
		// Clearing first makes getNextStartedActivity return only what this open starts, or null
		// when it starts nothing.
		shadow.clearNextStartedActivities();
		OSNotificationOpenResult result = new OSNotificationOpenResult();
		result.notification = new OSNotification();
		// The fallback tests expect the start screen when the app was in the background and
		// nothing when it was in front.
		result.notification.isAppInFocus = shownInFront;
		result.notification.payload = new OSNotificationPayload();
		result.notification.payload.launchURL = url;
		openedHandler().notificationOpened(result);
		return shadow.getNextStartedActivity();
	}

	// Hands a tapped notification to the library's own open path; returns every activity it starts.
	private static List<Intent> tap(String url) throws Exception {
		ShadowApplication shadow = Shadows.shadowOf(app());
		shadow.clearNextStartedActivities();
		// The custom object carries notification id "i" and launch URL "u" for the library's open
		// path to read.
		JSONObject custom = new JSONObject().put("i", "n1").put("u", url);
		OneSignal.handleNotificationOpen(app(), new JSONArray().put(new JSONObject().put("custom", custom)), false, "n1");
		List<Intent> started = new ArrayList<>();
		// Drains every started activity, so a test can check that exactly one was started.
		for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
			started.add(intent);
		}
		return started;
	}

	private static void assertOpensStart(Intent intent) {
		assertNotNull(intent);
		assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void appStartHandsPushServiceHandlerAndSettings() throws Exception {
		assertTrue(app() instanceof AndromoApplication);
		assertNotNull(openedHandler());
		// Both are on before any preference is written.
		assertTrue(pushSetting("getSoundEnabled") && pushSetting("getVibrate"));

		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean("notification_sound", false).commit();
		assertTrue(pushSetting("getVibrate"));
		assertFalse(pushSetting("getSoundEnabled"));
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean("notification_enabled", false).putBoolean("notification_vibrate", false).commit();
		assertFalse(pushSetting("getVibrate"));
	}

	@Test
	public void openedNotificationOpensOnlyItsLaunchUrl() throws Exception {
		// A web URL opens as ACTION_VIEW on that URL and starts nothing else.
		List<Intent> web = tap("https://example.com/a");
		assertEquals(1, web.size());
		assertEquals(Intent.ACTION_VIEW, web.get(0).getAction());
		assertEquals(Uri.parse("https://example.com/a"), web.get(0).getData());

		List<Intent> tapped = tap("andromo://gallery66418_CONTENT");
		assertEquals(1, tapped.size());
		assertEquals(Gallery66418_Content.class.getName(), tapped.get(0).getComponent().getClassName());

		Intent gallery = open("andromo://gallery66414_CONTENT", true);
		assertEquals(Gallery66414_Content.class.getName(), gallery.getComponent().getClassName());
	}

	@Test
	public void openedNotificationFallsBackToStartScreen() throws Exception {
		// In the background, an unknown name, an empty name or no URL opens the start screen; in
		// front, an empty or unknown URL starts nothing.
		assertOpensStart(open("andromo://NoSuchActivity", false));
		assertOpensStart(open("andromo://", false));
		assertOpensStart(open(null, false));
		assertNull(open("", true));
		assertNull(open("andromo://NoSuchActivity", true));
	}

	@Test
	public void openedNotificationStartsOnlyActivities() throws Exception {
		final Application app = app();
		// A class loader returning String for the gallery name makes it resolve to a non-activity,
		// so the open must fall back to the start screen.
		OneSignalHelper.initialize(new ContextWrapper(app) {
			@Override
			public ClassLoader getClassLoader() {
				return new ClassLoader(app.getClassLoader()) {
					@Override
					public Class<?> loadClass(String name) throws ClassNotFoundException {
						return name.endsWith(".Gallery66413_Content") ? String.class : super.loadClass(name);
					}
				};
			}
		});
		assertOpensStart(open("andromo://Gallery66413_Content", false));
	}

	@Test
	public void assetProviderServesAssets() throws Exception {
		ContentResolver resolver = app().getContentResolver();
		Uri uri = Uri.withAppendedPath(PROVIDER, ASSET);
		// Bytes read straight from assets, compared against both descriptor paths.
		byte[] expected = readAll(app().getAssets().open(ASSET));

		try (AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r")) {
			// Reads exactly the reported length, so the comparison also checks that length.
			assertArrayEquals(expected, readAll(afd.createInputStream(), afd.getLength()));
		}
		try (AssetFileDescriptor afd = resolver.openTypedAssetFileDescriptor(uri, "image/*", null)) {
			assertArrayEquals(expected, readAll(afd.createInputStream(), afd.getLength()));
		}
		assertEquals("image/jpeg", resolver.getType(uri));

		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			// Display name and _data are both the bare file name, and _size is the byte count.
			assertEquals(Arrays.asList("_display_name", "_size", "mime_type", "_data"),
					Arrays.asList(c.getColumnNames()));
			assertTrue(c.moveToFirst());
			assertEquals("photo1.jpg", c.getString(0));
			assertEquals(expected.length, c.getLong(1));
			assertEquals("image/jpeg", c.getString(2));
			assertEquals("photo1.jpg", c.getString(3));
			assertEquals(1, c.getCount());
		}

		// The provider is read-only: insert gives null, and update and delete change no rows.
		assertNull(resolver.insert(uri, new ContentValues()));
		assertEquals(0, resolver.update(uri, new ContentValues(), null, null));
		assertEquals(0, resolver.delete(uri, null, null));
	}

	@Test
	public void assetProviderReportsMissingAsset() {
		ContentResolver resolver = app().getContentResolver();
		Uri uri = Uri.withAppendedPath(PROVIDER, "Gallery66413/gallery_0/none.jpg");
		// Both open paths must throw FileNotFoundException with the unable_to_open_file message
		// for the URI.
		String message = app().getString(R.string.unable_to_open_file, uri);
		try {
			resolver.openAssetFileDescriptor(uri, "r");
			fail();
		} catch (FileNotFoundException e) {
			assertEquals(message, e.getMessage());
		}
		try {
			resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
			fail();
		} catch (FileNotFoundException e) {
			assertEquals(message, e.getMessage());
		}
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			// A missing asset still yields one row, but without the _size column.
			assertEquals(Arrays.asList("_display_name", "mime_type", "_data"), Arrays.asList(c.getColumnNames()));
			assertEquals(1, c.getCount());
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try (InputStream s = in) {
			return s.readAllBytes();
		}
	}

	private static byte[] readAll(InputStream in, long length) throws Exception {
		try (InputStream s = in) {
			// readNBytes(int) needs Java 11 or later on the test JVM; the cast limits lengths to
			// int range.
			return s.readNBytes((int) length);
		}
	}
}
