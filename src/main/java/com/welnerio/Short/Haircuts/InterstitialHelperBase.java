/*
 * Base class for interstitial ad helpers. Subclasses report the ad's state and readiness, and
 * showAd stores an action to run when the ad is dismissed or finished, or right away when no ad
 * can be shown. The paths in onAdDismissed, onAdFinished and showAd that end an interstitial each
 * call AdLoader.onInterstitialDone. Static fields hold shared audio state for a nested receiver.
 */
package com.welnerio.Short.Haircuts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
  static Context appContext;
  static AudioItem pendingAudioItem = null;
  static AudioServiceReceiver audioReceiver;
  static boolean awaitingAudioItem = false;
  static android.support.v4.content.LocalBroadcastManager localBroadcastManager;
  private Runnable pendingAction;
  boolean enabled = true;
  
  /**
   * Runs the stored action at most once, because it is cleared after running and a second call
   * does nothing.
   */
  private void runPendingAction()
  {
    if (this.pendingAction != null)
    {
      this.pendingAction.run();
      this.pendingAction = null;
    }
  }
  
  protected abstract int getAdState();
  
  public String getAdUnitId()
  {
    return "developer_forgot_about_this_one";
  }
  
  protected abstract boolean hasAdReady();
  
  protected abstract boolean isAdShowing();
  
  protected abstract boolean isAdLoaded();
  
  protected abstract void loadAd();
  
  /**
   * Runs the action only in the COMPLETED state; onAdFinished below also accepts CLOSED.
   */
  protected final void onAdDismissed()
  {
    if (getAdState() == AdState.COMPLETED) {
      runPendingAction();
    }
    AdLoader.onInterstitialDone();
  }
  
  protected final void onAdFinished()
  {
    if ((getAdState() == AdState.CLOSED) || (getAdState() == AdState.COMPLETED)) {
      runPendingAction();
    }
    AdLoader.onInterstitialDone();
  }
  
  /**
   * Returns whether an ad was ready. When it was not, or the state is DISABLED or UNAVAILABLE, the
   * action has already run before this returns.
   */
  public final boolean showAd(Runnable action)
  {
    // A new action replaces any earlier action that has not run yet.
    this.pendingAction = action;
    if (getAdState() == AdState.DISABLED)
    {
      runPendingAction();
      AdLoader.onInterstitialDone();
      return false;
    }
    boolean ready = hasAdReady();
    if ((!ready) || (getAdState() == AdState.UNAVAILABLE))
    {
      runPendingAction();
      AdLoader.onInterstitialDone();
    }
    return ready;
  }
  
  protected abstract boolean canShowAd(Activity activity);
  
  public static class AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Only a Paused state does anything: while awaitingAudioItem is set, the parcelable extra
     * becomes pendingAudioItem and the flag is cleared, so only the first Paused broadcast after
     * that is recorded.
     */
    public void onReceive(Context context, Intent intent) {
      if ((intent != null) && ("".equals(intent.getAction()))) {
        String state = intent.getStringExtra("");

        switch (AudioPlayback.State.valueOf(state))
        {
          case Paused:
            if (awaitingAudioItem)
            {
              pendingAudioItem = ((AudioItem) intent.getParcelableExtra(""));
              awaitingAudioItem = false;
            }
            break;
          default:
            break;
        }
      }
    }
  }

}
