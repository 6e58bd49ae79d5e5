/*
 * Makes a RecyclerView that drops its adapter each time it is detached from the window, so after
 * reattaching it shows nothing until an adapter is set again.
 */
package com.welnerio.Short.Haircuts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
  public DetachingRecyclerView(Context context) {
    super(context);
  }

  public DetachingRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onDetachedFromWindow() {
    // The superclass detach runs first, while the adapter is still set. The true argument in the
    // following swapAdapter call asks RecyclerView to remove and recycle the existing item views.
    super.onDetachedFromWindow();
    // Release the adapter once the view is detached
    swapAdapter(null, true);
  }
}
