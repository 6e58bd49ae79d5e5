/*
 * A banner helper that never displays anything: shouldShow, attachToGroup and loadIntoView each
 * return false, and getHeight reports zero, so no space is reserved for a banner.
 */
package com.welnerio.Short.Haircuts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullBannerAd extends BannerHelperBase
{
	public NullBannerAd() { /* Empty; disables ads */ }

	@Override
	protected final boolean shouldShow()
	{
		return false;
	}

   @Override
   protected final int getHeight()
   {
      return 0;
   }

	@Override
	public final boolean attachToGroup( Activity activity, ViewGroup target, int nth )
	{
		return false;
	}

	@Override
	protected final boolean loadIntoView( Activity activity, View target )
	{
		return false;
	}
	
}
