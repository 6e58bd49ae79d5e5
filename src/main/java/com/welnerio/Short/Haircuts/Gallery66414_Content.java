/*
 * Shows a swipeable pager of photos whose file names, titles and captions come from three parallel
 * string-array resources, each photo being loaded from an assets folder. Options and context menus
 * let the user toggle captions, share the current photo, or set it as wallpaper. Sharing copies
 * the asset into the app's private files directory and hands it out through a file-provider URI.
 * Setting a wallpaper first checks storage permission, then either copies the asset to the public
 * Pictures folder and offers it through an attach-data chooser, or streams it straight to
 * WallpaperManager. A wallpaper-changed receiver, registered in onCreate and unregistered in
 * onDestroy, reads the shared wallpaperPending flag to show a success toast, while caption
 * visibility is kept in instance state and pushed to live fragments through the adapter's weak
 * references.
 */
package com.welnerio.Short.Haircuts;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery66414_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so it is shared by every instance of this activity; only isParentReachable consults
     * it.
     */
    private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();
    Gallery66414_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingPosition = -1;
    /**
     * Set to 2 before each permission request so the rationale dialog's listener sends the same
     * code that onRequestPermissionsResult checks for.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate reads the "index_position" extra to open the pager at a chosen photo.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once per instance from DeviceCapabilities; it gates the wallpaper menu entries and
     * both wallpaper paths.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * An inner-class instance, so onReceive reads and clears this activity's wallpaperPending
     * flag.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new Gallery66414_Content.WallpaperChangeReceiver();
    /**
     * Set to true just before a direct setStream call and set back to false on an IOException or
     * by the receiver after it shows its toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption state: seeded from captionsEnabled, then replaced by the saved
     * "CaptionState" value when the activity is recreated.
     */
    private boolean captionsVisible;
    /**
     * Stays null until onCreate; getItem hands it to each new fragment, so fragments must not be
     * created before onCreate runs.
     */
    private CaptionStore captionManager;

    public Gallery66414_Content() {
        // Copying captionsEnabled makes captions start visible when no saved state exists.
        this.captionsVisible = this.captionsEnabled;
        this.captionManager = null;
    }

    // Copies the photo asset into the public Pictures folder and returns the file:// URI of the copy.
    private Uri copyImageToGallery(int position, boolean asWallpaper) {
        // getPhotoAssetPath yields "" for an out-of-range position or a blank array entry, and
        // that case falls through to the null return at the end.
        String assetPath = this.getPhotoAssetPath(position);
        File targetFile = null;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                // The last path segment is the bare file name, so "Gallery66414/gallery_1/a.png"
                // gives "a.png".
                String imageName = assetUri.getLastPathSegment();

                // lastIndexOf keeps only the final extension including its dot: "cut.final.png"
                // gives ".png".
                String fileExtension = imageName.substring(imageName.lastIndexOf("."));
                // Wallpaper copies are renamed "wallpaper" while keeping the original extension,
                // so repeated saves become wallpaper.png, wallpaper1.png and so on through
                // buildUniqueFileName.
                if (asWallpaper) {
                    if (imageName != null && !"".equals(imageName)) {
                        fileExtension = imageName.substring(imageName.lastIndexOf("."));
                        imageName = "wallpaper";
                    } else {
                        imageName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else if (imageName == null || "".equals(imageName)) {
                    imageName = "image";
                    fileExtension = ".jpg";
                }

                File fileDir;
                // API 8 and later ask for the public Pictures directory; older builds put together
                // the same place by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Short Haircuts");
                } else {
                    fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Short Haircuts");
                }

                if (!fileDir.exists()) {
                    // mkdirs also creates any missing parent directories.
                    fileDir.mkdirs();
                }

                String filename = fileDir.getAbsolutePath();
                if (filename != null) {
                    filename = buildUniqueFileName(filename, imageName, fileExtension);
                }

                Uri fileUri;
                if (filename != null) {
                    fileUri = Uri.parse(filename);
                    if (fileUri != null) {
                        targetFile = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }

                if (targetFile != null) {
                    try {
                        copyAssetToFile(this.getResources().getAssets().openFd(assetPath), targetFile);
                        // The media-scanner broadcast asks the system to index the new file so
                        // gallery apps can list it.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed so it is not offered as the wallpaper.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // On a failed copy this URI names a file that has just been deleted, and
                // getMediaStoreUri then finds no row and no file, so it returns null.
                return fileUri;
            }
        }

        return null;
    }

    // Looks the file up in the media store, registering it there if it is not yet known.
    private static Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Uri uri = null;
        ContentResolver contentResolver = context.getContentResolver();
        // Looks up the row whose _data column holds exactly this absolute path, fetching only its
        // _ID.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, "_data=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // For an existing row the URI becomes the images collection URI with the numeric id
            // appended as a last segment.
            int fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(fileId));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        // The cursor is closed on both branches, including when the query matched nothing.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    // Appends a counter to the name until no such file exists in the directory.
    private static String buildUniqueFileName(String directory, String filename, String ext) {
        // Example: if wallpaper.png and wallpaper1.png already exist, the first check fails,
        // counter 1 tries wallpaper1.png, which also exists, and counter 2 settles on
        // wallpaper2.png.
        String newFilename = filename + ext;
        File file = new File(directory, newFilename);

        // The update clause rebuilds the File after each rename, so the loop condition always
        // tests the newest candidate name.
        for(int counter = 0; file.exists(); file = new File(directory, newFilename)) {
            ++counter;
            newFilename = filename + counter + ext;
        }

        return "file://" + directory + File.separator + newFilename;
    }

    /**
     * If the permission is already granted the wallpaper is set at once; otherwise the permission
     * result comes back through onRequestPermissionsResult.
     */
    private void requestStoragePermissionThenSetWallpaper() {
        this.permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when the system reports that the user declined
            // before; otherwise the request is made directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive answer requests the permission, so this check is what
                        // separates the two buttons that share this listener.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery66414_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery66414_Content.this.permissionRequestCode);
                        }
                    }
                });
            } else {
                // The literal 2 equals permissionRequestCode and is the code
                // onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setWallpaperAt(this.viewPager.getCurrentItem());
        }

    }

    private void updateFragmentAt(int index, boolean showCaptions, boolean animate) {
        // The bounds check lets callers pass position + 1 on the last page, which is then skipped.
        if (index >= 0 && index < this.pagerAdapter.getCount()) {
            // The adapter's instantiateItem returns the fragment already held for that page or
            // creates one through getItem, and it also refreshes the weak reference for that
            // position.
            PhotoViewerFragment currentFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, index);
            if (currentFragment != null) {
                currentFragment.setCaptionsVisible(showCaptions, animate);
            }
        }

    }

    /**
     * Copies in 8 KB chunks; the input stream is closed before the output stream, and any copy or
     * close error is rethrown so copyImageToGallery can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFD, File targetFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFD.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

            int length;
            // read returns -1 only at end of stream, and only the bytes actually read are written
            // from the buffer.
            while((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException copyError) {
            copyError.printStackTrace();
            throw copyError;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
                throw closeError;
            }

        }

    }

    /**
     * One listener serves both buttons, so the listener itself must check which button was
     * pressed.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * Returns null when sharing is off, when the position has no photo, or when any step of the
     * copy or URI lookup throws.
     */
    private Intent createShareIntent(int currentPosition) {
        Intent result = null;
        if (this.shareEnabled) {
            result = new Intent(Intent.ACTION_SEND);
            result.setType("image/*");
            String fPath = this.getPhotoAssetPath(currentPosition);
            if (fPath != "") {
                String fext = fPath.substring(fPath.lastIndexOf("."));
                // The name is the current millisecond count plus the asset's extension, so each
                // share writes a new file and receivers still see the image type.
                String fname = System.currentTimeMillis() + fext;
                File targetFile = new File(this.getFilesDir(), fname);

                try {
                    InputStream is = this.getAssets().open(fPath);
                    byte[] buf = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(targetFile);

                    int len;
                    // Unlike copyAssetToFile, this loop stops on any read result that is not
                    // positive.
                    while((len = is.read(buf, 0, 1024)) > 0) {
                        fos.write(buf, 0, len);
                    }

                    fos.close();
                    is.close();
                    // The authority is the package name followed by ".provider"; the read-grant
                    // flag lets the receiving app open the content URI without storage permission.
                    Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", targetFile);
                    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    result.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    // Any failure, including a provider lookup error, drops the intent so callers
                    // start nothing.
                    result = null;
                }
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Wraps the share intent in a chooser titled share_using; a null share intent passes through
     * as null.
     */
    private Intent createShareChooser(int currentPosition) {
        Intent intent = null;
        if (this.shareEnabled) {
            intent = this.createShareIntent(currentPosition);
            if (intent != null) {
                intent = Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }

        return intent;
    }

    /**
     * Turns a pager position into an assets-relative path; positions such as -1 or getCount() give
     * "", and callers compare against "" before opening anything.
     */
    private String getPhotoAssetPath(int position) {
        String filePath = "";
        Resources res = this.getResources();
        String[] photoFileNames = res.getStringArray(R.array.Gallery66414_photo_files);
        if (position >= 0 && position < photoFileNames.length && !"".equals(photoFileNames[position])) {
            filePath = "Gallery66414/gallery_1/" + photoFileNames[position];
        }

        return filePath;
    }

    private void setWallpaperAt(int position) {
        if (this.wallpaperEnabled) {
            // API 9 and later, or devices that WallpaperSupport reports as supporting attach data,
            // go through the chooser path; others stream the asset to WallpaperManager here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsAttachData()) {
                this.setAsWallpaperViaAttach(position);
            } else {
                // Older devices: set the wallpaper directly from the asset.
                String photoAssetPath = this.getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    try {
                        // The flag is raised before setStream so that the receiver, on the
                        // wallpaper-changed broadcast, knows this activity caused it and shows the
                        // success toast.
                        this.wallpaperPending = true;
                        InputStream is = this.getResources().getAssets().open(photoAssetPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(is);
                        } finally {
                            is.close();
                        }
                    } catch (IOException e) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        // Cleared on failure so that a later wallpaper change made elsewhere shows
                        // no success toast.
                        this.wallpaperPending = false;
                    }
                }
            }
        }

    }

    private void setAsWallpaperViaAttach(int position) {
        if (this.wallpaperEnabled) {
            String assetPath = this.getPhotoAssetPath(position);
            if (assetPath != "") {
                // wallpaperEnabled is true here, so the copy is saved under the "wallpaper" base
                // name.
                Uri savedUri = this.copyImageToGallery(position, this.wallpaperEnabled);
                // The file URI is turned into a media-store content URI, which the chooser's
                // target apps receive with read and write grants.
                Uri targetUri = getMediaStoreUri(this, new File(savedUri.getPath()));
                // A null URI, for example after a failed copy, ends the method with nothing shown.
                if (targetUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(targetUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        this.startActivity(chooser);
                        return;
                    } catch (ActivityNotFoundException notFound) {
                        // Fallback order when no app accepts the image: the system wallpaper
                        // picker if WallpaperSupport reports one, otherwise a direct setStream
                        // from the asset.
                        if (WallpaperSupport.hasWallpaperPicker()) {
                            WallpaperSupport.openWallpaperPicker(this);
                            return;
                        }

                        // No app accepts the image: set the wallpaper directly from the asset.
                        try {
                            if (assetPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    InputStream is = this.getResources().getAssets().open(assetPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(is);
                                    } finally {
                                        is.close();
                                    }
                                    return;
                                } catch (IOException e) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            return;
                        } catch (NullPointerException e) {
                            return;
                        }
                    }
                }

            }
        }
    }

    public final void onPageScrollStateChanged(int state) {
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a swipe is in progress the current page and the one to its right can both be on
        // screen, so both get the current caption state without animation.
        this.updateFragmentAt(position, this.captionsVisible, false);
        this.updateFragmentAt(position + 1, this.captionsVisible, false);
    }

    public final void onPageSelected(int position) {
        this.viewPager.activeView = null;
        // Only the newly selected page is refreshed; other pages are updated when scrolled or by
        // the caption toggle.
        this.updateFragmentAt(position, this.captionsVisible, false);
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery66414_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts and leaves any other
     * style unchanged.
     */
    protected int getDetailOverridesResId() {
        int detailOverridesId = super.getDetailOverridesResId();
        if (detailOverridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesId = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailOverridesId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        // Delegates to the shared helper, passing the "material" string.
        return navigationHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match onCreateContextMenu: 1 sets the wallpaper and 3 shares; group 2 is consumed
     * without action and other groups go to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int currentPosition = this.viewPager.getCurrentItem();
        if (currentPosition != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.requestStoragePermissionThenSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent chooser = this.createShareChooser(currentPosition);
                        if (chooser != null) {
                            this.startActivity(chooser);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Caption state and captionManager are set before the adapter is attached, because getItem
     * reads both when the pager creates its first fragments.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery66414_activity_title);
        // A saved bundle without the key falls back to true; a fresh start uses captionsEnabled.
        this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.captionManager = CaptionStore.getInstance(this);
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity is created.
        this.registerReceiver(this.wallpaperChangedReceiver, wallpaperChangedFilter);
        this.pagerAdapter = new Gallery66414_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = (PhotoViewPager)this.findViewById(R.id.pager);
        // 16dp becomes 32px at density 2.0.
        this.viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // An "index_position" extra selects the opening page without animation; a missing extra or
        // -1 leaves the pager on its first page.
        if (this.useIntentIndex) {
            int position = -1;
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }

            if (position != -1) {
                this.viewPager.setCurrentItem(position, false);
            }
        }

        // Loads the content banner; onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Group 1 holds the wallpaper entry and group 3 the share entry, the ids onContextItemSelected
     * switches on.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Entries for disabled features are removed from the inflated menu, while the share
            // entry is added in code and always shown as an action-bar icon.
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareEnabled) {
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    /**
     * Toggling captions animates only the current page; other live fragments switch at once, and
     * fragments created later read captionsVisible in getItem.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                this.captionsVisible = !this.captionsVisible;
                int currentPosition = this.viewPager.getCurrentItem();
                this.updateFragmentAt(currentPosition, this.captionsVisible, true);

                for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // Positions whose reference is missing or cleared yield null and are skipped.
                    WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment fragmentAtPosition = (PhotoViewerFragment)fragment;
                    if (i != currentPosition && fragmentAtPosition != null) {
                        fragmentAtPosition.setCaptionsVisible(this.captionsVisible, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                this.requestStoragePermissionThenSetWallpaper();
                return true;
            case R.id.share:
                Intent shareChooser = this.createShareChooser(this.viewPager.getCurrentItem());
                if (shareChooser != null) {
                    this.startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 belongs to the wallpaper flow, and every other code goes to the superclass.
        // grantResults is empty when the request is interrupted. Only one permission is requested,
        // so only index 0 is read.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setWallpaperAt(this.viewPager.getCurrentItem());
            }
        }

    }

    /**
     * Reads the same "CaptionState" key as onCreate, with true as the default, before the
     * superclass restores the rest of the state.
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

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under "CaptionState", the key read back in onCreate and
            // onRestoreInstanceState.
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
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Page count comes from the file-name array, and titles and captions are indexed in parallel
     * with it, so those arrays need at least as many entries as there are file names.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references keyed by position let the activity reach live fragments without keeping
         * them alive; entries are replaced on instantiation and cleared on destruction.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The reference is cleared but its key stays in the map, so a later get() on it returns
         * null.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }

        }

        public final int getCount() {
            Resources res = Gallery66414_Content.this.getResources();
            String[] photoFileNames = res.getStringArray(R.array.Gallery66414_photo_files);
            // The array is read from resources again on every call.
            return photoFileNames.length;
        }

        public final Fragment getItem(int position) {
            Resources res = Gallery66414_Content.this.getResources();
            if (res != null) {
                String[] photoFileNames = res.getStringArray(R.array.Gallery66414_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery66414_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery66414_photo_captions);
                if (photoFileNames != null && photoTitles != null && photoCaptions != null) {
                    String fileName = photoFileNames[position];
                    String title = photoTitles[position];
                    String caption = photoCaptions[position];
                    // Uses the same assets prefix as getPhotoAssetPath, so pager and menu actions
                    // open the same file.
                    String photoPath = "Gallery66414/gallery_1/" + fileName;
                    // Each fragment starts with the caption state current at the moment it is
                    // created.
                    return PhotoViewerFragment.newInstance(photoPath, title, caption, Gallery66414_Content.this.captionsVisible, Gallery66414_Content.this.captionManager);
                }
            }

            return null;
        }

        /**
         * Records a fresh weak reference for the position after clearing any older one, so the map
         * always points at the fragment most recently handed to the pager.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }

    /**
     * Shows a success toast only for wallpaper changes this activity started.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            // Changes made by other apps arrive with the flag false and are ignored; resetting it
            // gives one toast per set.
            if (Gallery66414_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery66414_Content.this.wallpaperPending = false;
            }

        }
    }
}
