package com.welnerio.Short.Haircuts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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

import com.onesignal.ab;
import com.onesignal.ai;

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
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
	private static final String ASSET = "Gallery66413/gallery_0/photo1.jpg";
	private static final Uri PROVIDER = Uri.parse("content://com.welnerio.Short.Haircuts.FileAssetProvider");

	// The stand-in's statics outlive the Application: each start must hand everything over anew.
	@BeforeClass
	public static void resetPushService() {
		ai.started = null;
		ai.handler = null;
		ai.subscribed = ai.soundEnabled = ai.vibrateEnabled = false;
	}

	@After
	public void tearDown() {
		resetPushService();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent open(String url, boolean shownInFront) {
		ShadowApplication shadow = Shadows.shadowOf(app());
		shadow.clearNextStartedActivities();
		ai.open(new ab(url, shownInFront));
		return shadow.getNextStartedActivity();
	}

	private static void assertOpensStart(Intent intent) {
		assertNotNull(intent);
		assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void appStartHandsPushServiceHandlerAndSettings() {
		assertTrue(app() instanceof AndromoApplication);
		assertNotNull(ai.started);
		assertNotNull(ai.handler);
		assertSame(ai.started.b, ai.handler);
		assertTrue(ai.subscribed && ai.soundEnabled && ai.vibrateEnabled);

		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean("notification_sound", false).commit();
		assertTrue(ai.subscribed && ai.vibrateEnabled);
		assertFalse(ai.soundEnabled);
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean("notification_enabled", false).putBoolean("notification_vibrate", false).commit();
		assertFalse(ai.subscribed || ai.vibrateEnabled);
	}

	@Test
	public void openedNotificationOpensItsLaunchUrl() {
		Intent web = open("https://example.com/a", false);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("https://example.com/a"), web.getData());

		Intent gallery = open("andromo://gallery66414_CONTENT", true);
		assertEquals(Gallery66414_Content.class.getName(), gallery.getComponent().getClassName());
	}

	@Test
	public void openedNotificationFallsBackToStartScreen() {
		assertOpensStart(open("andromo://NoSuchActivity", false));
		assertOpensStart(open("andromo://", false));
		assertOpensStart(open(null, false));
		assertNull(open("", true));
		assertNull(open("andromo://NoSuchActivity", true));
	}

	@Test
	public void openedNotificationStartsOnlyActivities() {
		final Application app = app();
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
		byte[] expected = readAll(app().getAssets().open(ASSET));

		try (AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r")) {
			assertArrayEquals(expected, readAll(afd.createInputStream(), afd.getLength()));
		}
		try (AssetFileDescriptor afd = resolver.openTypedAssetFileDescriptor(uri, "image/*", null)) {
			assertArrayEquals(expected, readAll(afd.createInputStream(), afd.getLength()));
		}
		assertEquals("image/jpeg", resolver.getType(uri));

		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			assertEquals(Arrays.asList("_display_name", "_size", "mime_type", "_data"),
					Arrays.asList(c.getColumnNames()));
			assertTrue(c.moveToFirst());
			assertEquals("photo1.jpg", c.getString(0));
			assertEquals(expected.length, c.getLong(1));
			assertEquals("image/jpeg", c.getString(2));
			assertEquals("photo1.jpg", c.getString(3));
			assertEquals(1, c.getCount());
		}

		assertNull(resolver.insert(uri, new ContentValues()));
		assertEquals(0, resolver.update(uri, new ContentValues(), null, null));
		assertEquals(0, resolver.delete(uri, null, null));
	}

	@Test
	public void assetProviderReportsMissingAsset() {
		ContentResolver resolver = app().getContentResolver();
		Uri uri = Uri.withAppendedPath(PROVIDER, "Gallery66413/gallery_0/none.jpg");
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
			return s.readNBytes((int) length);
		}
	}
}
