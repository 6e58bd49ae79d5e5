/*
 * Shows a swipeable pager of photo assets listed in a string-array resource, with each page a
 * PhotoViewerFragment built from parallel file, title and caption arrays. One captionsVisible flag
 * is pushed to the visible and neighbouring pages on scroll, on selection and from the
 * options-menu toggle, and it is kept across recreation through the saved-instance bundle. The
 * wallpaper and share actions, from either the options menu or the context menu, act on the
 * current page's asset. Wallpaper first checks WRITE_EXTERNAL_STORAGE, then copies the asset to
 * public Pictures, registers it with MediaStore and offers it through an ATTACH_DATA chooser,
 * falling back to WallpaperManager. Share copies the asset to internal files and sends it through
 * a FileProvider URI.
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
import android.provider.BaseColumns;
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

/**
 * Photo viewer activity for {@link R.array#Gallery66419_photo_files} images.
 */
public class Gallery66419_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so it is shared by every instance; isParentReachable delegates to it.
     */
    private static AndromoActivity.ParentNavigationHelper parentChecker = new AndromoActivity.ParentNavigationHelper();
    /**
     * Set by checkPermissionThenSetWallpaper and read by the rationale dialog's callback;
     * onRequestPermissionsResult matches the literal 2, which is the value stored here.
     */
    private int permissionRequestCode;
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int  pendingIndex = -1;
    /**
     * When true, onCreate opens the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once per instance; when false, the wallpaper menu entries are not shown and every
     * wallpaper method returns without acting.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean canShare = true;
	/**
	 * Caption visibility used when there is no saved state; when false, the captions toggle is
	 * removed from the options menu.
	 */
	private boolean captionsDefault = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set to true just before a direct WallpaperManager.setStream, and reset on IOException or
	 * once the receiver has shown its toast; the chooser path never sets it, so wallpaper changes
	 * made there show no toast from this activity.
	 */
	private boolean wallpaperPending = false;
    private boolean captionsVisible = captionsDefault;
	/**
	 * Assigned in onCreate before the adapter is attached, so every page built by getItem receives
	 * it.
	 */
	private CaptionStore captionHelper = null;


	/**
	 * Registered in onCreate and unregistered in onDestroy; it reacts to ACTION_WALLPAPER_CHANGED
	 * broadcasts.
	 */
	private class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

        	// Without this guard, any wallpaper change made while the activity is alive would show
        	// the success toast.
        	if (wallpaperPending)
        	{
        		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        		wallpaperPending = false;
        	}
        }
    }

	
	/**
	 * Pages are rebuilt from resources on demand; fragmentRefs keeps weak references keyed by
	 * position so the caption toggle can reach live pages without stopping them from being
	 * collected.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			
			super.destroyItem(container, position, object);
			// The map entry stays after destroyItem, but its reference is cleared, so a later
			// get() returns null and the caption loop skips that position.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final int getCount() {
			
			// Read from resources on each call; getItem indexes the titles and captions arrays by
			// the same position, so those arrays need at least this many entries.
			return getResources().getStringArray(R.array.Gallery66419_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {

			Resources res = getResources();
			if (res != null) {
				
				String[] files = res.getStringArray(R.array.Gallery66419_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery66419_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery66419_photo_captions);
				
				// When resources or any of the arrays are unavailable, getItem returns null
				// instead of a fragment.
				if (files != null && titles != null && captions != null) {

					// Uses the same asset prefix as getPhotoAssetPath, so an entry "a.jpg" opens
					// "Gallery66419/gallery_6/a.jpg".
					return PhotoViewerFragment.newInstance("Gallery66419/gallery_6/" + files[position],
							titles[position], 
							captions[position],
                            captionsVisible,
							captionHelper);
				}

			}
			
			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			
			// The superclass returns the fragment already held for this position, or calls getItem
			// to build one; each call replaces the position's weak reference with one to the
			// returned fragment.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				// The cast relies on getItem producing only PhotoViewerFragment instances.
				PhotoViewerFragment pvf = (PhotoViewerFragment) item;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(pvf));
			}
			
			return item;
		}
	}

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // During a drag, the page at position and the one to its right can both be on screen, so
        // both receive the caption state without animation; updateFragmentState ignores position +
        // 1 past the last page.
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.activeView = null;
        updateFragmentState(position, captionsVisible, false);
    }

	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery66419_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {

		int id = super.getDetailOverridesResId();
		// Unpinned detail styles are swapped for their pinned counterparts; any other id is
		// returned unchanged.
		if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			id = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
			id = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return id;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {

		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		int currentIndex = pager.getCurrentItem();
		// With no current page, the item is passed to the superclass instead of being handled
		// here.
		if (currentIndex == -1) {
			
			return super.onContextItemSelected(item);
		}
		
    	Intent intent = null;
		int groupId = item.getGroupId();
		// Group ids match those added in onCreateContextMenu (1 wallpaper, 3 share); every item id
		// is 0, so only the group tells them apart.
		switch (groupId) {

			case 1: {
				
				if (canSetWallpaper) {

					checkPermissionThenSetWallpaper();
				}
				
				break;
				
			}

			case 2: {
				
				// unused
				
				break;
			}
			
			case 3: {
				
				if (canShare) {
					
					intent = createShareChooser(currentIndex); 
					if (intent != null) {
						
						startActivity(intent);
					}
				}
				
				break;
			}
				
			default: {
				return super.onContextItemSelected(item);
			}
		}
		
		// The item counts as handled even when canSetWallpaper or canShare stopped the action from
		// running.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery66419_activity_title);

        // The key defaults to true when absent; onRestoreInstanceState reads the same key again
        // later.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        captionHelper = CaptionStore.getInstance(this);

		// register broadcast listener to detect wallpaper changed
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
	    // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
	    // the activity.
	    registerReceiver(wallpaperReceiver, filter);
	    
		// activate the adapter for images in the pager
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		// activate the pager and set the adapter
		pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to pixels, for example 32 px on a display with density 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);
		
        // This activity's page callbacks keep captions in step as pages appear.
        pager.setOnPageChangeListener(this);
        
        if (useIntentIndex) {

	        // specify the initial photo to be viewed based on index in bundle data (if intent contains data)
	        Bundle b = getIntent().getExtras();
	        int index = -1;
	        if (b != null) {
	        	// -1 means no index extra was supplied; any other value is handed straight to the
	        	// pager, and ViewPager clamps it into the adapter's range.
	        	index = b.getInt("index_position", -1);
	        }
	        
	        if (index != -1) {

	        	// false jumps to the page without a scroll animation.
	        	pager.setCurrentItem(index, false);
	        }
        }
        
        LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
        // A banner is loaded here and again from onDelayedAdLoad, into the same layout.
        AdLoader.loadBanner(this, ll, AdPlacement.CONTENT);
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if (canSetWallpaper) {

			// Group ids 1 and 3 are the values onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		
		if (canShare) {
			
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

    @Override
	public boolean onCreateOptionsMenu(Menu options) {

    	getMenuInflater().inflate(R.menu.photo_viewer_options_menu, options);

    	if (options != null) {

			// Items that are disabled for this activity are removed from the inflated menu instead
			// of being hidden.
			if (!captionsDefault) {
				options.removeItem(R.id.captions);
			}

			if (!canSetWallpaper) {
				options.removeItem(R.id.set_as_wallpaper);
			}
		}

    	if (canShare) {
			// The share item is added in code; SHOW_AS_ACTION_ALWAYS places its icon on the
			// toolbar.
			MenuItem item = options.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

    	return super.onCreateOptionsMenu(options);
	}
    
    @Override
    public void onDelayedAdLoad() {
    	
    	super.onDelayedAdLoad();
    	
        LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, ll, AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
    	
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.captions:{
                // The current page animates the change, while the other cached pages switch
                // without animation; pages built later pick up the new value because getItem reads
                // captionsVisible.
                captionsVisible = !captionsVisible;
                int currentIndex = pager.getCurrentItem();
                updateFragmentState(currentIndex, captionsVisible, true);
                for (int i=0; i<pagerAdapter.getCount(); i++)
                {
                    Fragment cached = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    // The current page is skipped because updateFragmentState has already updated
                    // it with animation.
                    if (i != currentIndex && fragment != null)
                    {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            }

			case R.id.set_as_wallpaper:{
				checkPermissionThenSetWallpaper();
				return true;
			}

			case R.id.share: {
				Intent intent = createShareChooser(pager.getCurrentItem());
				if (intent != null) {
					startActivity(intent);
				}
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public void onPause() {
        super.onPause();
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
	    switch (requestCode) {
	    	case 2:
	    		// grantResults is empty when the request is interrupted; on a grant, the wallpaper
	    		// is taken from the page current now, which may differ from the page current when
	    		// the request was made.
	    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    			setWallpaper(pager.getCurrentItem());
		        }
	        break;

	    	default:
	    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    		break;
	    }
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Uses the same key and default as onCreate, so the value saved in onSaveInstanceState is
        // restored.
        if (savedInstanceState != null) captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) outState.putBoolean("CaptionState", captionsVisible);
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
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
        
    private void checkPermissionThenSetWallpaper()
    {
    	permissionRequestCode = 2;
    	
        // When the permission is granted, the wallpaper is set at once; otherwise the permission
        // is requested, after an OK/Cancel rationale dialog when Android asks for one, and the
        // result arrives in onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; the permission is requested
                // again once the user confirms the dialog.
            	
        		showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
        			@Override 
        			public final void onClick(DialogInterface dialog, int which) {
        				// Cancel also calls this listener, so only the positive button goes on to
        				// request the permission.
        				if (which == DialogInterface.BUTTON_POSITIVE) {
        					ActivityCompat.requestPermissions(Gallery66419_Content.this,
        						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                				permissionRequestCode);
        				}
        			}
        		});
            } 
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } 
        else {
        	
        	setWallpaper(pager.getCurrentItem());
        }    	
    	
    }

    private Uri saveImageToStorage(int index, boolean setWallpaper)
    {
    	Uri result = null;
    	
        String assetFilePath = getPhotoAssetPath(index);
        if (assetFilePath != "")
        {
			Uri uri = Uri.parse(assetFilePath);
			if (uri != null)
			{
				String fileName = uri.getLastPathSegment();
				// The extension keeps its dot, for example ".jpg" from "a.jpg".
				String extension = fileName.substring(fileName.lastIndexOf("."));
				

				String title = fileName;
				
	            // Wallpaper copies are named "wallpaper" with the asset's extension, so "a.png"
	            // becomes "wallpaper.png"; other copies keep the asset's own file name.
	            if (setWallpaper)
	            {
            	   if (fileName != null && !"".equals(fileName)) {
    	               extension = fileName.substring(fileName.lastIndexOf("."));
            		   title = "wallpaper";
                   }
	               else
	               {
	            	   title = "wallpaper";
	            	   extension = ".jpg";
	               }
	            }
	            else
	            {
                   if (fileName != null && !"".equals(fileName)) {
                   }
	               else
	               {
	            	   title = "image";
	            	   extension = ".jpg";
	               }
	            	
	            }


	            File file = null;

	            File directory = null;
	            // FROYO is API 8; older releases build the Pictures path by hand under the
	            // external storage root.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	            	
	            	directory = new File(Environment.getExternalStoragePublicDirectory(
	                        Environment.DIRECTORY_PICTURES), File.separator + "Short Haircuts");

	            } else {

	            	directory = new File(Environment.getExternalStorageDirectory()
	                    	+ File.separator + "Pictures"
	                    	+ File.separator + "Short Haircuts");
	            }

	            if (!directory.exists()) {
	                directory.mkdirs();
	            }
	            
	            String pathName = directory.getAbsolutePath();
	            if (pathName != null) {
		            // A name that exists is bumped with a counter, so this never overwrites an
		            // earlier copy.
		            pathName = buildUniqueFileName(pathName, title, extension);
	            }
	
				if (pathName != null) {

					result = Uri.parse(pathName);
					
					if (result != null) {
						file = new File(result.getPath());
					}
				}				

				if (file != null) {

					try {
						// openFd works only on assets stored uncompressed in the APK; for a
						// compressed asset it throws an IOException, which the catch below
						// handles.
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetFilePath);
						
						copyAssetToFile(afd, file);
						// The media scanner broadcast makes the new file visible to gallery apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
						
					}
					catch (IOException ioe)
					{
					   ioe.printStackTrace();
					   // A partial copy is removed so it is not offered as the wallpaper.
					   file.delete();
					   Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}

        }

        return result;
    }
    
    private static String buildUniqueFileName(String pathName, String tag, String suffix) {

		String fileName = tag + suffix;

		File proposedFile = new File(pathName, fileName);
		int count = 0;

		while (proposedFile.exists()) {

			count++;
			fileName = tag + count + suffix;
			proposedFile = new File(pathName, fileName);
		}

		return "file://"
				+ pathName
				+ File.separator + fileName;
  
    }    
    
	// Get a MediaProvider URI pointing to the supplied file, inserting it into
	// MediaProvider if necessary
	private static Uri findOrInsertMediaUri(Context ctxt, File f) {
		// Looks up the image row whose _data column equals the absolute path; a row with _ID 42
		// yields EXTERNAL_CONTENT_URI/42. When there is no row it inserts one holding only the
		// path, and it returns null when the file does not exist. The cursor is closed on both
		// branches.
		String filePart = f.getAbsolutePath();
		Cursor c = ctxt.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { BaseColumns._ID }, "_data=? ",
				new String[] { filePart }, null);
		Uri result = null;
		if (c != null && c.moveToFirst()) {
			result = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					String.valueOf(c.getInt(c
							.getColumnIndex(BaseColumns._ID))));
		} else if (f.exists()) {
			ContentValues vals = new ContentValues();
			vals.put(MediaStore.MediaColumns.DATA, filePart);
			result = ctxt.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, vals);
		}
		if (c != null) {
			c.close();
		}
		return (result);
	}

    private void updateFragmentState(int index, boolean captionsVisible, boolean animate)
    {
        // The bounds check lets callers pass neighbouring positions such as position + 1 without
        // checking them first.
        if (index >= 0 && index < pagerAdapter.getCount())
        {
            // instantiateItem returns the fragment held for this position or builds one, and it
            // refreshes the adapter's weak reference.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * Copies in 8 KB chunks; both streams are closed in finally, with the input closed first, and
     * exceptions are logged and rethrown so saveImageToStorage's catch can delete the partial
     * file.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File outputFile) throws IOException {
    	
        InputStream assetIn = null;
        OutputStream out = null;
        try {

           byte[] buffer = new byte[1024 * 8];
           int read;

           assetIn = new BufferedInputStream(asset.createInputStream());
           out = new BufferedOutputStream(new FileOutputStream(outputFile));

           while ((read = assetIn.read(buffer)) != -1) {
              out.write(buffer, 0, read);
           }
           
        }
        catch (IOException e)
        {
           e.printStackTrace();
           throw e;
        }
        finally 
        {
           try {
              
              if (assetIn != null)
            	  assetIn.close();
              
              if (out != null)
            	  out.close();
           }
           catch (IOException e)
           {
              e.printStackTrace();
              throw e;
           }

        }
     }
    
    private void showConfirmDialog(String message, final DialogInterface.OnClickListener callback) {

		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery66419_Content.this);
		// Both buttons share one listener, so the callback tells them apart by its which argument.
		builder.setMessage(message).setPositiveButton(android.R.string.ok, callback).setNegativeButton(android.R.string.cancel, callback);
		android.support.v7.app.AlertDialog ad = builder.create();
		ad.show();
	}
    
    /**
     * Copies the asset to getFilesDir() under the current time in milliseconds plus the asset's
     * extension, then shares it as a FileProvider URI. It returns null when sharing is disabled,
     * the index has no asset or any step throws.
     */
    private Intent createShareIntent(int index) {
    	
        Intent shareIntent = null;

    	if (canShare) {

			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			
	        String assetFilePath = getPhotoAssetPath(index);
	        if (assetFilePath != "") {

	            String extension = assetFilePath.substring(assetFilePath.lastIndexOf("."));
	        	String fileName = System.currentTimeMillis() + extension;
	        	File cacheFile = new File(getFilesDir(), fileName);
	        	try {

		            InputStream inputStream = getAssets().open(assetFilePath);
		            byte[] buffer = new byte[1024];
		            int count;
		            FileOutputStream fos = new FileOutputStream(cacheFile);
		            // read returns -1 at end of stream, which ends the loop through the > 0 test.
		            while ((count= inputStream.read(buffer, 0, 1024))>0)
		            {
		                fos.write(buffer, 0, count);
		            }
		            fos.close();
		            inputStream.close();

		            // The authority is the package name plus ".provider"; getUriForFile only
		            // resolves files under paths configured for that authority.
		            Uri uri = FileProviderWrapper.getUriForFile(
		            		getApplicationContext(), 
		            		getPackageName() + ".provider", 
		            		cacheFile);

		            // Gives the receiving app read access to the content URI for this intent only.
		            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	            
        		}
	        	
	        	catch (Exception e) {

	        		shareIntent = null;
	        	}
	        }
	        else {
	        	shareIntent = null;
	        }
	    }

	    return shareIntent;
    }

    /**
     * Returns null when sharing is disabled or the share intent could not be built; both callers
     * then skip startActivity.
     */
    private Intent createShareChooser(int index) {

    	Intent shareChooser = null;
    	if (canShare) {

        	Intent shareIntent = createShareIntent(index);
        	if (shareIntent != null) {
        		
        		shareChooser = Intent.createChooser(
        				shareIntent,
        				getString(R.string.share_using));
        	}
    	}
    	
    	return shareChooser;
    }

    /**
     * Returns "" for an out-of-range index or a blank array entry, and the wallpaper and share
     * methods check for that value before using the asset.
     */
    private String getPhotoAssetPath(int index) {
    	
    	String assetFilePath = "";
    	
        String[] photoFiles = getResources().getStringArray(R.array.Gallery66419_photo_files);
        if (index >= 0 && index < photoFiles.length)
        {
        	if (!"".equals(photoFiles[index])) {
        		assetFilePath = "Gallery66419/gallery_6/" + photoFiles[index];
        	}
        }
        
        return assetFilePath;
    }

    private void setWallpaper(int index) {

    	if(canSetWallpaper) {

	    	// On API 9 and above, or when WallpaperSupport supports it, the image goes through the
	    	// chooser; WallpaperManager is used directly only otherwise.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsAttachData()) {
	    		
	    		setWallpaperViaChooser(index);
	    	}
	    	else {
	    		// Direct path: wallpaperPending is set before setStream so the wallpaper-changed
	    		// receiver shows its toast; on IOException the flag is reset and a failure toast
	    		// is shown.
	    		String assetFilePath = getPhotoAssetPath(index);
	            if (assetFilePath != "") {
	                InputStream is;
	                try {
	
	                    wallpaperPending = true;
	
	                    is = getResources().getAssets().open(assetFilePath);
	    				WallpaperManager wm = WallpaperManager.getInstance(this);
	    				try {
	    					wm.setStream(is);
	    				} finally {
	    					// The inner finally closes the asset stream whether or not setStream
	    					// succeeds.
	    					is.close();
	    				}
	                }
	                catch (IOException e) {
	                	wallpaperPending = false;
	                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	                }
	    		
	            }
	    	}
    	}
    }

    /**
     * Saves a public copy of the asset, resolves a MediaStore content URI for it and offers it to
     * apps that accept ATTACH_DATA; when MediaStore gives no URI, nothing further happens.
     */
    private void setWallpaperViaChooser(int index) {

    	if(canSetWallpaper) {
	    	String assetFilePath = getPhotoAssetPath(index);
	        if (assetFilePath != "") {
	        	
	        	// canSetWallpaper is true here, so the copy is named "wallpaper" with the asset's
	        	// extension.
	        	Uri fileUri = saveImageToStorage(index, canSetWallpaper);
				File file = new File(fileUri.getPath());
				
		        Uri mediaUri = findOrInsertMediaUri(this, file);
				if (mediaUri != null)
				{
					Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
			        wallpaperIntent.setDataAndType(mediaUri, "image/*");
			        wallpaperIntent.putExtra("mimeType", "image/*");
			        // Read and write grants let the chosen app open the MediaStore URI.
			        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			        if (canSetWallpaper) {
	
				        Intent chooserIntent = Intent.createChooser(
				        		wallpaperIntent,
				        		getString(R.string.set_as_chooser_title));
				        // NEW_TASK lets the chooser start as its own task.
				        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
			        	try {
			        		
			        		startActivity(chooserIntent);
			        	}
			        	
			        	catch (ActivityNotFoundException anfe) {					
							
			        		// If no activity handles the chooser, the wallpaper picker is
			        		// shown when one exists; otherwise the asset is set as the wallpaper
			        		// directly.
			        		if (WallpaperSupport.hasWallpaperPicker())
			        		{
			        			WallpaperSupport.openWallpaperPicker(this);
			        		}
			        		else {

			        			// no chooser available: set the wallpaper directly
			        			try {
			        				if (assetFilePath != "") {
			        					try {
			        						// Set before setStream, as in setWallpaper, so the
			        						// success toast appears when the change broadcast
			        						// arrives.
			        						wallpaperPending = true;
			        						InputStream is = getResources().getAssets().open(assetFilePath);
			        						try {
			        							WallpaperManager.getInstance(this).setStream(is);
			        						} finally {
			        							is.close();
			        						}
			        					}
			        					catch (IOException e) {
			        						wallpaperPending = false;
			        						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			        					}
			        				}
			        			}
			        			catch (NullPointerException npe) {
			        				// ignored
			        			}
			        		}
			        	}
			        }
				}
	        }
    	}
    }
}
