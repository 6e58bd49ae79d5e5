/*
 * Shows a fixed set of photos from the app's assets in a swipeable pager, one fragment per entry
 * in the Gallery66415 photo file array, and lets the user toggle captions, share the current photo
 * or set it as wallpaper. The pager adapter keeps live page fragments in a map of weak references.
 * Caption toggles, page scrolls and page selections use that map to push the shared
 * captionsVisible flag into existing pages, and newly created pages read the flag when they are
 * built. A wallpaper request first passes a storage permission check. It then either streams the
 * asset straight to WallpaperManager, or copies it into the public Pictures folder, registers it
 * with the MediaStore and offers an attach-data chooser. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast when the system reports a wallpaper change while
 * a direct set is pending.
 */
package com.welnerio.Short.Haircuts;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery66415_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Permission request code read by the rationale dialog's listener. setWallpaperWithPermission
	 * sets it to 2, the only code onRequestPermissionsResult handles.
	 */
	private int requestCode;
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	int selectedIndex = -1;
	/**
	 * When true, onCreate moves the pager to the index_position extra of the launching intent.
	 */
	private boolean honorIntentIndex = true;
	/**
	 * Fixed at construction from DeviceCapabilities. It gates the wallpaper context and options
	 * menu items and both wallpaper methods.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	/**
	 * Starting caption visibility for a fresh launch. When false, the captions item is removed
	 * from the options menu.
	 */
	private boolean captionsDefault = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream call. It is cleared on IOException, or
	 * once WallpaperSetReceiver shows its toast, so the toast appears only while a set started
	 * here is outstanding.
	 */
	private boolean wallpaperPending = false;
	private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();
	/**
	 * Current caption visibility shared by all pages. It is saved under the CaptionState key and
	 * read back in onCreate and onRestoreInstanceState.
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Null until onCreate runs; getItem then passes it to every fragment it builds.
	 */
	private CaptionStore captionStore = null;

	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery66415_activity_title);
	}

	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean isDetailActivity() {
		return true;
	}

	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery66415_activity_title);
		// A saved state takes precedence over captionsDefault, and a saved bundle without the
		// CaptionState key falls back to true.
		captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
		captionStore = CaptionStore.getInstance(Gallery66415_Content.this);

		// The receiver is unregistered in onDestroy, so it stays active for the whole lifetime of
		// the activity.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager)findViewById(R.id.pager);

		// 16 dp is converted to pixels for the current screen density, e.g. 32 px at a density of
		// 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (honorIntentIndex) {
			Bundle bundle = getIntent().getExtras();
			// A missing extras bundle or a missing key yields -1, which skips the jump. A valid
			// index is applied without animation.
			int startIndex = (bundle != null) ? bundle.getInt("index_position", -1) : -1;
			if (startIndex != -1)
				viewPager.setCurrentItem(startIndex, false);
		}

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout, com.welnerio.Short.Haircuts.ads.AdPlacement.CONTENT);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the same key onCreate already read, before the superclass restores its own state.
		if (savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null)
			outState.putBoolean("CaptionState", captionsVisible);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Items are told apart by group id (1 wallpaper, 3 share) because each one is added with
		// item id 0, and onContextItemSelected switches on the group.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		int index = viewPager.getCurrentItem();
		if (index != -1) {
			// Group 2 is consumed without any action. Any other group falls through to the
			// superclass.
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					setWallpaperWithPermission();
				}
				return true;
			case 2:
				return true;
			case 3:
				if (shareEnabled)
				{
					Intent intent = createShareChooser(index);
					if (intent != null)
						startActivity(intent);
				}
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			// Captions and wallpaper come from the inflated menu resource and are removed when
			// disabled. Share is added in code under R.id.share so that onOptionsItemSelected can
			// route it.
			if (!captionsDefault)
				menu.removeItem(R.id.captions);
			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled)
		{
			MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout, com.welnerio.Short.Haircuts.ads.AdPlacement.CONTENT);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:
			// The current page is updated with the animate flag, and other live pages are updated
			// at once. Pages with no live fragment pick up captionsVisible when getItem creates
			// them.
			captionsVisible = !captionsVisible;

			int currentItem = viewPager.getCurrentItem();
			refreshPageFragment(currentItem, captionsVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				Fragment pageFragment = null;
				// Positions that were never instantiated, or whose fragment reference has been
				// cleared, give null and are skipped.
				WeakReference<Fragment> fragmentRef = pagerAdapter.pageFragments.get(i);
				if (fragmentRef != null)
					pageFragment = fragmentRef.get();
				PhotoViewerFragment fragment = (PhotoViewerFragment)pageFragment;
				if ((i != currentItem) && (fragment != null))
					fragment.setCaptionsVisible(captionsVisible, false);
			}

			return true;
		case R.id.set_as_wallpaper:
			setWallpaperWithPermission();
			return true;
		case R.id.share:
			Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
			if (shareChooser != null)
				startActivity(shareChooser);
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps each unpinned detail style from the superclass to its pinned counterpart. Any other
	 * style is returned unchanged.
	 */
	protected int getDetailOverridesResId() {
		int overridesResId = super.getDetailOverridesResId();
		if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage)
			overridesResId = R.style.DetailOverrides_PinnedNoImage;
		return overridesResId;
	}

	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 2, the wallpaper storage request, is handled here. A grant sets the current
		// page as wallpaper, while a denial or an empty result array does nothing.
		switch (requestCode) {
		case 2:
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setWallpaperFromAsset(viewPager.getCurrentItem());
			}
			return;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * WRITE_EXTERNAL_STORAGE is required because setWallpaperViaChooser writes into the public
	 * Pictures folder. When the permission is already held, the wallpaper is set at once;
	 * otherwise the work resumes in onRequestPermissionsResult.
	 */
	private void setWallpaperWithPermission()
	{
		this.requestCode = 2;
		
		// The rationale is shown first when the platform reports the user declined before.
		if (ContextCompat.checkSelfPermission(Gallery66415_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which) {
						// Only the positive button requests the permission. Any other button just
						// dismisses the dialog.
						if (which == DialogInterface.BUTTON_POSITIVE)
							ActivityCompat.requestPermissions(Gallery66415_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery66415_Content.this.requestCode);
					}
				});
			}
			else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		} else {
			setWallpaperFromAsset(viewPager.getCurrentItem());
		}
	}
	
	private void refreshPageFragment(final int position, boolean showCaptions, boolean animate) {
		// Out-of-range positions are ignored. This matters because onPageScrolled passes position +
		// 1, which is past the end on the last page.
		if ((position < 0) || (position >= pagerAdapter.getCount()))
			return;

		// instantiateItem returns the page's existing fragment or builds one through getItem, and
		// in both cases records it in pageFragments.
		PhotoViewerFragment fragmentToRefresh = (PhotoViewerFragment)pagerAdapter.instantiateItem(this.viewPager, position);
		if (fragmentToRefresh != null)
			fragmentToRefresh.setCaptionsVisible(showCaptions, animate);
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	public void onStart() {
		super.onStart();
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Streams the asset directly only on releases before Gingerbread that lack attach-data
	 * support; every other case goes through setWallpaperViaChooser. An empty path from
	 * getPhotoPath skips the work with no message.
	 */
	private void setWallpaperFromAsset(int index) {
		if (!wallpaperEnabled)
			return;

		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport.supportsAttachData()))
		{
			String wallpaperPath = getPhotoPath(index);
			if (wallpaperPath != "") {
				try {
					// Set before setStream so that the change broadcast finds it true; the
					// IOException handler resets it.
					wallpaperPending = true;
					InputStream is = getResources().getAssets().open(wallpaperPath);
					try {
						WallpaperManager.getInstance(this).setStream(is);
					} finally {
						is.close();
					}
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		else {
			setWallpaperViaChooser(index);
		}
	}

	/**
	 * Copies the photo into Pictures, finds or creates its MediaStore entry, and offers an
	 * ACTION_ATTACH_DATA chooser so the user picks the app that applies it.
	 */
	private void setWallpaperViaChooser(int index)
	{
		if (!wallpaperEnabled)
			return;

		String wallpaperPath = getPhotoPath(index);
		if (wallpaperPath == "")
			return;

		// Save the fullscreen wallpaper to the user's Pictures directory
		Uri uri = saveToPictures(index, wallpaperEnabled);
		
		// Translate the file Uri to a MediaStore content Uri
		Uri contentUri = findMediaStoreUri(this, new File(uri.getPath()));
		if (contentUri == null)
			return;
		
		// Show the "set as" chooser
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(contentUri, "image/*");
		intent.putExtra("mimeType", "image/*");
		// The read and write grants let the chosen app open the MediaStore entry. NEW_TASK on the
		// chooser starts it in a task of its own.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(chooser);
		}
		catch (ActivityNotFoundException e) {
			// When no app answers the chooser, a system wallpaper picker is preferred. Failing
			// that, the asset is streamed to WallpaperManager as in setWallpaperFromAsset.
			if (WallpaperSupport.hasWallpaperPicker()) {
				WallpaperSupport.openWallpaperPicker(this);
				return;
			}
			try {
				String wallpaperPath2 = getPhotoPath(index);
				if (wallpaperPath2 != "") {
					try {
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(wallpaperPath2);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}
					} catch (IOException e2) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} catch (NullPointerException e3) { }
		}
	}


	private Uri saveToPictures(int index, boolean isWallpaper) {
		Uri uri = null;
		String sourcePath = getPhotoPath(index);
		if (sourcePath == "")
			return uri;

		uri = Uri.parse(sourcePath);
		if (uri == null)
			return null;

		// Create a multi-level path - Pictures\\Short Haircuts
		File galleryDir = null;

		// The file name for the image found in the asset
		String fileName = uri.getLastPathSegment();

		// The file extension for the image found in the asset
		String fileExtension = fileName.substring(fileName.lastIndexOf("."));

		if (isWallpaper)	{
			// The wallpaper copy is always called 'wallpaper' and keeps the extension of the source file
			if ((fileName != null) && (!"".equals(fileName))) {
				fileExtension = fileName.substring(fileName.lastIndexOf("."));
				fileName = "wallpaper";
			}
			else {
				fileName = "wallpaper";
				fileExtension = ".jpg";
			}
		}
		else if ((fileName == null) || ("".equals(fileName))) {
			fileName = "image";
			fileExtension = ".jpg";
		}

		// Froyo and later ask the platform for the public Pictures directory; older releases build
		// the same path under external storage by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			galleryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Short Haircuts");
		}
		else {
			galleryDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Short Haircuts");
		}

		// Create the directory if it doesn't already exist
		if(!galleryDir.exists()) {
			galleryDir.mkdirs();
		}

		String uriText = galleryDir.getAbsolutePath();
		if (uriText != null) {
			// Incorporate a suffix so that this puts a new copy of the image on the device each time the user saves a file
			uriText = buildUniqueFileName(uriText, fileName, fileExtension);
		}

		if (uriText != null) {
			uri = Uri.parse(uriText);
			File destFile = null;
			if (uri != null) {
				destFile = new File(uri.getPath());
			}
			if (destFile != null) {
				try {
					AssetFileDescriptor sourceFile = getResources().getAssets().openFd(sourcePath);
					copyAssetToFile(sourceFile, destFile);
					// The media scan broadcast announces the new file so that gallery apps can
					// list it.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri); //Broadcast the Intent
					this.sendBroadcast(mediaScanIntent);
				} catch (IOException e) {
					e.printStackTrace();
					// A partial copy is removed so it is not offered as the wallpaper.
					destFile.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		else {
			uri = null;
		}

		return uri;
	}

	/**
	 * A path match returns EXTERNAL_CONTENT_URI with the row id appended, e.g. /42 for id 42. A
	 * miss with the file present inserts a row holding only the path and returns its Uri, and a
	 * missing file returns null. The finally block closes the cursor whichever branch returns.
	 */
	private static Uri findMediaStoreUri(Context context, File destinationFile) {
		// Look the file up in the MediaStore by its path; add it there if it is missing
		String photoPath = destinationFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
				new String[]{photoPath}, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			} else if (destinationFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, photoPath);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			else {
				return null;
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	private static String buildUniqueFileName(String uriText, String fileName, String fileExtension) {
		String finalFileName = fileName + fileExtension;
		File finalFile = new File(uriText, finalFileName);

		int count = 0;
		while (finalFile.exists()) {
			count++;
			finalFileName = fileName + count + fileExtension;
			finalFile = new File(uriText, finalFileName);
		}
		return ("file://" + uriText + File.separator + finalFileName);
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, listener)
		.setNegativeButton(android.R.string.cancel, listener)
		.create()
		.show();
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Both streams are closed in the finally block,
	 * and any IOException is logged and rethrown so that saveToPictures can delete the partial
	 * file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor sourceAssetFile, File destinationFile)
			throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			// Create new file to copy into.
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(sourceAssetFile.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

			for (int n; (n = inputStream.read(buffer)) != -1;){
				outputStream.write(buffer, 0, n);
			}

		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}

				if (outputStream != null) {
					outputStream.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Returns null when sharing is off or the temporary copy fails; both callers skip
	 * startActivity in that case.
	 */
	private Intent createShareChooser(int index) {
		Intent result = null;

		if (!shareEnabled)
			return result;

		Intent intent = createShareIntent(index);
		if (intent != null)
			result = Intent.createChooser(intent, getString(R.string.share_using));

		return result;
	}

	private Intent createShareIntent(int index) {
		if (!shareEnabled)
			return null;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");

		// cache the asset into a temporary location we can use
		// note: anything within the apps files folder will be deleted
		//       when the apps data is cleared; this is an easy way to
		//       manage the temporary file without interfering with the
		//       user's gallery.
		String sourcePath = getPhotoPath(index);
		if (sourcePath == "")
			return null;

		String fileExtension = sourcePath.substring(sourcePath.lastIndexOf("."));
		// A millisecond timestamp plus the source extension names each copy, so repeated shares of
		// the same photo produce separate files.
		String fileName = System.currentTimeMillis() + fileExtension;
		File tempFile = new File(getFilesDir(), fileName);
		try {
			int size;
			// Read the entire asset into a local byte buffer.
			InputStream is = getAssets().open(sourcePath);
			byte[] buffer = new byte[1024];
			FileOutputStream fos = new FileOutputStream(tempFile);
			// The copy stops when read returns 0 or -1. Any exception during the copy or the Uri
			// lookup makes the method return null.
			for (;;) {
				size = is.read(buffer, 0, 1024);
				if (size <= 0) break;
				fos.write(buffer, 0, size);
			}
			fos.close();
			is.close();

			// FileProviderWrapper.getUriForFile creates a Uri with the content://
			// scheme, so another activity/intent is able to read the resource.
			Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
					getPackageName() + ".provider",
					tempFile);

			// The FLAG_GRANT_READ_URI_PERMISSION adds read permissions to the
			// Uri reference.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		catch (Exception e) {
			// unable to cache image for some reason...
			intent = null;
		}

		return intent;
	}

	/**
	 * Builds the path Gallery66415/gallery_2/ plus the file name for a valid index. An
	 * out-of-range index or an empty array entry gives an empty string, which each caller checks
	 * before touching assets.
	 */
	private String getPhotoPath(int index) {
		String result = "";
		String[] fileNames = getResources().getStringArray(R.array.Gallery66415_photo_files);
		if ((index >= 0) && (index < fileNames.length)) {
			if (!"".equals(fileNames[index]))
				result = "Gallery66415/gallery" + "_" + 2 + "/" + fileNames[index];
		}
		return result;
	}

	public final void onPageScrollStateChanged(int position) {
	}

	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Both pages that can be visible during a swipe get the current flag without animation. On
		// the last page, position + 1 is past the end and refreshPageFragment drops it.
		refreshPageFragment(position, captionsVisible, false);
		refreshPageFragment(position + 1, captionsVisible, false);
	}

	public final void onPageSelected(int position) {
		viewPager.activeView = null;
		refreshPageFragment(position, captionsVisible, false);
	}

	/**
	 * Builds one PhotoViewerFragment per photo file. The weak references in pageFragments let the
	 * activity reach live fragments without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> pageFragments;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			this.pageFragments = new HashMap<>();
		}

		public final Fragment getItem(int position) {
			Resources res = getResources();

			PhotoViewerFragment fragment = null;
			if (res != null) {
				String[] assets = res.getStringArray(R.array.Gallery66415_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery66415_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery66415_photo_captions);
				if ((assets != null) && (titles != null) && (captions != null)) {
					// The file, title and caption arrays are indexed by the same position, so they
					// need matching lengths. Each new fragment starts with the activity's current
					// caption flag.
					fragment = PhotoViewerFragment.newInstance("Gallery66415" + "/" + "gallery" + "_" + 2 + "/" + assets[position], titles[position], captions[position], captionsVisible, captionStore);
				}
			}

			return fragment;
		}

		public final int getCount() {
			// The page count is the length of the photo file array, read from resources on every
			// call.
			return getResources().getStringArray(R.array.Gallery66415_photo_files).length;
		}

		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// Clear any reference we had to the outgoing fragment
			WeakReference<Fragment> weakRef = this.pageFragments.get(position);
			// Only the reference is cleared and the map entry stays, so later lookups get a
			// reference whose get() returns null.
			if (weakRef != null)
				weakRef.clear();

		}

		public final Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
				WeakReference<Fragment> weakRef = this.pageFragments.get(position);
				// Any earlier reference for this position is replaced by one to the fragment the
				// superclass returned, whether that fragment was reused or newly built.
				if (weakRef != null)
					weakRef.clear();
				this.pageFragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
		}
	}

	/**
	 * Receives ACTION_WALLPAPER_CHANGED. It shows the success toast only while wallpaperPending is
	 * set, then clears the flag, so wallpaper changes made elsewhere stay silent.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver
	{
		private WallpaperSetReceiver()
		{
		}

		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
