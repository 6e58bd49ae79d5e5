/*
 * Shows a swipeable gallery of photos that ship as app assets, one page per entry of a string
 * array resource, with captions that can be toggled, plus share and set-as-wallpaper actions. The
 * pager adapter builds a viewer fragment for each page and keeps weak references to them, so the
 * caption toggle can reach pages that already exist. Sharing copies the asset into the app's
 * private files directory and hands it out through a content provider URI. Setting a wallpaper
 * first checks the storage-write permission, then either copies the asset into public Pictures and
 * offers it to "set as" handlers through the media store, or streams the asset straight to
 * WallpaperManager. Caption visibility is shared state that every page follows and that is saved
 * and restored across recreation.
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welnerio.Short.Haircuts.ads.AdPlacement;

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

public class Gallery66418_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int lastPosition = -1;
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    /**
     * When true, onCreate opens the page named by the "index_position" extra instead of the first
     * page.
     */
    private boolean useIndexExtra = true;
    /**
     * Computed once per instance; when false, no wallpaper entries are offered in either menu, and
     * applyWallpaper and setImageAsWallpaper do nothing.
     */
    private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareAllowed = true;
    private boolean captionsAvailable = true;
    /**
     * Set to 2 before each wallpaper permission request; onRequestPermissionsResult handles only
     * that code itself.
     */
    private int permissionRequestCode;
    /**
     * Static, so every instance of this screen shares one helper; isParentReachable is its only
     * user here.
     */
    private static AndromoActivity.ParentNavigationHelper parentChecker = new AndromoActivity.ParentNavigationHelper();

    private final BroadcastReceiver receiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager write, so the receiver can tell changes made by
     * this screen from changes made elsewhere. It is cleared by the receiver or when the write
     * fails.
     */
    private boolean wallpaperPending = false;
    /**
     * This initializer can read captionsAvailable because that field is declared above it;
     * onCreate overwrites the value anyway.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Filled in onCreate before the adapter exists, and handed to each new page fragment.
     */
    private CaptionStore captionStore = null;

    // Confirms a wallpaper change that was started from this screen.
    final class WallpaperReceiver extends BroadcastReceiver {
        /**
         * Private, so only the enclosing activity creates the single instance held in the receiver
         * field.
         */
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The receiver hears every ACTION_WALLPAPER_CHANGED broadcast, so this flag limits the
            // toast to changes this screen started.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to the fragment last instantiated there. The references are weak,
         * so the map does not keep alive pages the state adapter has let go; a cleared entry
         * returns null from get().
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Reads the resource on every call, so the page count always equals the length of the
            // photo file array.
            return getResources().getStringArray(R.array.Gallery66418_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                // The three arrays are indexed in parallel, so a valid position must exist in the
                // titles and captions arrays as well.
                String[] photoFiles = resources.getStringArray(R.array.Gallery66418_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery66418_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery66418_photo_captions);
                if (photoFiles == null || titles == null || captions == null) {
                    return null;
                }
                // Uses the same asset folder prefix as getPhotoPath. The fragment gets the current
                // captionsVisible, so a page created after a toggle already matches it.
                return PhotoViewerFragment.newInstance("Gallery66418/gallery_5/" + photoFiles[position], titles[position],
                        captions[position], captionsVisible, captionStore);
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it still holds for this position, or calls
            // getItem to make one; updateFragment relies on this to reach a page.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                // Any older reference for the position is cleared and replaced, so the map always
                // points at the fragment returned last.
                WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<>(fragment));
            }
            return obj;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map with a cleared reference; the caption loop in
            // onOptionsItemSelected then reads null and skips it.
            WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }
    }

    private Uri copyPhotoToPictures(int position, boolean wallpaper) {
        String filepath = getPhotoPath(position);
        if (filepath != "") {
            Uri sourceUri = Uri.parse(filepath);
            if (sourceUri != null) {
                String filename = sourceUri.getLastPathSegment();
                // The extension keeps its dot: "cut.png" gives ".png".
                String extension = filename.substring(filename.lastIndexOf("."));
                String targetUri = null;
                File pictureDir;
                if (wallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    extension = ".jpg";
                }
                // From FROYO on the public Pictures directory comes from the platform; before that
                // the same path is built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Short Haircuts");
                } else {
                    pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Short Haircuts");
                }
                if (!pictureDir.exists()) {
                    pictureDir.mkdirs();
                }
                String dirPath = pictureDir.getAbsolutePath();
                if (dirPath != null) {
                    // uniqueFileUri only checks names and returns a string; nothing is created on
                    // disk until copyStream writes the file.
                    targetUri = uniqueFileUri(dirPath, filename, extension);
                }
                Uri fileUri = null;
                File targetFile = null;
                if (targetUri != null) {
                    fileUri = Uri.parse(targetUri);
                    if (fileUri != null) {
                        targetFile = new File(fileUri.getPath());
                    }
                }
                if (targetFile != null) {
                    try {
                        // The media scan is requested only after the copy finishes without error,
                        // so gallery apps index a complete file.
                        copyStream(getResources().getAssets().openFd(filepath), targetFile);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                fileUri);
                        sendBroadcast(intent);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        // The partial file is deleted so no broken image is left in Pictures.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // The URI is returned even if the copy failed. The partial file was removed, so
                // findOrInsertMediaUri then finds no file and inserts nothing.
                return fileUri;
            }
        }
        return null;
    }

    // Looks up the media store entry for the file, or inserts one if the file exists.
    private static Uri findOrInsertMediaUri(Context context, File file) {
        // The media store is searched by absolute path through the _data column.
        String filepath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, "_data=? ", new String[]{filepath}, null);
        Uri uri;
        if (cursor == null || !cursor.moveToFirst()) {
            uri = null;
        } else {
            // The row id is appended to the images collection URI; an id of 42 gives that
            // collection URI followed by /42.
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (uri != null) {
            return uri;
        }
        // A row is inserted only for a file that is on disk, with just its path set; the insert
        // result is returned as is.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filepath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Reaching this line means no row was found and the file is absent, so the result is null.
        return uri;
    }

    // Builds a file:// URI in dir for a name that is not taken yet, appending a counter when needed.
    private static String uniqueFileUri(String dir, String name, String extension) {
        // The counter starts at 1 and is glued to the name with no separator: if image.jpg and
        // image1.jpg exist, the loop tries image1.jpg and then returns the URI for image2.jpg.
        String fileName = name + extension;
        int suffix = 0;
        File file = new File(dir, fileName);
        while (file.exists()) {
            suffix++;
            fileName = name + suffix + extension;
            file = new File(dir, fileName);
        }
        return "file://" + dir + File.separator + fileName;
    }

    /**
     * Wallpaper entry point for both menus. With the permission held it applies the wallpaper at
     * once; otherwise it asks for it, and onRequestPermissionsResult continues once the user
     * answers.
     */
    private void setWallpaperWithPermission() {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionRequestCode = 2;
        // When the permission is already held, the wallpaper is applied at once.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // True when the platform wants an explanation first, typically after an earlier
            // denial; the request then waits for the user to confirm the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                String rationale = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The listener is attached to two buttons, and only the positive one asks
                        // for the permission.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The field holds 2, the same code as the direct request below, so
                            // both paths end in the same case of onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(Gallery66418_Content.this, new String[]{permission},
                                    Gallery66418_Content.this.permissionRequestCode);
                        }
                    }
                };
                showPermissionRationale(rationale, listener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 2);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // One listener serves both buttons; Cancel just dismisses the dialog because the listener
        // ignores everything but the positive button.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo at position. The asset is copied into the app's
     * private files directory under a name made of the current time in milliseconds plus the
     * asset's extension, then exposed through a content URI. It returns null when sharing is off,
     * the position has no photo, or any step throws.
     */
    private Intent createShareIntent(int position) {
        if (!shareAllowed) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String filepathAsset = getPhotoPath(position);
        if (filepathAsset == "") {
            return null;
        }
        String extension = filepathAsset.substring(filepathAsset.lastIndexOf("."));
        String fileName = System.currentTimeMillis() + extension;
        File targetFile = new File(getFilesDir(), fileName);
        try {
            InputStream inputStream = getAssets().open(filepathAsset);
            byte[] buffer = new byte[1024];
            FileOutputStream out = new FileOutputStream(targetFile);
            while (true) {
                // Copies in 1024-byte chunks; a read result of zero or less ends the loop, and -1
                // is the usual end-of-stream value.
                int len = inputStream.read(buffer, 0, 1024);
                if (len <= 0) {
                    out.close();
                    inputStream.close();
                    // The authority is the package name plus ".provider". The read-grant flag lets
                    // the receiving app open the content URI without other storage access.
                    Uri aURI = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", targetFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, aURI);
                    return intent;
                }
                out.write(buffer, 0, len);
            }
        } catch (Exception e2) {
            // Any failure, the provider lookup included, yields null, so callers simply show
            // nothing.
            return null;
        }
    }

    /**
     * Wraps the share intent in a chooser titled from resources; null from createShareIntent is
     * passed on as null.
     */
    private Intent createShareChooser(int currentItem) {
        Intent shareIntent;
        if (!shareAllowed) {
            return null;
        }
        shareIntent = createShareIntent(currentItem);
        if (shareIntent == null) {
            return null;
        }
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
    }

    /**
     * Returns the asset-relative path of the photo, or the empty string when position is out of
     * range or the array entry is empty; callers treat the empty string as no photo.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery66418_photo_files);
        if (position < 0 || position >= photoFiles.length || "".equals(photoFiles[position])) {
            return "";
        }
        return "Gallery66418/gallery_5/" + photoFiles[position];
    }

    @Override
    public final void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
        // During a scroll both page i and the page to its right can be on screen, so both are
        // synced with captionsVisible without animation.
        updateFragment(i, captionsVisible, false);
        updateFragment(i + 1, captionsVisible, false);
    }

    private void updateFragment(int i, boolean showCaption, boolean animate) {
        // Positions outside the adapter are ignored, which covers i + 1 past the last page during
        // a scroll.
        if (i >= 0 && i < adapter.getCount()) {
            PhotoViewerFragment currentFragment = (PhotoViewerFragment) adapter.instantiateItem(pager, i);
            if (currentFragment != null) {
                currentFragment.setCaptionsVisible(showCaption, animate);
            }
        }
    }

    @Override
    public final void onPageSelected(int i) {
        // Clears the pager's activeView before the newly selected page is synced.
        pager.activeView = null;
        updateFragment(i, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    /**
     * From GINGERBREAD on, or where WallpaperSupport.supportsAttachData() is true, the work goes
     * to setImageAsWallpaper. Otherwise the asset stream is written straight to WallpaperManager.
     */
    private void applyWallpaper(int position) {
        if (wallpaperAllowed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsAttachData()) {
                setImageAsWallpaper(position);
                return;
            }
            String filepath = getPhotoPath(position);
            if (filepath != "") {
                try {
                    // Set before setStream so that the wallpaper-changed broadcast this write
                    // causes is recognised by the receiver.
                    wallpaperPending = true;
                    InputStream input = getResources().getAssets().open(filepath);
                    try {
                        WallpaperManager.getInstance(this).setStream(input);
                    } finally {
                        // Closed in finally, so the asset stream is released even when setStream
                        // throws.
                        input.close();
                    }
                } catch (IOException e2) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the photo to public Pictures, finds or creates its media store URI, and offers it
     * through an ACTION_ATTACH_DATA chooser. When no activity takes the chooser, it opens the
     * system wallpaper picker if one exists, or else writes the asset to WallpaperManager
     * directly.
     */
    private void setImageAsWallpaper(int position) {
        if (wallpaperAllowed) {
            String filepath = getPhotoPath(position);
            if (filepath != "") {
                // wallpaperAllowed is true on this path, so the copy is named with the "wallpaper"
                // base name.
                Uri fileUri = copyPhotoToPictures(position, wallpaperAllowed);
                Uri uri = findOrInsertMediaUri(this, new File(fileUri.getPath()));
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    // The MIME type is set on the intent and also passed again as a plain
                    // "mimeType" extra.
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let whichever app is picked read and write the media store
                    // entry.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e2) {
                        // The fallback order is the wallpaper picker first, then the direct write
                        // below.
                        if (WallpaperSupport.hasWallpaperPicker()) {
                            WallpaperSupport.openWallpaperPicker(this);
                            return;
                        }
                        // No app takes the image, so set the wallpaper directly.
                        try {
                            if (filepath != "") {
                                wallpaperPending = true;
                                InputStream input = getResources().getAssets().open(filepath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(input);
                                } finally {
                                    input.close();
                                }
                            }
                        } catch (IOException e3) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e4) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the whole asset into target through 8192-byte buffered streams until read returns -1.
     * Both streams are closed in finally. Errors from reading, writing or closing are printed and
     * rethrown, so callers get the IOException.
     */
    private static void copyStream(AssetFileDescriptor asset, File target) throws IOException {
        InputStream bis = null;
        OutputStream bos = null;
        try {
            byte[] data = new byte[8192];
            bis = new BufferedInputStream(asset.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(target));
            while (true) {
                int n = bis.read(data);
                if (n == -1) {
                    break;
                }
                bos.write(data, 0, n);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            throw e2;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    // Closing the buffered output flushes its last bytes, so the file is complete
                    // only after this call.
                    bos.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                throw e3;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handles the toolbar items; each handled item returns true, and anything else goes to the
        // superclass.
        switch (menuItem.getItemId()) {
            case R.id.captions:
                int currentPosition;
                // The flag flips first, so the current page animates to the new state and pages
                // created later receive it from getItem.
                captionsVisible = !captionsVisible;
                currentPosition = pager.getCurrentItem();
                updateFragment(currentPosition, captionsVisible, true);
                // Visits every position, but only fragments still held by a live weak reference
                // are changed.
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment cached = null;
                    WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        cached = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != currentPosition && fragment != null) {
                        // The current page was already updated with an animation. Other pages
                        // that are still reachable switch without one, and pages whose
                        // reference was cleared are skipped.
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                // Shares the page on screen; a null chooser, for example when the copy failed, is
                // silently ignored.
                Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery66418_activity_title);
        // Caption state comes back from the "CaptionState" key, defaulting to true; a fresh start
        // uses captionsAvailable. It is set before the adapter exists, because fragments read it
        // when created.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsAvailable;
        }
        // Obtained before the adapter is created, so getItem can pass it to every page.
        this.captionStore = CaptionStore.getInstance(this);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(this.receiver, wallpaperFilter);
        this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16 dp margin becomes 32 px at density 2.0, truncated to an int.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        // The activity itself gets scroll and selection events, which keep caption state in sync
        // across pages.
        this.pager.setOnPageChangeListener(this);
        if (this.useIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                // -1 means no index was given; any other value, such as 3 for the fourth photo,
                // selects that page without a scroll animation.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        // The same banner load runs again from onDelayedAdLoad.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem share;
        // Items that are turned off are removed after inflation. The share item is added in code,
        // not from the menu resource, and shown as an always-visible action with an icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareAllowed && (share = menu.add(0, R.id.share, 0, R.string.options_menu_share)) != null) {
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            share.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the banner load from onCreate into the same layout.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps the two unpinned detail styles to their pinned counterparts; any other style id is
        // returned unchanged.
        int baseId = super.getDetailOverridesResId();
        if (baseId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (baseId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return baseId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery66418_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        // Checks parent reachability through the shared static helper, passing the "material"
        // string.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Supplies the parent class names from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            // Context menu items are told apart by group id, as added in onCreateContextMenu: 1
            // sets the wallpaper and 3 shares. Group 2 is consumed without any action.
            switch (item.getGroupId()) {
                case 1:
                    if (!this.wallpaperAllowed) {
                        return true;
                    }
                    setWallpaperWithPermission();
                    return true;
                case 2:
                    return true;
                case 3:
                    if (!this.shareAllowed) {
                        return true;
                    }
                    // Shares the page on screen; a null result means there is nothing to share,
                    // and the item still counts as handled.
                    intent = createShareChooser(currentItem);
                    if (intent == null) {
                        return true;
                    }
                    startActivity(intent);
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperAllowed) {
            // Both items use id 0, so only the group id identifies them.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the wallpaper request. On a grant the wallpaper is applied for whatever page
        // is current when the answer arrives; on a denial nothing happens.
        switch (requestCode) {
            case 2:
                // An empty result array is treated like a denial; this is the case when the
                // request was interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Written under the same key that onCreate and onRestoreInstanceState read.
            savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key and default as onCreate, so the value set there is only
            // confirmed.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so it is not left attached after the
        // activity is destroyed.
        unregisterReceiver(this.receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
