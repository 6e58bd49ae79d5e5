/*
 * Shows a gallery of photos bundled as assets, listed in a string-array resource, in a swipeable
 * pager, and lets the user toggle captions, share the current photo or set it as wallpaper. A
 * FragmentStatePagerAdapter builds one viewer fragment per photo and keeps weak references to live
 * ones, so a caption toggle can reach pages already on screen. Wallpaper requests pass through a
 * storage-permission check. They then either export the asset to the public Pictures folder and
 * offer it through an ATTACH_DATA chooser, or stream it straight into WallpaperManager. A receiver
 * registered in onCreate and unregistered in onDestroy shows a toast for wallpaper changes this
 * activity started, tracked by the wallpaperPending flag.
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

public class Gallery66413_Content
        extends AndromoActivity
        implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so every instance of this activity shares one helper; isParentReachable delegates to
     * it.
     */
    private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery66413_activity_title);
    }
    /**
     * Set to 2 in ensureStoragePermission before any request is made; onRequestPermissionsResult
     * matches that same code.
     */
    private int storageRequestCode;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager at the position passed in the "index_position" intent
     * extra.
     */
    private boolean honorIndexExtra = true;

 
    
    /**
     * Computed once when the activity is constructed; it gates the wallpaper menu items as well as
     * setAsWallpaper and launchSetAsIntent.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    
    private boolean shareEnabled = true;
    /**
     * Also the starting caption state when there is no saved state. It is declared above
     * captionsVisible, so that field's initializer reads true here.
     */
    private boolean captionsEnabled = true;

    
    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

    }

    /**
     *  PagerAdapter that pages through the gallery's photos.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        /**
         * Maps each page position to the fragment last instantiated there. The references are
         * weak, so this map does not keep destroyed fragments alive; the caption toggle in
         * onOptionsItemSelected reads it to update live pages.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            // The reference is cleared but the map entry stays, so later lookups get a reference
            // whose get() returns null, and the caption loop skips it.
            WeakReference<Fragment> f = fragmentRefs.get(position);
            if (f != null)
                f.clear();
        }

        @Override
        public final Fragment getItem(int position)
        {
            Resources res = getResources();
            if (res != null)
            {
                // The three arrays are parallel and indexed by the same position, but getCount
                // uses only the file array. Titles and captions therefore need at least as many
                // entries as files. Example: position 2 with file "c.jpg" yields asset path
                // "Gallery66413/gallery_0/c.jpg".
                String [] filenames     = res.getStringArray(R.array.Gallery66413_photo_files);
                String [] titles        = res.getStringArray(R.array.Gallery66413_photo_titles);
                String [] descriptions  = res.getStringArray(R.array.Gallery66413_photo_captions);
                if (filenames != null && titles != null && descriptions != null)
                {
                    // Each new fragment starts with the activity's current captionsVisible and
                    // captionSettings. Pages built after a toggle therefore pick up the new state
                    // without being refreshed.
                    return PhotoViewerFragment.newInstance("Gallery66413/gallery_0/" + filenames[position], titles[position], descriptions[position], captionsVisible, captionSettings);
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // The super call returns the fragment the FragmentManager already holds for this
            // position, or calls getItem to build one. refreshFragment relies on this to look up a
            // page without duplicating it. The cast below assumes every page is a
            // PhotoViewerFragment.
            Object objRetVal = super.instantiateItem(container, position);

            if (objRetVal != null)
            {
                PhotoViewerFragment f = (PhotoViewerFragment)objRetVal;
                // Any older reference for this position is cleared before being replaced by the
                // current fragment.
                WeakReference<Fragment> wRef = fragmentRefs.get(position);
                if (wRef != null)
                    wRef.clear();

                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }

            return objRetVal;
        }

        @Override
        public final int getCount()
        {
            // Re-reads the resource array on each call; the photo count equals the number of file
            // entries.
            return getResources().getStringArray(R.array.Gallery66413_photo_files).length;
        }
    }


    /**
     * Assigned in onCreate; the menu, permission and paging callbacks all assume onCreate has
     * already run.
     */
    PhotoPagerAdapter pagerAdapter;

    PhotoViewPager pager;

    /**
     *
     * @param index      Integer index
     * @param showCaptions Boolean passed on as the fragment's caption state
     * @param animate      Whether the fragment animates the caption change
     */
    private void refreshFragment(int index, boolean showCaptions, boolean animate)
    {
        // The bounds check lets callers pass position + 1 on the last page. Example: with 5
        // photos, onPageScrolled at position 4 asks for index 5, which is skipped.
        if (index >= 0 && index < pagerAdapter.getCount())
        {
            PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
            if (f != null)
                f.setCaptionsVisible(showCaptions, animate);
        }
    }



    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels)
    {
        // While dragging, both the page being left and the one coming in are visible, so both get
        // the current caption state without animation.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        pager.activeView = null;

        refreshFragment(position, captionsVisible, false);
    }


    private Uri exportPhoto(int index, boolean isWallpaper)
    {
        String photoPath = getPhotoPath(index);
        File f = null;

        if (photoPath != "")
        {
            // Make a "unique" filename to avoid clobbering any existing data
            Uri src = Uri.parse(photoPath);
            if (src != null)
            {
                String baseName = src.getLastPathSegment();
                // The extension keeps its leading dot, e.g. "bob.jpg" gives ".jpg", so it can be
                // appended straight after the base name or a counter.
                String extension = baseName.substring(baseName.lastIndexOf("."));
                if (isWallpaper)
                {
                    if (baseName == null || "".equals(baseName))
                    {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                    else
                    {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                }
                else
                {
                    if (baseName == null || "".equals(baseName))
                    {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }

                File sdCard;
                // From Froyo on, the system's public Pictures directory is used; on older builds
                // the same location is built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    sdCard = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Short Haircuts");
                else
                    sdCard = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Short Haircuts");
                // The directory must exist before makeUniqueFileUri checks names in it and before
                // FileOutputStream opens a file there.
                if (!sdCard.exists())
                    sdCard.mkdirs();

                Uri dstUri;
                String path = sdCard.getAbsolutePath();
                path = path != null ? makeUniqueFileUri(path, baseName, extension) : null;
                dstUri = path != null ? Uri.parse(path) : null;

                if (dstUri != null)
                    f = new File(dstUri.getPath());

                if (f != null)
                {
                    try
                    {
                        // FIRST write the data
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(assetFd, f);

                        // THEN notify the media scanner
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri);
                        sendBroadcast(intent);
                    }
                    catch (IOException ioexcp)
                    {
                        ioexcp.printStackTrace();
                        // A partial copy is removed so it is not offered as the wallpaper.
                        f.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return dstUri;
            }
        }

        return null;
    }

    /**
     * Looks up the MediaStore image row whose _data column equals the file's absolute path and
     * returns its content Uri. Example: row id 42 yields EXTERNAL_CONTENT_URI + "/42". With no row
     * but an existing file, it inserts a row holding only DATA and returns the new Uri; otherwise
     * it returns null. The finally block closes the cursor on every return path.
     */
    private static Uri getMediaStoreUri(Context context, File f)
    {
        String sPath = f.getAbsolutePath();
        Cursor c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns._ID},
                "_data=? ",
                new String[] {sPath},
                null);
        try
        {
            if (c != null && c.moveToFirst())
            {
                // _ID is the only projected column, so this index lookup finds it.
                int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            else if (f.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, sPath);

                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
                return null;
        }
        finally
        {
            if (c != null)
                c.close();
        }
    }


    private static String makeUniqueFileUri(String dir, String baseName, String extension)
    {
        // This function just builds a unique filename. It does not make the file explicitly
        String editedName = baseName + extension;
        File f = new File(dir, editedName);

        int count = 0;
        while (f.exists())
        {
            // Didn't work, need to iterate
            ++count;
            editedName = baseName + count + extension;

            f = new File(dir, editedName);
        }

        return "file://" + dir + File.separator + editedName;
    }



    /**
     * Streams the asset into dst in 8192-byte chunks until read returns -1. Errors are printed and
     * rethrown, so exportPhoto can delete the partial file and report the failure. The input is
     * closed before the output; closing the buffered output flushes it, so a failure there also
     * surfaces as an IOException.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File dst) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;
        try
        {
            byte [] buffer = new byte[8192];
            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dst));

            int n;
            while ((n = is.read(buffer)) != -1)
                os.write(buffer, 0, n);
        }
        catch (IOException ioexcp)
        {
            ioexcp.printStackTrace();
            throw ioexcp;
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                    is = null;
                }
                catch (IOException ioexcp)
                {
                    ioexcp.printStackTrace();
                    throw ioexcp;
                }

            }

            if (os != null)
            {
                try
                {
                    os.close();
                    os = null;
                }
                catch (IOException ioexcp)
                {
                    ioexcp.printStackTrace();
                    throw ioexcp;
                }
            }
        }
    }


    /**
     * Both the options menu and the context menu reach wallpaper setting through here. If
     * permission is held, setAsWallpaper runs at once; otherwise it runs later from
     * onRequestPermissionsResult, and only if the permission is granted. When a rationale is due,
     * the request is made only after the user presses OK; Cancel does nothing.
     */
    private void ensureStoragePermission()
    {
        // Wallpaper requires writing to the external storage
        storageRequestCode = 2;
      if (!(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Display a rationale
                DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        // OK and Cancel share this listener, so the button is told apart by which.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            ActivityCompat.requestPermissions(Gallery66413_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                        }
                    }
                };
                showPermissionRationale(getString(R.string.file_save_permission_request), l);
            }
            else
            {
                // Just make the permission request
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else
        {
            // Permissions already established, call the wallpaper function directly
            setAsWallpaper(pager.getCurrentItem());
        }

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 2 matches the request made in ensureStoragePermission. The wallpaper is set for the
        // page current when the result arrives, not when the request was made.
        switch (requestCode)
        {
            case 2:
                // An empty grantResults, as with an interrupted request, is treated as not
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }




    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED. It shows a toast only while
     * wallpaperPending is set, which happens only on the direct WallpaperManager paths. It resets
     * the flag so that later wallpaper changes made elsewhere show no toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver
    {
        public final void onReceive(Context context, Intent intent)
        {
            // Confirm a wallpaper change that this activity started
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }

    /**
     * One listener serves both buttons; the caller decides what each button does from the which
     * argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClick)
    {
        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this) ;
        alertBuilder.setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .create()
                .show();
    }


    /**
     * Copies the asset into the app's private files directory under the current time in
     * milliseconds plus the original extension, e.g. "<millis>.jpg". It exposes the copy through
     * FileProviderWrapper with authority packageName + ".provider" and grants read access to the
     * receiver. Any exception yields null, and the callers then launch nothing.
     */
    private Intent createShareIntent(int index)
    {
        if (shareEnabled)
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String photoUri = getPhotoPath(index);

            if (photoUri != "")
            {
                String ext = photoUri.substring(photoUri.lastIndexOf("."));
                String name = System.currentTimeMillis() + ext;

                File tempFile = new File(getFilesDir(), name);

                try
                {
                    InputStream in = getAssets().open(photoUri);
                    byte[] buff = new byte[1024];
                    int read = 0;

                    FileOutputStream fout = new FileOutputStream(tempFile);
                    // The loop stops once read returns -1 at the end of the asset.
                    while ((read = in.read(buff, 0, buff.length)) > 0)
                    {
                        fout.write(buff, 0, read);
                    }
                    fout.close();
                    in.close();

                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);

                    return intent;
                } catch (Exception e)
                {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null share intent is passed
     * on as null.
     */
    private Intent createShareChooser(int index)
    {
        if (shareEnabled)
        {
            Intent intent = createShareIntent(index);

            if (intent != null)
                return Intent.createChooser(intent, getString(R.string.share_using));
            else
                return null;
        }  else
            return null;
    }


    /**
     * Maps a page index to its asset path under "Gallery66413/gallery_0/". An out-of-range index,
     * e.g. -1 or the array length, or a blank entry gives an empty path, which callers treat as
     * having no photo.
     */
    private String getPhotoPath(int index)
    {
        Resources res = getResources();

        String [] photos = res.getStringArray(R.array.Gallery66413_photo_files);
        String photoPath = "";

        if (index >= 0 && index < photos.length)
            if (!"".equals(photos[index]))
                photoPath = "Gallery66413/gallery_0/" + photos[index];

        return photoPath;
    }




    private void setAsWallpaper(int index)
    {
        // From Gingerbread on (or when WallpaperSupport asks for it) the photo is offered
        // to a "set as" chooser; otherwise it is set through the WallpaperManager directly.
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsAttachData())
            {
                launchSetAsIntent(index);
            } else
            {
                String photoPath = getPhotoPath(index);
                if (photoPath != "")
                {
                    try
                    {
                        // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast this
                        // triggers makes the receiver show a success toast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(photoPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try
                        {
                            wm.setStream(is);
                        }
                        finally
                        {
                            // The inner finally closes the asset even if setStream throws; the
                            // outer catch then clears the pending flag and reports the failure.
                            is.close();
                        }
                    } catch (IOException ex)
                    {
                        // Cleared so an unrelated wallpaper change later does not show a success
                        // toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    }

    /**
     * Exports the photo, resolves a MediaStore content Uri for the copy, and offers it in an
     * ATTACH_DATA ("set as") chooser with read and write grants. If no activity handles the
     * chooser, it opens WallpaperSupport's picker when one is available. Failing that, it streams
     * the asset into WallpaperManager the same way setAsWallpaper does.
     */
    private void launchSetAsIntent(int index)
    {
        if (wallpaperEnabled)
        {

            String photoPath = getPhotoPath(index);

            if (photoPath != "")
            {
                // wallpaperEnabled is true inside this branch, so the export uses the "wallpaper"
                // base name.
                Uri savedUri = exportPhoto(index, wallpaperEnabled);

                // getMediaStoreUri returns null when the exported file does not exist, and nothing
                // further is launched in that case.
                final Uri targetUri = getMediaStoreUri(this, new File(savedUri.getPath()));
                // When wallpaper is enabled, we have to first export the photo before doing
                // the following operations on it.
                if (targetUri != null)
                {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(targetUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title ));
                    // NEW_TASK is added to the chooser intent before it is started from this
                    // activity.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try
                    {
                        startActivity(chooserIntent);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        if (WallpaperSupport.hasWallpaperPicker())
                        {
                            // No chooser target was found, fall back to WallpaperSupport
                            WallpaperSupport.openWallpaperPicker(this);
                        }
                        else
                        {
                            try
                            {
                                if (photoPath != "")
                                {
                                    try
                                    {
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(photoPath);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        try
                                        {
                                            wm.setStream(is);
                                        }
                                        finally
                                        {
                                            is.close();
                                        }
                                    }
                                    catch (IOException ioex)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }

                                }

                            }
                            catch (NullPointerException nullexcp)
                            {
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * This single instance is both registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Shared between the direct WallpaperManager paths, which set it, and WallpaperSetReceiver,
     * which shows the toast and clears it.
     */
    private boolean wallpaperPending = false;

    private boolean captionsVisible = captionsEnabled;
    /**
     * Null until onCreate fills it, before the adapter is attached, so the first fragments getItem
     * builds receive the store.
     */
    private CaptionStore captionSettings = null;

    public void onCreate(Bundle savedInstanceState)
    {
      
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery66413_activity_title);

        // "CaptionState" is the same key written in onSaveInstanceState and read in
        // onRestoreInstanceState; it defaults to true when absent.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

        captionSettings = CaptionStore.getInstance(this);

        // register for wallpaper intent
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(wallpaperReceiver, filter);



        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

            pager = (PhotoViewPager) findViewById(R.id.pager);
            // Converts 16dp to pixels for the gap between pages; at a display density of 2.0 this
            // gives 32 px.
            pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
            pager.setAdapter(pagerAdapter);
            // The activity itself receives page events, so captions are refreshed while scrolling
            // and on selection.
            pager.setOnPageChangeListener(this);


        if (honorIndexExtra)
        {
            Bundle extras = getIntent().getExtras();
            int initialIndex = -1;
            if (extras != null)
            {
                // The -1 default means no extra was passed, and the pager stays on its first page;
                // otherwise it jumps there without animation.
                initialIndex = extras.getInt("index_position", -1);
            }

            if (initialIndex != -1)
            {
                pager.setCurrentItem(initialIndex, false);
            }
        }

        // The same banner is loaded again from onDelayedAdLoad.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.welnerio.Short.Haircuts.ads.AdPlacement.CONTENT);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    /**
     * Swaps the two Unpinned detail styles for their Pinned counterparts; any other style from the
     * superclass is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int returnValue = super.getDetailOverridesResId();

        if ( returnValue == R.style.DetailOverrides_UnpinnedWithBackgroundImage )
            returnValue = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if ( returnValue == R.style.DetailOverrides_UnpinnedNoImage )
            returnValue = R.style.DetailOverrides_PinnedNoImage;

        return returnValue;
    }

    @Override
    protected boolean isParentReachable()
    {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState)
    {
        // Restores the caption state before super runs; the key defaults to true.
        if (inState != null)
        {
            captionsVisible = inState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (outState != null)
        {
            // Written under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            outState.putBoolean("CaptionState", captionsVisible);
        }

    }


    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
        super.onCreateContextMenu( menu, v, menuInfo );

        // Items are told apart by group id, 1 for wallpaper and 3 for share, since both use item
        // id 0; onContextItemSelected switches on the group.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        
    
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        
    
        if (menu != null)
        {
            // Items for disabled features are removed from the inflated menu. The share item is
            // added in code under R.id.share, so onOptionsItemSelected can match it, and it is
            // always shown as an action with an icon.
            if (!captionsEnabled)
            {
                
                    menu.removeItem(R.id.captions);
                }
            if (!wallpaperEnabled)
            {
                
                    menu.removeItem(R.id.set_as_wallpaper);
                }

        }
        
        if (shareEnabled)
        {
            MenuItem shareItem = menu.add( Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share );
            if( shareItem != null )
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon( R.drawable.ic_share_black_24dp );
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.captions:
                captionsVisible = !captionsVisible;
                
                
            
                
                int currentPosition = pager.getCurrentItem();
                // The current page is animated. Other live pages are updated without animation in
                // the loop below, and pages built later pick up captionsVisible through getItem.
                refreshFragment(currentPosition, captionsVisible, true);
        

                // Walks every position in the weak-reference map; the current page was already
                // animated above, and positions whose fragment has been collected give null and
                // are skipped.
                for (int index = 0; index < pagerAdapter.getCount(); ++index)
                {
                    PhotoViewerFragment f = null;
                    WeakReference<Fragment> fRef = pagerAdapter.fragmentRefs.get(index);
                    if (fRef != null)
                        f = (PhotoViewerFragment) fRef.get();

                    if (index != currentPosition && f != null)
                        f.setCaptionsVisible(captionsVisible, false);
                }
                return true;

            case R.id.set_as_wallpaper:
            
                // Wallpaper setting goes through the storage-permission check first.
                ensureStoragePermission();
                return true;
    
            case R.id.share:
            
                // Shares the page now shown; a null chooser, from a missing photo or a failed
                // copy, launches nothing.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null)
                    startActivity(shareChooser);
                return true;
    
            default:
            
                return super.onOptionsItemSelected(menuItem);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The group id selects the action, matching the groups added in onCreateContextMenu.
        int currentIndex = pager.getCurrentItem();
        if (currentIndex != -1)
        {
            // For context menu, we use the group id
            switch (item.getGroupId())
            {
                
                    case 1:
                
                    if (wallpaperEnabled)
                    {
                        ensureStoragePermission();
                    }
                    return true;

                    // Group 2 is not added by onCreateContextMenu; it is consumed here with no
                    // action.
                    case 2:
                
                    return true;

                    case 3:
                
                    if (shareEnabled)
                    {
                        // Launch the share chooser for the current photo
                        Intent shareIntent = createShareChooser(currentIndex);
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    return true;

    
                default:
            
                    return super.onContextItemSelected(item);
            }
        }
        else
            return super.onContextItemSelected(item);
    }




    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // Unregisters the receiver that onCreate registered, so it stops receiving once the
        // activity is destroyed.
        super.onDestroy();
    
        // Release the wallpaper intent
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    
    
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    
    
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Loads the banner into the same layout slot that onCreate uses.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.welnerio.Short.Haircuts.ads.AdPlacement.CONTENT);
    }
}
