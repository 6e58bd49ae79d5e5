/*
 * onCreate applies the detail theme overlay, has the subclass set its content view, then shows or
 * hides the support action bar and enables Up as the subclass answers. onStart posts
 * onDelayedAdLoad to the main looper once per instance, so it runs after the current start pass
 * completes. ParentNavigationHelper gives subclasses a shared test for offering Up.
 */
package com.welnerio.Short.Haircuts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;

/**
 * Base of the app's screens. The subclass hooks decide the content view, the detail style, the
 * action bar with its title and Up arrow, and the banner load that runs once after start.
 */
public abstract class AndromoActivity extends AppCompatActivity {
	/**
	 * Set on the first onStart and never cleared, so restarts of the same instance post nothing; a
	 * recreated activity starts again with false.
	 */
	private boolean delayedAdLoadPosted = false;

	/**
	 * Up is offered when the activity is one of its parent's listed classes and the app's
	 * navigation style is the one asked for.
	 */
	public static class ParentNavigationHelper {
		public boolean isParentReachable(AndromoActivity activity, String style) {
			// Both must match: the activity's simple class name must be in its parent list, and
			// the navigation_style string resource must equal the requested style.
			return Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getSimpleName())
					&& activity.getString(R.string.navigation_style).equals(style);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The detail style sets the window colour, unless the activity handles that itself.
		if (isDetailActivity() && !getHandleCustomWindowColor()) {
			// Applied before setContentView with force true, so the inflated views see the
			// overridden attributes.
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		setContentView();

		// Can be null when the theme supplies no action bar, so both branches sit behind this
		// check.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (isToolbarEnabled()) {
				actionBar.show();
				// Up goes to the parent activity named in the manifest.
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			} else {
				actionBar.hide();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!delayedAdLoadPosted) {
			delayedAdLoadPosted = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onDelayedAdLoad();
				}
			});
		}
	}

	protected abstract void setContentView();

	protected boolean isDetailActivity() {
		return false;
	}

	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	protected void setToolbarTitle(int resId) {
		setTitle(resId);
	}

	protected abstract boolean isParentReachable();

	public abstract String[] getParentClassNamesArray();

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	/**
	 * Called once, after the first start; subclasses load their banner here.
	 */
	public void onDelayedAdLoad() {
	}
}
