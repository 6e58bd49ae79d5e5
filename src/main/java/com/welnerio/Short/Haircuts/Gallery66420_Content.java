/*
 * Shows the gallery's photos in a swipeable pager, one PhotoViewerFragment per entry of the
 * photo-file resource array, with each image read from the app's assets. The options and context
 * menus toggle captions on every live page, share the current photo, or set it as the wallpaper
 * once storage permission is granted. Sharing copies the asset into private storage and sends it
 * through a FileProvider content Uri. Setting a wallpaper copies the asset to a public Pictures
 * folder, looks it up in or adds it to MediaStore and offers a "set as" chooser, with
 * WallpaperManager as a fallback. A receiver registered in onCreate and unregistered in onDestroy
 * confirms the change while wallpaperPending is set, and the caption state is kept across
 * recreation under "CaptionState".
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
 * The activity is its own page-change listener; onCreate hands it to the pager.
 */
public class Gallery66420_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper serves every instance of this activity.
     */
    private static AndromoActivity.ParentNavigationHelper parentNavHelper = new AndromoActivity.ParentNavigationHelper();
    /**
     * Both adapter and pager are assigned in onCreate, and most handlers below dereference them,
     * so they must not run earlier.
     */
    Gallery66420_Content.PhotoPagerAdapter photoPagerAdapter;
    PhotoViewPager pager;
    int selectedPosition = -1;
    /**
     * When true, onCreate opens the page given by the "index_position" extra.
     */
    private boolean restoreFromIntent = true;
    /**
     * Set to 2 before any request; onRequestPermissionsResult matches the same value.
     */
    private int storagePermissionCode;
    /**
     * Computed once per instance; it gates the wallpaper menu items and both wallpaper paths.
     */
    private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareAllowed = true;
    /**
     * Listens for ACTION_WALLPAPER_CHANGED between onCreate and onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery66420_Content.WallpaperSetReceiver();
    /**
     * Set to true just before setStream and cleared on failure or after the success toast, so only
     * changes made here are confirmed.
     */
    private boolean wallpaperPending = false;
    /**
     * Also decides whether the captions menu item is kept; captionsVisible starts from it.
     */
    private boolean captionsDefault = true;
    private boolean captionsVisible;
    /**
     * Assigned in onCreate and passed to every fragment that getItem creates.
     */
    private CaptionStore captionHelper = null;

    public Gallery66420_Content() {
        this.captionsVisible = this.captionsDefault;
    }

    private Uri exportPhotoFile(int position, boolean asWallpaper) {
        String photoPath = getPhotoPath(position);
        File targetFile = null;
        if (photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String fileName = photoUri.getLastPathSegment();
                // The extension keeps its dot: last segment "cut.jpg" gives ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (asWallpaper) {
                    if ((fileName != null) && (!"".equals(fileName))) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if ((fileName == null) || ("".equals(fileName))) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File directory;
                // From FROYO on, the platform gives the public Pictures directory; older builds
                // build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Short Haircuts");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Short Haircuts");
                }
                // The folder is created on the first export.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String targetPath = directory.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = buildUniqueFileUri(targetPath, fileName, extension);
                }
                Uri targetUri;
                if (targetPath != null) {
                    targetUri = Uri.parse(targetPath);
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                } else {
                    targetUri = null;
                }
                if (targetFile != null) {
                    try {
                        // openFd works only on assets stored uncompressed; a compressed asset
                        // makes it throw, which takes the catch branch.
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(descriptor, targetFile);
                        // The scan request makes the new file visible to gallery and wallpaper
                        // apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed so it is not offered as the wallpaper.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return targetUri;
            }
        }
        return null;
    }

    /**
     * Returns the MediaStore content Uri for a file on external storage: it looks up the image row
     * whose _data equals the file's absolute path and appends that row's id. When no row matches
     * and the file exists, it inserts a row with only DATA set and returns the insert's Uri.
     * Otherwise it returns null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, "_data=? ", new String[]{path}, null);
        // The cursor is closed on both the found and the not-found path.
        if ((cursor != null) && (cursor.moveToFirst())) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    // Appends a counter to the base name until no file with that name exists in the directory.
    private static String buildUniqueFileUri(String directory, String baseName, String extension) {
        String name = baseName + extension;
        File file = new File(directory, name);
        // The unnumbered name is tried first: if "wallpaper.jpg" and "wallpaper1.jpg" both exist,
        // the counter stops at 2 and the result ends in "wallpaper2.jpg".
        int counter = 0;

        while (file.exists()) {
            counter++;
            name = baseName + counter + extension;
            file = new File(directory, name);
        }

        name = "file://" + directory + File.separator + name;

        return name;
    }

    /**
     * Sets the current page as wallpaper at once if WRITE_EXTERNAL_STORAGE is already granted;
     * otherwise it asks for it, first through a rationale dialog when the system asks for one. The
     * outcome of the request arrives in onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        this.storagePermissionCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener, so only the OK button leads to
                        // a request; Cancel just closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery66420_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    Gallery66420_Content.this.storagePermissionCode);
                        }
                    }
                });
                return;
            }
            // This literal 2 must stay equal to storagePermissionCode and to the check in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        else {
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Applies a caption state to the fragment at position. Positions outside the adapter are
     * ignored, such as position + 1 past the last page while scrolling.
     */
    private void updateFragment(int position, boolean showCaption, boolean animate) {
        if ((position >= 0) && (position < this.photoPagerAdapter.getCount())) {
            // instantiateItem hands back the fragment already attached for this position, or
            // builds one through getItem.
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.photoPagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaption, animate);
            }
        }
    }

    /**
     * Streams the asset's bytes into target in 8 KB chunks. I/O errors are logged and then
     * rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File target)
            throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(target));
            // The loop ends when read returns -1 at the end of the asset.
            for (; ; ) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output also flushes its last partial buffer to the file.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the which argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo at position: it copies the asset into the app's
     * private files directory and exposes it through a FileProvider content Uri. It returns null
     * when sharing is off, the position has no photo, or any step throws.
     */
    private Intent createShareIntent(int position) {
        if (this.shareAllowed) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

            String photoPath = getPhotoPath(position);
            String extension;
            String fileName;

            if (photoPath != "") {
                extension = photoPath.substring(photoPath.lastIndexOf("."));
                // The copy gets a name from the current time in milliseconds: 12345 ms and ".png"
                // give "12345.png".
                fileName = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), fileName);
                try {
                    InputStream input = getAssets().open(photoPath);
                    byte[] buffer = new byte[1024];
                    FileOutputStream output = new FileOutputStream(file);
                    while (true) {
                        int read = input.read(buffer, 0, 1024);
                        // The copy stops at the end of the stream, when read returns -1, or when
                        // it returns 0.
                        if (read <= 0) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    output.close();

                    input.close();
                    // The provider authority is the package name plus ".provider".
                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    // The read grant lets the receiving app open the content Uri.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when sharing is off or no share intent could be built; both callers check for
     * null before startActivity.
     */
    private Intent createShareChooser(int position) {
        Intent chooser = null;
        if (this.shareAllowed) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
            return chooser;
        }
        return null;
    }

    /**
     * Maps a pager position to its asset path under the gallery folder. It returns an empty string
     * for a position outside the array or a blank entry, and the callers check for that before
     * opening the asset.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery66420_photo_files);

        String path = "";

        if ((position >= 0) && (position < photoFiles.length) && (!"".equals(photoFiles[position]))) {
            path = "Gallery66420/gallery_7/" + photoFiles[position];
        }
        return path;
    }

    /**
     * Sets the photo at position as wallpaper. From GINGERBREAD on, or when WallpaperSupport
     * reports attach-data support, it hands over to setAsImage's chooser. Otherwise it streams the
     * asset straight into WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (this.wallpaperAllowed) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperSupport.supportsAttachData())) {
                setAsImage(position);
                return;
            }
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    // The flag is raised before setStream so that the WALLPAPER_CHANGED broadcast
                    // this causes is confirmed with a toast.
                    this.wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        stream.close();
                    }
                    return;
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                    return;
                }
            }
        }
    }

    /**
     * Exports the photo, resolves a MediaStore Uri for the copy and opens a "set as" chooser for
     * ACTION_ATTACH_DATA. If no activity can handle it, it opens the wallpaper picker when there
     * is one, or else sets the wallpaper directly from the asset. Nothing happens when no
     * MediaStore Uri is found.
     */
    private void setAsImage(int position) {
        if (this.wallpaperAllowed) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // wallpaperAllowed is already true here, so the copy is always named "wallpaper"
                // with a counter as needed.
                Uri exportedUri = exportPhotoFile(position, this.wallpaperAllowed);

                Uri mediaUri = findOrInsertMediaUri(this, new File(exportedUri.getPath()));
                if (mediaUri != null) {
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(mediaUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    // The grants let the chosen app read the content Uri.
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooser);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // The first fallback is the system wallpaper picker, when one is
                        // available.
                        if (WallpaperSupport.hasWallpaperPicker()) {
                            WallpaperSupport.openWallpaperPicker(this);
                            return;
                        }
                        try {
                            if (photoPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    InputStream stream = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                    return;
                                } catch (IOException ioException) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            return;
                        } catch (NullPointerException nullPointerException) {
                            return;
                        }
                    }
                }

            }

        }
    }

    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * During a swipe both position and position + 1 are on screen, so both get the current caption
     * state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        updateFragment(position, this.captionsVisible, false);
        updateFragment(position + 1, this.captionsVisible, false);

    }

    /**
     * The newly selected page gets the current caption state again.
     */
    public final void onPageSelected(int position) {
              this.pager.activeView = null;
              updateFragment(position, this.captionsVisible, false);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery66420_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned versions; any other style id is returned
     * unchanged.
     */
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Delegates to the shared static helper with the "material" argument.
     */
    protected boolean isParentReachable() {
        return parentNavHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match onCreateContextMenu: 1 sets the wallpaper and 3 shares. Group 2 is consumed
     * and does nothing. Other groups, or a current item of -1, go to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
         int currentItem = this.pager.getCurrentItem();
         if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperAllowed) {
                        setWallpaperWithPermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareAllowed) {
                        Intent chooser = createShareChooser(currentItem);
                        if (chooser != null) {
                            startActivity(chooser);
                        }

                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
         }
         return super.onContextItemSelected(item);
    }

    /**
     * The order matters here. captionsVisible and captionHelper must be set before the adapter
     * exists, because getItem passes both to each new fragment. The receiver registered here is
     * removed in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery66420_activity_title);
        boolean showCaptions = this.captionsDefault;
        if (savedInstanceState != null) {
            // Falls back to true when the key is missing.
            showCaptions = savedInstanceState.getBoolean("CaptionState", true);
        }
        this.captionsVisible = showCaptions;
        this.captionHelper = CaptionStore.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(this.wallpaperReceiver, filter);
        // The adapter is created here, after the caption state and helper have been set.
        this.photoPagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = ((PhotoViewPager) findViewById(R.id.pager));
        // A 16dp page margin, e.g. 32 px at density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
        this.pager.setAdapter(photoPagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // An "index_position" extra opens that page without a scroll animation; a missing extra or
        // -1 leaves the pager on page 0.
        if (this.restoreFromIntent) {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                this.pager.setCurrentItem(position, false);
            }
        }
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.welnerio.Short.Haircuts.ads.AdPlacement.CONTENT);
    }

    /**
     * Items are told apart by group id (1 for wallpaper, 3 for share) rather than item id, which
     * is 0 for both.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Items from the resource are removed when captions or wallpaper are turned off for this
     * gallery; the share item is added in code as an always-visible action with an icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareAllowed) {
            // The share item is added in code, not from the menu resource.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the banner into the same layout that onCreate uses.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.welnerio.Short.Haircuts.ads.AdPlacement.CONTENT);
    }

    /**
     * Matches the registerReceiver call in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * Handles the set-wallpaper, captions and share items; any other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // There is no wallpaperAllowed check here; the item is removed in onCreateOptionsMenu
            // when wallpapers are off.
            case R.id.set_as_wallpaper:

                setWallpaperWithPermission();
                handled = true;

                break;

            case R.id.captions:
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                // Only the current page gets animate = true; the other pages are updated without
                // it.
                updateFragment(currentItem, this.captionsVisible, true);
                // The weak references give null for pages the adapter has let go; those pages pick
                // up captionsVisible when getItem recreates them.
                for (int position = 0; position < this.photoPagerAdapter.getCount(); position++) {
                    Fragment cached = null;
                    WeakReference<Fragment> reference = this.photoPagerAdapter.fragmentRefs.get(position);
                    if (reference != null) {
                        cached = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    // The current page is skipped because it was already updated with animation
                    // above.
                    if ((position != currentItem) && (fragment != null)) {
                        fragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                handled = true;
                break;

            case R.id.share:
                Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                handled = true;
                break;


            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // grantResults is empty when the request is interrupted. On denial
        // nothing happens.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Runs after onStart and reads the same key that onCreate reads. It sets only the field and
     * does not update fragments that already exist.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * The value is read back in onCreate and onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Shows a toast for ACTION_WALLPAPER_CHANGED only while wallpaperPending is set, then clears
     * the flag so later wallpaper changes from elsewhere stay silent.
     */
    final class WallpaperSetReceiver
            extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * A state-saving pager adapter that also keeps a weak reference per position, so the activity
     * can reach live fragments to toggle captions without keeping them in memory.
     */
    public final class PhotoPagerAdapter
            extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; an entry can stay in the map after its reference has been
         * cleared.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<>();
        }

        /**
         * Clears the reference for a destroyed page but leaves its map entry.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        /**
         * The page count is the length of the photo-file array, read from resources on each call.
         */
        public final int getCount() {
            return Gallery66420_Content.this.getResources().getStringArray(R.array.Gallery66420_photo_files).length;
        }

        /**
         * Builds the fragment for position from three parallel arrays read at the same index; the
         * title and caption arrays need at least as many entries as the file array. The new
         * fragment starts with the activity's current caption state.
         */
        public final Fragment getItem(int position) {
            Resources resources = Gallery66420_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery66420_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery66420_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery66420_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance("Gallery66420/gallery_7/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery66420_Content.this.captionsVisible, Gallery66420_Content.this.captionHelper);
                }
            }
            return null;
        }

        /**
         * Records the fragment returned for position, whether it was new or reused, so
         * onOptionsItemSelected can reach it.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;

                // Any earlier reference for this position is cleared before the new one takes its
                // place.
                WeakReference<Fragment> reference = this.fragmentRefs.get(position);
                if (reference != null) {
                    reference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }
}
