/*
 * Shows the photos of one gallery as swipeable full-screen pages and lets the user toggle
 * captions, share the current photo or set it as wallpaper. Each photo comes from a packaged
 * asset, with file names, titles and captions read by index from three parallel string arrays. A
 * wallpaper request first passes the storage-write permission check. It then either copies the
 * asset into the public Pictures folder and offers it through a "set as" chooser, or streams the
 * asset straight into WallpaperManager. Sharing copies the asset into private storage and sends a
 * file-provider URI. Caption visibility is held in captionsShown, kept across recreation and
 * pushed to the live page fragments that the pager adapter tracks.
 */
package com.welnerio.Short.Haircuts;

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
 * Page-change callbacks are received here so caption state can be reapplied to pages as they
 * scroll into view.
 */
public class Gallery66416_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Assigned 2 in ensureWritePermission and used by the rationale dialog's request;
     * onRequestPermissionsResult acts only on code 2.
     */
    private int permissionRequestCode;

    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int pendingPosition = -1;
    /**
     * Static, so one helper serves every instance of this activity; it is used only by
     * isParentReachable.
     */
    private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();
    /**
     * These feature flags are fixed when the object is built. wallpaperEnabled is false when the
     * device reports wallpaper as unsupported, which removes the wallpaper menu entries and turns
     * setWallpaper and setAsImage into no-ops.
     */
    private boolean scrollToExtra = true;
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true; 

    /**
     * Shows the success toast only while wallpaperPending is set, then clears it, so a wallpaper
     * change started elsewhere produces no toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * One instance per activity, registered for ACTION_WALLPAPER_CHANGED in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Set just before a direct WallpaperManager write and cleared by the receiver or by an
     * IOException during the write.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts as captionsEnabled; onCreate and onRestoreInstanceState overwrite it from saved
     * state.
     */
    private boolean captionsShown = captionsEnabled;

    /**
     * Copies the asset for index into the public Pictures folder under the "Short Haircuts"
     * subfolder with a name no other file there uses, then asks the media scanner to index it.
     * When the index has no asset path, it returns null without touching storage.
     */
    private Uri copyAssetToPictures(int index, boolean forWallpaper)
    {
        String assetFileName = getPhotoAssetPath(index);
        File localFile = null;
        Uri storageUri = null;
        if (assetFileName != "")
        {
            Uri assetFileUri = Uri.parse(assetFileName);
            if (assetFileUri != null)
            {
                String fileName = assetFileUri.getLastPathSegment();
                // The extension keeps its dot, so an asset named "bob.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                String baseName = "image";
                // For wallpaper the base name is "wallpaper" and the asset's extension is kept. A
                // "bob.png" asset therefore becomes wallpaper.png, or wallpaper1.png if that name
                // is taken.
                if (forWallpaper)
                {
                    if (fileName != null && !"".equals(fileName))
                    {                        
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                    else
                    {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if (fileName != null && !"".equals(fileName))
                {                        
                    baseName = fileName;
                }
                else {
                    baseName = "image";
                    extension = ".jpg";
                }
                // From FROYO on, the folder sits under the platform's public Pictures directory;
                // on older versions it is built by hand under the external storage root. mkdirs
                // also creates any missing parent folders.
                File directory = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ?
                        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Short Haircuts")
                        : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Short Haircuts");
                if (!directory.exists()) directory.mkdirs();
                String baseUri = directory.getAbsolutePath();
                String finalFileUri = null;
                if (baseUri != null){ 
                    finalFileUri = buildUniqueFileUri(baseUri, baseName, extension);
                }
                if (finalFileUri != null) {
                    storageUri = Uri.parse(finalFileUri);
                    if (storageUri != null)
                    {
                        localFile = new File(storageUri.getPath());
                    }
                }
                if (localFile != null)
                {
                    try
                    {
                        // Failures in opening the asset descriptor or in the copy land in the
                        // catch below.
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetFileName);
                        copyAssetToFile(descriptor, localFile); 
                        // The scan broadcast lets the new file show up in gallery apps;
                        // getMediaStoreUri does not depend on the scan having finished.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, storageUri);
                        sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                        // A partial copy is removed so it is not offered as the wallpaper.
                        localFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return storageUri;
    }

    /**
     * Turns a file path into a MediaStore content URI. It first looks for an image row whose DATA
     * column equals the absolute path and, on a hit, appends that row's _ID to the images URI. On
     * a miss it inserts a row for the path if the file exists, and otherwise returns null. The
     * insert path covers a file that the broadcast scan has not indexed yet.
     */
    private static Uri getMediaStoreUri(Context context, File file)
    {
        String filePath = file.getAbsolutePath();
        Cursor imageCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // The cursor is closed on both branches before any return.
        if (imageCursor != null && imageCursor.moveToFirst()) {
            int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
            imageCursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else
        {
            if (imageCursor != null) { imageCursor.close(); }
            if (file.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
                return null;
            }
        }
    }

    private static String buildUniqueFileUri(String parentPath, String baseName, String extension)
    {
        String currentName = baseName + extension;
        File file = new File(parentPath, currentName);
        int suffix = 0;
        while (file.exists())
        {
            ++suffix;
            currentName = baseName + suffix + extension; 
            file = new File(parentPath, currentName);
        }
        return "file://" + parentPath + File.separator + currentName;
    }

    /**
     * Entry point for wallpaper actions from both menus. If write permission is already granted,
     * it sets the current page as wallpaper at once. Otherwise it requests the permission, after a
     * rationale dialog when the system says one should be shown. The outcome arrives in
     * onRequestPermissionsResult, which uses the page that is current at that later moment.
     */
    private void ensureWritePermission() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,  android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener, so only the OK button leads to
                        // a request and Cancel just closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery66416_Content.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * The range check lets onPageScrolled pass position + 1 on the last page harmlessly.
     * instantiateItem returns the adapter's existing fragment for that position or creates one
     * through getItem, and in both cases records it in the adapter's fragments map.
     */
    private void setFragmentCaptions(int position, boolean showCaptions, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment =
                    (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null)
            {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
     * Streams the asset into the file in 8 KB chunks until read returns -1. Errors are logged and
     * rethrown so copyAssetToPictures can react. Closing the output also flushes its buffer, so a
     * failure while closing counts as a failed copy too.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetInfo, File localFile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new BufferedInputStream(assetInfo.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(localFile));
            byte buf[] = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            try
            {
                if (in != null) { in.close(); }
                if (out != null) { out.close(); }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * The same listener is attached to OK and Cancel; the listener tells them apart by the button
     * code it receives.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog alert = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
        alert.show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo at index, or returns null when sharing is off,
     * the index has no asset, or any step throws. The asset is copied into the app's private files
     * directory, named with the current time in milliseconds plus the asset's extension. It is
     * then exposed through a file-provider URI for the authority "<package>.provider", and the
     * read-grant flag lets the receiving app open it.
     */
    private Intent createShareIntent(int index)
    {
        Intent result = null;
        if (shareEnabled) {
            result = new Intent(Intent.ACTION_SEND);
            result.setType("image/*");
            String assetFileName = getPhotoAssetPath(index);
            if (assetFileName != "")
            {
                String fileName = assetFileName;
                String extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = Long.toString(System.currentTimeMillis()) + extension;
                File localFile = new File(getFilesDir(), fileName);
                try {
                    InputStream assetIn = getAssets().open(assetFileName);
                    byte[] buf = new byte[1024];
                    int len;
                    OutputStream out = new FileOutputStream(localFile);
                    // The copy loop ends on the first read that returns zero or less.
                    while ((len = assetIn.read(buf, 0, buf.length)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    assetIn.close();
                    Uri uriForFile = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", localFile);
                    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    result.putExtra(Intent.EXTRA_STREAM, uriForFile);
                }
                catch (Exception e)
                {
                    // Any failure during copy or URI creation yields null, and every caller checks
                    // for null before startActivity.
                    result = null;
                }
            }
            else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null from createShareIntent
     * passes straight through.
     */
    private Intent createShareChooser(int index)
    {
        Intent result = null;
        if (shareEnabled)
        {
            result = createShareIntent(index);
            if (result != null) result = Intent.createChooser(result, getString(R.string.share_using));
        }
        return result;
    }

    /**
     * Returns "" when the index is out of range or its array entry is blank, and callers skip
     * their work on "". For example, an entry "a.jpg" at index 0 gives
     * "Gallery66416/gallery_3/a.jpg".
     */
    private String getPhotoAssetPath(int index) {
        String path = "";
        String fileNames[] = getResources().getStringArray(R.array.Gallery66416_photo_files);
        if (index >= 0 && index < fileNames.length && !"".equals(fileNames[index])) {
            path = "Gallery66416/gallery_3/" + fileNames[index];
        }
        return path;
    }

    /**
     * From GINGERBREAD on, or when attach-data is reported as supported, the photo goes through
     * setAsImage's chooser. Otherwise the asset is written directly with
     * WallpaperManager.setStream.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsAttachData())
            {
                setAsImage(index);
            }
            else
            {
                String assetFileName = getPhotoAssetPath(index);
                if (assetFileName != "")
                {
                    try
                    {
                        // The flag is raised before the write so the receiver can report success
                        // when the change broadcast arrives.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(assetFileName);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                    }
                    catch (IOException ex)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the asset into Pictures (named "wallpaper…" because wallpaperEnabled is true here),
     * resolves a MediaStore URI for it and offers ACTION_ATTACH_DATA in a chooser with read and
     * write grants. If no activity can take the chooser, it opens the system wallpaper picker when
     * one exists, and otherwise writes the asset directly as setWallpaper does.
     */
    private void setAsImage(int index)
    {
        if (wallpaperEnabled) {
            String assetFileName = getPhotoAssetPath(index);
            if (assetFileName != "") {
                Uri image = copyAssetToPictures(index, wallpaperEnabled);
                Uri mediaStoreUri = getMediaStoreUri(this, new File(image.getPath()));
                if (mediaStoreUri != null) {
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(mediaStoreUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try
                    {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        if (WallpaperSupport.hasWallpaperPicker())
                        {
                            WallpaperSupport.openWallpaperPicker(this);
                        }
                        else
                        {
                            try
                            {
                                String assetFileName2 = getPhotoAssetPath(index);
                                if (assetFileName2 != "")
                                {
                                    try
                                    {
                                        wallpaperPending = true;
                                        InputStream in2 = getResources().getAssets().open(assetFileName2);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(in2);
                                        } finally {
                                            in2.close();
                                        }
                                    }
                                    catch (IOException iex)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException npex)
                            {

                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * During a drag both the page at position and the next one can be on screen, so both get the
     * current caption state without animation.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        setFragmentCaptions(position, captionsShown, false);
        setFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's activeView before the selected page gets the current caption state.
        viewPager.activeView = null;
        setFragmentCaptions(position, captionsShown, false);
    }

    /**
     * Keeps weak references to the page fragments by position so the captions toggle can reach
     * pages that are still alive without keeping them in memory. FragmentStatePagerAdapter
     * destroys pages that move far off screen.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer,WeakReference<Fragment>> fragments;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            // The reference is cleared but its map entry stays, so the captions loop reads null
            // for a destroyed page and skips it.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fragmentRef = fragments.get(position);
            if (fragmentRef != null)
            {
                fragmentRef.clear();
            }
        }
        @Override
        public final int getCount() {
            // The page count is the length of the file-name array, read fresh on each call.
            return getResources().getStringArray(R.array.Gallery66416_photo_files).length;
        }
        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery66416_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery66416_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery66416_photo_captions);
                if (files != null && titles != null && captions != null) {
                    String path = "Gallery66416/gallery_3/" + files[position];
                    // Passing the current captionsShown lets a page created after a toggle start
                    // in the right state; captionStore must already be set, which onCreate does
                    // before wiring the adapter.
                    return PhotoViewerFragment.newInstance(path, titles[position], captions[position],
                            captionsShown, captionStore);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // Both a first creation and a reuse pass through here, and the new reference replaces
            // any older one for the same position.
            Object result = super.instantiateItem(container, position);
            if (result != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> fragRef = fragments.get(position);
                if (fragRef != null)
                {
                    fragRef.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }

    /**
     * Obtained in onCreate before the adapter exists, because getItem hands it to each new
     * fragment.
     */
    private CaptionStore captionStore = null;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setToolbarTitle(R.string.Gallery66416_activity_title);
        if (saveInstanceState != null) {
            // If the key is missing, captions default to shown.
            captionsShown = saveInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsShown = captionsEnabled;
        }
        captionStore = CaptionStore.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // A 16 dp page margin converted to pixels; at a display density of 2.0 this is 32 px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (scrollToExtra)
        {
            Bundle extras = getIntent().getExtras();
            int itemIndex = -1;
            if (extras != null)
            {
                itemIndex = extras.getInt("index_position", -1);
            }
            if (itemIndex != -1) viewPager.setCurrentItem(itemIndex, false);
        }
        AdLoader.loadBanner(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                com.welnerio.Short.Haircuts.ads.AdPlacement.CONTENT);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery66416_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, for example UnpinnedNoImage for
     * PinnedNoImage; any other style is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int refId = super.getDetailOverridesResId();
        if (refId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            refId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (refId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            refId = R.style.DetailOverrides_PinnedNoImage;
        }
        return refId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner into the same container and placement that onCreate uses.
        AdLoader.loadBanner(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                com.welnerio.Short.Haircuts.ads.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        // Items are told apart by group id (1 for wallpaper, 3 for share), because every item id
        // is 0; onContextItemSelected switches on the group.
        if (wallpaperEnabled) contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled) contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Intent intent;

        int itemIndex = viewPager.getCurrentItem();
        // A current item of -1 means there is no page, so the base class handles the selection.
        if (itemIndex == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    ensureWritePermission();
                }
                break;
            // Group 2 counts as handled, even though it does nothing.
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    intent = createShareChooser(itemIndex);
                    if (intent != null) startActivity(intent);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            // Entries for disabled features are removed from the inflated menu. The share entry is
            // added in code, with id R.id.share, and always shown as an action icon.
            if (!captionsEnabled) menu.removeItem(R.id.captions);
            if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled)
        {
            MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                // The wallpaper entry goes through the same permission gate as the context menu.
                ensureWritePermission();
                return true;
            case R.id.share:
                Intent intent = createShareChooser(viewPager.getCurrentItem());
                if (intent != null) startActivity(intent);
                return true;
            case R.id.captions:
                // The current page changes with a fade. Other live pages change at once. Pages
                // with no live fragment are not created here and get the flag from captionsShown
                // in getItem.
                captionsShown = !captionsShown;
                int currentPosition = viewPager.getCurrentItem();
                setFragmentCaptions(currentPosition, captionsShown, true);
                // Only update fragments that already exist; none are created here.
                for (int i = 0; i < pagerAdapter.getCount(); ++i)
                {
                    Fragment existing = null;
                    WeakReference<Fragment> fragRef = pagerAdapter.fragments.get(i);
                    if (fragRef != null)
                    {
                        existing = fragRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) existing;
                    if (i != currentPosition && fragment != null)
                    {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 matches the wallpaper request from ensureWritePermission; any other code goes to
        // the base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(viewPager.getCurrentItem());
                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState) {
        if (saveInstanceState != null)
        {
            // Uses the same key and default as onCreate, so both restore paths agree.
            captionsShown = saveInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(saveInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        if (saveInstanceState != null)
        {
            // Saved under "CaptionState", the key that onCreate and onRestoreInstanceState read.
            saveInstanceState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }
}
