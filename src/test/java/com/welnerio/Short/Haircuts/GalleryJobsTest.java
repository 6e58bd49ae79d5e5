/*
 * Runs each job a user can do on a gallery screen once for every gallery id, driving the activity
 * through Robolectric and checking its pager, menus, started intents, written files and dialogs.
 * The parameter list supplies the ids, the constructor stores one, and the helpers turn it into
 * resource names, an asset path and the activity class, so each test is written once for all
 * galleries. setUp runs before every test: it resets static caches and registers a media-store
 * provider that the wallpaper tests read back. Tests that need storage call grantStorage, which
 * replays the permission result and drains the main looper before anything is asserted.
 */
package com.welnerio.Short.Haircuts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Every job of a gallery screen, run in each of the 8 galleries as a user would.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryJobsTest {
	/**
	 * One constant serves both to grant the permission and to compare against what the activity
	 * requested.
	 */
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@ParameterizedRobolectricTestRunner.Parameters(name = "Gallery{0}")
	public static Collection<Object[]> galleries() {
		List<Object[]> galleries = new ArrayList<>();
		// The bounds are inclusive, so the loop gives eight ids, one single-element array each;
		// the runner names each run from {0}, such as Gallery66413.
		for (int id = 66413; id <= 66420; id++) {
			galleries.add(new Object[] { id });
		}
		return galleries;
	}

	private final int id;
	private Application app;
	private MediaStoreDevice mediaStore;

	/**
	 * The parameterized runner calls this once per array from galleries(), so every test method
	 * sees exactly one id.
	 */
	public GalleryJobsTest(int id) {
		this.id = id;
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Glide and FileProvider keep statics that point at an earlier test's files.
		Field glide = Glide.class.getDeclaredField("glide");
		glide.setAccessible(true);
		// Nulling the static instance makes the next use of Glide build a new one for this test's
		// application instead of reusing the previous test's.
		glide.set(null, null);
		// Emptying this static cache makes FileProvider rebuild its path mapping for this test's
		// directories; a stale entry would resolve share URIs into an earlier test's files.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// Registered under the real media-store authority, so the app's inserts and queries reach
		// this provider; the instance is kept so tests can read its paths.
		mediaStore = Robolectric.setupContentProvider(MediaStoreDevice.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media store as the galleries' Android versions had it: rows keyed by their file
	 * path (Robolectric's own refuses a path).
	 */
	public static class MediaStoreDevice extends ContentProvider {
		/**
		 * A row's id is its position in this list plus one, so the first inserted path gets id 1;
		 * nothing is ever removed, so ids never shift.
		 */
		final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the first selection argument is used, as a path; uri, projection, selection
			// text and order are ignored, and args must hold at least one element. A match yields
			// one row with _id equal to index + 1, a miss an empty cursor.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
			if (paths.contains(args[0])) {
				cursor.addRow(new Object[] { paths.indexOf(args[0]) + 1 });
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Appends the DATA value, duplicates included, and returns the uri with the new list
			// size appended, so the first insert returns .../1.
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// update and delete change nothing and report zero rows.
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Returns the fragment the FragmentStatePagerAdapter holds for that position, and callers read
	 * its view, so the position should be one the pager has already built; StartScreenTest reuses
	 * this helper as well.
	 */
	static PhotoViewerFragment page(Activity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		return (PhotoViewerFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
	}

	static String text(PhotoViewerFragment page, int viewId) {
		return ((TextView) page.getView().findViewById(viewId)).getText().toString();
	}

	private static boolean captionShown(PhotoViewerFragment page) {
		return page.getView().findViewById(R.id.caption_container).getVisibility() == View.VISIBLE;
	}

	private String[] array(String name) {
		// The array name is built from the id and the suffix, so id 66415 with "titles" gives
		// Gallery66415_photo_titles; a missing name makes getIdentifier return 0, and
		// getStringArray then throws.
		return app.getResources().getStringArray(app.getResources().getIdentifier("Gallery" + id + "_photo_" + name, "array", app.getPackageName()));
	}

	private String assetPath(int index) {
		// The folder index counts from zero: id 66413 reads from Gallery66413/gallery_0/ and 66420
		// from Gallery66420/gallery_7/, followed by the file name at that index of the files
		// array.
		return "Gallery" + id + "/gallery_" + (id - 66413) + "/" + array("files")[index];
	}

	private Class<? extends Activity> galleryClass() throws ClassNotFoundException {
		// For id 66413 this loads <package>.Gallery66413_Content; asSubclass throws
		// ClassCastException if that class is not an Activity.
		return Class.forName(app.getPackageName() + ".Gallery" + id + "_Content").asSubclass(Activity.class);
	}

	private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		// The intent is given an explicit component before building, and setup runs create, start,
		// resume and visible, so the controller holds an activity that is already on screen.
		return Robolectric.buildActivity(galleryClass(), intent.setComponent(new ComponentName(app, galleryClass()))).setup();
	}

	private Activity start() throws ClassNotFoundException {
		return launch(new Intent()).get();
	}

	private static ViewPager pager(Activity activity) {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	/**
	 * Reads in 4096-byte chunks until read returns -1, then closes the stream, so the byte
	 * comparisons cover whole files.
	 */
	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private File wallpaperFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Short Haircuts");
	}

	private void grantStorage(Activity activity) {
		// The shadowed application is granted the permission first, so any check made inside the
		// callback passes; the activity then gets the result with request code 2, and the looper
		// is idled so the export and any start finish before the caller asserts.
		shadowOf(app).grantPermissions(STORAGE);
		activity.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browsesThePhotosWithTitlesAndCaptions() throws Exception {
		Activity activity = start();
		// The expected title comes from the per-id string resource Gallery<id>_activity_title.
		assertEquals(app.getString(app.getResources().getIdentifier("Gallery" + id + "_activity_title", "string", app.getPackageName())), activity.getTitle().toString());
		assertEquals(0, pager(activity).getCurrentItem());
		assertEquals(array("titles")[0], text(page(activity, 0), R.id.photo_title));
		assertEquals(array("captions")[0], text(page(activity, 0), R.id.photo_caption));

		ImageView photo = (ImageView) page(activity, 0).getView().findViewById(R.id.photo);
		// The photo arrives asynchronously, so this polls up to 500 times with 10 ms sleeps (about
		// five seconds), idling the main looper each round so the loaded drawable is delivered.
		for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("the photo is shown", photo.getDrawable());

		// Passing false switches the page without scrolling; idling lets the pager build page 1
		// before its texts are read.
		pager(activity).setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(array("titles")[1], text(page(activity, 1), R.id.photo_title));
		assertEquals(array("captions")[1], text(page(activity, 1), R.id.photo_caption));
	}

	@Test
	public void opensAtTheIndexExtra() throws Exception {
		Activity activity = launch(new Intent().putExtra("index_position", 2)).get();
		assertEquals(2, pager(activity).getCurrentItem());
		assertEquals(array("titles")[2], text(page(activity, 2), R.id.photo_title));

		// 9 lies past the last photo, so the pager must end on the last page, files.length - 1.
		Activity beyond = launch(new Intent().putExtra("index_position", 9)).get();
		assertEquals(array("files").length - 1, pager(beyond).getCurrentItem());
	}

	@Test
	public void captionsToggleOnEveryLivePageAndSurviveRecreation() throws Exception {
		// The controller is kept because recreate() is needed later in this test.
		ActivityController<? extends Activity> controller = launch(new Intent());
		Activity activity = controller.get();
		assertTrue(captionShown(page(activity, 0)));

		// The toggle must hide the caption on the current page with an animation, while pages
		// already built beside it change at once with no animation.
		shadowOf(activity).clickMenuItem(R.id.captions);
		assertFalse(captionShown(page(activity, 0)));
		assertNotNull("the current page fades", page(activity, 0).getView().findViewById(R.id.caption_container).getAnimation());
		assertFalse(captionShown(page(activity, 1)));
		assertNull("other pages change at once", page(activity, 1).getView().findViewById(R.id.caption_container).getAnimation());

		// Page 2 is built only after the toggle, so it has to pick up the hidden state when it is
		// created.
		pager(activity).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("a page built later follows", captionShown(page(activity, 2)));

		// recreate tears the activity down and builds a new one, so the hidden state must outlive
		// the rebuild; the current item is read again because the pager is new.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		activity = controller.get();
		assertFalse(captionShown(page(activity, pager(activity).getCurrentItem())));

		shadowOf(activity).clickMenuItem(R.id.captions);
		assertTrue(captionShown(page(activity, pager(activity).getCurrentItem())));
	}

	@Test
	public void sharesThePhotoThroughTheFileProvider() throws Exception {
		Activity activity = start();
		// Switching to page 1 means the shared bytes must match the second asset, not the first.
		pager(activity).setCurrentItem(1, false);
		shadowOf(activity).clickMenuItem(R.id.share);

		// Share must start a chooser that wraps ACTION_SEND with the read-URI grant and a stream
		// URI under the <package>.provider authority, and the stream must hold exactly the asset's
		// bytes.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
		assertArrayEquals(read(app.getAssets().open(assetPath(1))), read(app.getContentResolver().openInputStream(stream)));

		// Replacing the files directory with a plain file makes writing the copy fail; the &&
		// ensures both the delete and the create really happened.
		File files = activity.getFilesDir();
		for (File copy : files.listFiles()) {
			copy.delete();
		}
		assertTrue(files.delete() && files.createNewFile());
		shadowOf(activity).clickMenuItem(R.id.share);
		assertNull("a copy that can't be written starts nothing", shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Builds the photo's context menu as a long press would, and returns the first item in the
	 * given group, or null if none; below, group 3 shares and group 1 leads to the wallpaper
	 * export.
	 */
	private static MenuItem longPressItem(Activity activity, int group) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		page(activity, 0).getView().findViewById(R.id.photo).createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == group) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	@Test
	public void longPressOnThePhotoSharesOrSetsWallpaper() throws Exception {
		Activity activity = start();
		activity.onContextItemSelected(longPressItem(activity, 3));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		activity.onContextItemSelected(longPressItem(activity, 1));
		// The wallpaper entry must first ask for storage rather than export anything.
		assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void wallpaperAsksForStorageThenOffersTheSetAsChooser() throws Exception {
		Activity activity = start();
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		// Without the grant only the request is made, and the folder must hold no file yet;
		// clearing started activities ensures the next one read is the post-grant chooser.
		assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(wallpaperFolder().exists() && wallpaperFolder().list().length > 0);
		shadowOf(app).clearNextStartedActivities();

		// After the grant the first asset is copied to wallpaper.jpg and inserted into the media
		// store as row 1, and a chooser offers ACTION_ATTACH_DATA on that row's content URI.
		grantStorage(activity);
		File exported = new File(wallpaperFolder(), "wallpaper.jpg");
		assertArrayEquals(read(app.getAssets().open(assetPath(0))), read(new FileInputStream(exported)));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
		assertEquals(exported.getAbsolutePath(), mediaStore.paths.get(0));

		// A second grant exports again; wallpaper.jpg already exists, so the copy must be named
		// wallpaper1.jpg.
		grantStorage(activity);
		assertTrue("a second export takes the next free name", new File(wallpaperFolder(), "wallpaper1.jpg").exists());
	}

	@Test
	public void wallpaperFallsBackWhenNoActivityTakesTheChooser() throws Exception {
		Activity activity = start();
		// With activity checking on, an intent that resolves to no activity is not started; the
		// picker registered for ACTION_SET_WALLPAPER in the default category is what the app must
		// fall back to.
		shadowOf(app).checkActivities(true);
		ComponentName picker = new ComponentName("wall.paper", "wall.paper.Picker");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
		grantStorage(activity);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

		// With the picker removed nothing resolves, so nothing starts and the wallpaper must be
		// set directly from the asset; the toast appears only once the wallpaper-changed broadcast
		// has been delivered and the looper drained.
		shadowOf(app.getPackageManager()).removeActivity(picker);
		grantStorage(activity);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNotNull("the wallpaper is set from the asset", shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void permissionRationaleAsksOnlyFromItsPositiveButton() throws Exception {
		Activity activity = start();
		// With the rationale flag set, the menu entry must show a dialog instead of requesting;
		// the negative button requests nothing, and only the positive button requests storage.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getLastRequestedPermission());

		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void deniedOrEmptyPermissionResultDoesNothing() throws Exception {
		Activity activity = start();
		// A denied result and empty arrays must each do nothing, and the empty case must not
		// throw.
		activity.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
		activity.onRequestPermissionsResult(2, new String[0], new int[0]);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(new File(wallpaperFolder(), "wallpaper.jpg").exists());
	}

	@Test
	public void wallpaperEntriesAreAbsentWhereUnsupported() throws Exception {
		// This is set before the activity starts so the menus are built while wallpaper is
		// unsupported; only the wallpaper entries may disappear, not captions or share.
		shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
		Activity activity = start();
		assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.set_as_wallpaper));
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.captions));
		assertNull(longPressItem(activity, 1));
		assertNotNull(longPressItem(activity, 3));
	}

	@Test
	public void upReturnsToTheStartScreen() throws Exception {
		AppCompatActivity activity = (AppCompatActivity) start();
		// The action bar must show the up affordance, the parent intent must target StartActivity,
		// and clickMenuItem returning true shows that home was handled.
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertEquals(StartActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
	}
}
