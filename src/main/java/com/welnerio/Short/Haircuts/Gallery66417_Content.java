/*
 * Shows a swipeable full-screen gallery of photos bundled as assets under GALLERY_ROOT. Each page
 * is a PhotoViewerFragment built from one entry of the photo file array, with its title and
 * caption taken from parallel arrays. From the options or context menu, the current photo can be
 * shared or set as wallpaper. Sharing copies the photo into app-private storage and exposes it
 * through a file provider. Setting a wallpaper first checks storage permission, then either
 * streams the asset to WallpaperManager or saves it to public Pictures storage, registers it with
 * MediaStore and offers an ATTACH_DATA chooser. The caption toggle lives in captionsVisible, is
 * saved across recreation and is pushed to live fragments.
 */
package com.welnerio.Short.Haircuts;

import android.Manifest;
import android.app.WallpaperManager;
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
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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

/**
 * Acts as its own page-change listener, so the current caption state is reapplied to pages as they
 * scroll into view.
 */
public class Gallery66417_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	int selectedIndex = -1;
	/**
	 * When true, onCreate jumps to the page given by the "index_position" extra; a missing extra
	 * or -1 leaves the pager on its first page.
	 */
	private boolean applyIntentIndex = true;
	/**
	 * Fixed when the activity is constructed; when false, the wallpaper menu item and context
	 * entry are left out and both wallpaper paths return without acting.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	/**
	 * Set to 2 before each request, and onRequestPermissionsResult matches only the literal code
	 * 2.
	 */
	private int storagePermissionRequestCode;



	/**
	 * Copies the asset at position into the public Pictures/Short Haircuts folder under a name
	 * that is not yet taken, then asks the media scanner to index it. For a wallpaper the base
	 * name becomes "wallpaper" and the extension is kept. The returned file URI is null only when
	 * there is no asset path; it is returned even if the copy throws, once the partial file is
	 * removed.
	 */
	private Uri saveImageFile(int position, boolean forWallpaper) {
		// An empty path means the position is out of range or its array entry is blank; in that
		// case nothing is written.
		String path = getPhotoAssetPath(position);
		Uri outputUri = null;
		if (path != "") {
			Uri uri = Uri.parse(path);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The extension keeps its dot, so "cut.jpg" yields ".jpg".
				String fileExtension = fileName.substring(fileName.lastIndexOf("."));
				// For a wallpaper only the base name is replaced, so "cut.png" is saved as
				// "wallpaper.png", or as "wallpaper1.png" if that name already exists.
				if (forWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						fileExtension = ".jpg";
					}
				}
				// Older platforms lack getExternalStoragePublicDirectory, so the same Pictures
				// subfolder is built by hand from the storage root.
				File directory = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Short Haircuts");
				} else {
					directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Short Haircuts");
				}
				if (!directory.exists()) {
					// If the folder cannot be created, opening the output file below throws an
					// IOException and the catch path runs.
					directory.mkdirs();
				}
				String filePath = directory.getAbsolutePath();
				if (filePath != null) {
					filePath = uniqueFileName(filePath, fileName, fileExtension);
				}
				Uri fileUri = null;
				if (filePath != null) {
					fileUri = Uri.parse(filePath);
				}
				File file = null;
				if (fileUri != null) {
					file = new File(fileUri.getPath());
				}
				if (file != null) {
					try {
						// openFd needs the asset to be stored uncompressed in the package;
						// otherwise it throws and the partial-file cleanup below runs.
						copyAssetToFile(getResources().getAssets().openFd(path), file);
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed so it is not offered as the wallpaper.
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				outputUri = fileUri;
			}
		}
		return outputUri;
	}


	/**
	 * Streams the descriptor's bytes into output in 8 KB chunks; any IOException is logged and
	 * rethrown so saveImageFile can delete the partial file. Both streams are closed in finally,
	 * the input first.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File output) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[8192];
			int count;
			is = new BufferedInputStream(afd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(output));
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a pager position to an asset path by prefixing GALLERY_ROOT to the matching photo file
	 * entry, so entry "a.jpg" gives "Gallery66417/gallery_4/a.jpg". Out-of-range positions and
	 * blank entries give the empty string, which callers treat as no photo.
	 */
	private String getPhotoAssetPath(int position) {
		String path = "";
		Resources resources = getResources();
		String[] files = resources.getStringArray(R.array.Gallery66417_photo_files);
		if (position >= 0 && position < files.length) {
			if (!"".equals(files[position])) {
				path = GALLERY_ROOT + files[position];
			}
		}
		return path;
	}


	private static Uri getMediaStoreUri(Context c, File imageFile) {
		// If the image file is present in MediaStore, retrieve
		// the image URI from there; otherwise if it exists on
		// the filesystem, add it to MediaStore and get the URI
		Uri imageFileUri = null;
		String absoluteFilePath = imageFile.getAbsolutePath();
		// Matches rows on the DATA column, which holds the absolute path, so a file saved again
		// under the same path reuses its existing row.
		Cursor cursor = c.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID }, Media.DATA + "=? ",
				new String[] { absoluteFilePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			imageFileUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI,
					String.valueOf(id));
		} else {
			if (imageFile.exists()) {
				ContentValues cv = new ContentValues();
				cv.put(Media.DATA, absoluteFilePath);
				// Only the path is inserted; if the file does not exist, no row is made and null
				// is returned, and startSetAsWallpaperIntent then starts nothing.
				imageFileUri = c.getContentResolver().insert(
						Media.EXTERNAL_CONTENT_URI, cv);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return imageFileUri;
	}



	private static String uniqueFileName(String directory, String fileName,
			String fileExtension) {
		String result = null;
		String newFileName = fileName + fileExtension;
		File newFile = new File(directory, newFileName);
		int index = 0;
		while (newFile.exists()) {
			index++;
			newFileName = fileName + index + fileExtension;
			newFile = new File(directory, newFileName);
		}
		result = "file://" + directory + File.separator + newFileName;
		return result;
	}





	/**
	 * If write-storage permission is held, sets the current page as wallpaper at once. Otherwise
	 * it requests the permission, first showing a rationale dialog when the platform suggests one,
	 * and the wallpaper is then set in onRequestPermissionsResult.
	 */
	private void checkPermissionThenSetWallpaper() {
		storagePermissionRequestCode = 2;
		int storagePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both dialog buttons share this listener, so only the positive button
						// leads to the request and cancel just dismisses.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery66417_Content.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode);
						}
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		} else {
			setWallpaperAt(viewPager.getCurrentItem());
		}
	}

	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// An empty grantResults means the request was interrupted; both denial and
				// interruption drop the wallpaper action without a message.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaperAt(viewPager.getCurrentItem());
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	/**
	 * Raised just before a direct WallpaperManager write and cleared when that write fails or when
	 * the change broadcast arrives, which ties the success toast to this activity's own writes.
	 */
	private boolean wallpaperPending = false;
	private void setWallpaperAt(int pos) {
		if (wallpaperEnabled) {
			// Before Gingerbread, when no attach-data handler is supported, the asset stream is
			// written straight to the wallpaper; every other case goes through the ATTACH_DATA
			// chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsAttachData()) {
				String path = getPhotoAssetPath(pos);
				if (path != "") {
					try {
						// The flag is raised before the write so that the change broadcast the
						// write triggers finds it set.
						wallpaperPending = true;
						InputStream source = getResources().getAssets().open(path);
						try {
							WallpaperManager.getInstance(this).setStream(source);
						} finally {
							source.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				startSetAsWallpaperIntent(pos);
			}
		}
	}

	/**
	 * Saves the asset to public storage under a wallpaper name, resolves a content URI for it
	 * through MediaStore and starts an ATTACH_DATA chooser so the user picks a set-as handler. If
	 * no activity can take the chooser, it falls back to the system wallpaper picker when one
	 * exists, and otherwise to a direct WallpaperManager write.
	 */
	private void startSetAsWallpaperIntent(int index) {
		if (wallpaperEnabled) {
			String path = getPhotoAssetPath(index);
			if (path != "") {
				// wallpaperEnabled is always true here because of the guard above, so the saved
				// file gets the "wallpaper" base name.
				Uri localUri = saveImageFile(index, wallpaperEnabled);
				Uri contentUri = getMediaStoreUri(this, new File(localUri.getPath()));
				if (contentUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(contentUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The grants let whichever app the user picks open the MediaStore content URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(chooserIntent);
					} catch (android.content.ActivityNotFoundException e) {
						if (WallpaperSupport.hasWallpaperPicker()) {
							WallpaperSupport.openWallpaperPicker(this);
						} else {
							try {
								if (path != "") {
									try {
										wallpaperPending = true;
										InputStream source = getResources().getAssets().open(path);
										try {
											WallpaperManager.getInstance(this).setStream(source);
										} finally {
											source.close();
										}
									} catch (IOException e2) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
							}
						}
					}
				}
			}
		}
	}


	/**
	 * An inner class so it can read and clear the activity's wallpaperPending flag; broadcasts
	 * that arrive while the flag is clear are ignored.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		private WallpaperChangeReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}


	/**
	 * Copies the asset into the app's files directory under a timestamp name such as
	 * "<millis>.jpg", then wraps it in an ACTION_SEND intent carrying a "<package>.provider" URI
	 * with a read grant. Returns null when sharing is off, the path is empty or any step throws.
	 */
	private Intent createShareIntent(int index) {
		Intent result = null;
		if (shareEnabled) {
			result = new Intent(Intent.ACTION_SEND);
			result.setType("image/*");
			String path = getPhotoAssetPath(index);
			if (path != "") {
				String extension = path.substring(path.lastIndexOf("."));
				String fileName = String.valueOf(System.currentTimeMillis()) + extension;
				File imageFile = new File(getFilesDir(), fileName);
				try {
					InputStream in = getAssets().open(path);
					byte[] buff = new byte[1024];
					int read = 0;
					FileOutputStream fout = new FileOutputStream(imageFile);
					while((read = in.read(buff, 0, buff.length)) > 0) {
						fout.write(buff, 0, read);
					}
					fout.close();
					in.close();
					// A failure here, like any failure during the copy, lands in the catch below
					// and yields no intent.
					Uri photoUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imageFile);
					result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					result.putExtra(Intent.EXTRA_STREAM, photoUri);
				} catch (Exception e) {
					result = null;
				}
			} else {
				result = null;
			}
		}
		return result;
	}

	private Intent createShareChooser(int index) {
		Intent result = null;
		if (shareEnabled) {
			Intent intent = createShareIntent(index);
			if (intent != null) {
				result = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}


	/**
	 * instantiateItem returns the fragment already held for the index or creates one, so this is
	 * how the activity reaches a page's fragment. Indexes outside 0..count-1, such as pos + 1 on
	 * the last page, are ignored.
	 */
	private void updateFragmentAt(int itemIndex, boolean captionsVisible, boolean animate) {
		if (itemIndex >= 0 && itemIndex < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, itemIndex);
			if (fragment != null) {
				fragment.setCaptionsVisible(captionsVisible, animate);
			}
		}
	}

	@Override
	public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
		// Both the current page and the page sliding in get the current caption state without
		// animation, so a page revealed mid-swipe already matches.
		updateFragmentAt(pos, captionsVisible, false);
		updateFragmentAt(pos + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int pos) {
		viewPager.activeView = null;
		updateFragmentAt(pos, captionsVisible, false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Dispatches on group id, matching the groups added in onCreateContextMenu: 1 sets the
	 * wallpaper and 3 shares. Group 2 is consumed with no action, and any other group goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int pos = viewPager.getCurrentItem();
		if (pos != -1) {
			switch (item.getGroupId()) {
				case 1: {
					if (wallpaperEnabled) {
						checkPermissionThenSetWallpaper();
					}
					break;
				}
				case 2: {
					break;
				}
				case 3: {
					if (shareEnabled) {
						Intent intent = createShareChooser(pos);
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Created with the activity, so the instance registered in onCreate is the same one
	 * unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

	/**
	 * Builds one page per photo file entry. Because a state adapter may destroy off-screen
	 * fragments, fragmentRefs keeps a weak reference per position so the caption toggle can reach
	 * the fragments that are still alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return getResources().getStringArray(R.array.Gallery66417_photo_files).length;
		}

		/**
		 * The weak values let fragments be collected after destroyItem; a cleared or missing entry
		 * means there is no live fragment at that position.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		@Override
		public Fragment getItem(int index) {
			Fragment result = null;
			Resources resources = getResources();
			if (resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Gallery66417_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery66417_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery66417_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// Titles and captions are indexed in step with the photo files, so both arrays
					// need at least as many entries as there are files.
					result = PhotoViewerFragment.newInstance(GALLERY_ROOT + photoFiles[index], photoTitles[index], photoCaptions[index], captionsVisible, captionHelper);
				}
			}
			return result;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container,position, object);
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null) {
				fragmentRef.clear();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may hand back a restored fragment without calling getItem, so the
			// weak reference is refreshed on every call.
			Object result = super.instantiateItem(container, position);
			if (result != null) {
				PhotoViewerFragment photoFragment = (PhotoViewerFragment)result;
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null) {
					fragmentRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<>(photoFragment));
			}
			return result;
		}
	}

	/**
	 * Assigned in onCreate before the adapter is built, because getItem passes it to each new
	 * fragment.
	 */
	private CaptionStore captionHelper = null;
	private static AndromoActivity.ParentNavigationHelper parentChecker = new AndromoActivity.ParentNavigationHelper();
	/**
	 * Starts from captionsEnabled; onCreate and onRestoreInstanceState replace it with the saved
	 * value, which defaults to true.
	 */
	private boolean captionsVisible = captionsEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery66417_activity_title);
		// A saved state wins over the default, so a caption toggle survives recreation such as
		// rotation.
		captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean(CAPTION_STATE_KEY, true) : captionsEnabled;
		captionHelper = CaptionStore.getInstance(this);
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, wallpaperFilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; at density 2.0 this gives 32 px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		if (applyIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int intentIndex = -1;
			if (extras != null) {
				intentIndex = extras.getInt("index_position", -1);
			}
			// Only a present extra other than -1 moves the pager, and the move is made without
			// animation.
			if (intentIndex != -1) {
				viewPager.setCurrentItem(intentIndex, false);
			}
		}

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, contentAdLayout, com.welnerio.Short.Haircuts.ads.AdPlacement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, contentAdLayout, com.welnerio.Short.Haircuts.ads.AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Bundle key shared by onCreate, onSaveInstanceState and onRestoreInstanceState.
	 */
	private static final String CAPTION_STATE_KEY = "CaptionState";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// The share item is added in code rather than from the menu resource, and it shows in
			// the toolbar when there is room.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper: {
				checkPermissionThenSetWallpaper();
				break;
			}
			case R.id.captions: {
				// Only the current page animates; other pages still held in fragmentRefs switch at
				// once, and pages created later read captionsVisible in getItem.
				captionsVisible = !captionsVisible;
				final int current = viewPager.getCurrentItem();
				updateFragmentAt(current, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
					PhotoViewerFragment fragment = fragmentRef != null ? (PhotoViewerFragment)fragmentRef.get() : null;
					if (i != current && fragment != null) {
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				break;
			}
			case R.id.share: {
				Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				break;
			}
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Group ids 1 and 3 are what onContextItemSelected switches on, while every item id is 0.
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}


	/**
	 * Asset folder prefix joined to each photo file entry, used by both getPhotoAssetPath and
	 * getItem.
	 */
	protected static final String GALLERY_ROOT = "Gallery66417/gallery_4/";

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery66417_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean(CAPTION_STATE_KEY, captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key as onCreate, with true as the default.
			captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Maps each unpinned detail style to its pinned counterpart, so UnpinnedNoImage becomes
	 * PinnedNoImage; any other style is returned unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int overridesResId = super.getDetailOverridesResId();
		if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
			overridesResId = R.style.DetailOverrides_PinnedNoImage;
		}
		return overridesResId;
	}


	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Reachable only when parentChecker matches the "material" navigation style.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}
}
