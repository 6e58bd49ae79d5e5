package com.welnerio.Short.Haircuts;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * An extension of the grid layout manager which adjusts its span count to the width of the
 * attached RecyclerView.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
  /**
   * Has no initializer, so a value stored by the overridden setSpanCount while the super
   * constructor runs is not reset afterwards.
   */
  protected int spanCount;

  public ColumnGridLayoutManager(Context context, int spanCount) {
    super(context, spanCount);
  }

  /**
   * One-shot listener: it removes itself on the first layout callback and then recomputes the
   * span. Below API 16 only the older removal method exists.
   */
  protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
    private RecyclerView recyclerView;

    public SpanCountUpdater(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
    }

    @Override
    public final void onGlobalLayout() {
      if (Build.VERSION.SDK_INT < 16) {
        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }

      // Update to the correct span
      GridLayoutManager layoutManager =
          (GridLayoutManager)recyclerView.getLayoutManager();
      layoutManager.setSpanCount(
          computeSpanCount(ColumnGridLayoutManager.this.spanCount));

    }
  }

  /**
   * The RecyclerView that uses this class.
   */
  protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

  /**
   * With the specified span count, the number of spans is expanded by at most a number
   * specified internally, but favors configurations that make the width of each cell closest to
   * the desired cell width (calculated internally).
   * @param defaultSpanCount The default spanCount, usually provided by the resources.
   * @return the proposed spanCount.
   */
  protected final int computeSpanCount(int defaultSpanCount) {
    // Weak reference, so this manager does not keep a detached RecyclerView alive. It is null
    // while detached, and the default is returned.
    RecyclerView recyclerView = recyclerViewRef.get();
    if (recyclerView == null) {
      return defaultSpanCount;
    } else if (recyclerView.getWidth() == 0) {
      // Wait for the recyclerview to be setup
      recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
          new SpanCountUpdater(recyclerView));

      return defaultSpanCount;
    }

    Context context = recyclerView.getContext();

    if (ScreenUtils.shouldExpandColumns(context)) {
      /*
      The number of spans is expanded by at most {@code MAX_EXTENDED_COLUMNS},
      but favors configurations that make the width of each cell closest to the desired
      cell width. The search stops once the difference starts growing again.
       */
      final int MAX_EXTENDED_COLUMNS = 9;
      int containerWidth = recyclerView.getWidth();
      // Target column width is the base grid width split over the default span. A defaultSpanCount
      // of 0 would divide by zero here.
      int minColumnWidthPx = ScreenUtils.getBaseGridWidth(context) / defaultSpanCount;
      int proposedCellCount = defaultSpanCount;
      int minProposedCellWidthDiff = Integer.MAX_VALUE;
      int previousCellWidthDiff = Integer.MAX_VALUE;
      // Example: container 1000, target 300, default 2. Two columns give 500 (diff 200), three
      // give 333 (diff 33), four give 250 (diff 50). The diff grows, so the search stops and 3 is
      // returned.
      for (int i = 0; i < MAX_EXTENDED_COLUMNS; i++) {
        int candidateColumnCount = defaultSpanCount + i;
        int candidateColumnWidth = containerWidth / candidateColumnCount;
        int candidateColumnWidthDiff = Math.abs(candidateColumnWidth - minColumnWidthPx);
        if (candidateColumnWidthDiff < minProposedCellWidthDiff) {
          minProposedCellWidthDiff = candidateColumnWidthDiff;
          proposedCellCount = candidateColumnCount;
        } else if (candidateColumnWidthDiff > previousCellWidthDiff) {
          break;
        }
        previousCellWidthDiff = candidateColumnWidthDiff;
      }
      return proposedCellCount;
    } else {
      return defaultSpanCount;
    }
  }

  @Override
  public void onAttachedToWindow(RecyclerView recyclerView) {
    super.onAttachedToWindow(recyclerView);

    // Store the recyclerView to be used when a new span count is asked for
    recyclerViewRef = new WeakReference<>(recyclerView);

    // And update the span count with one that considers the actual recyclerview's width
    setSpanCount(computeSpanCount(this.spanCount));
  }

  @Override
  public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
    super.onDetachedFromWindow(recyclerView, recycler);
    // Cleared so later computations fall back to the default span until the view is attached
    // again.
    recyclerViewRef = new WeakReference<>(null);
  }

  @Override
  public void setSpanCount(int spanCount) {
    super.setSpanCount(spanCount);
    // Keeps the first count, the constructor's default, so the updater and onAttachedToWindow
    // compute from it rather than from a span already widened.
    if (this.spanCount == 0) {
      this.spanCount = spanCount;
    }
  }
}
