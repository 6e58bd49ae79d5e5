/*
 * RecyclerView item decoration that adds the same offset on all four sides of every item. It also
 * pads the RecyclerView itself by that amount and turns off clipping to padding. The offset is
 * half of itemWidthInches, converted by DisplayUtils.dpToPx; for example, 16 becomes
 * dpToPx(context, 8).
 */
package com.welnerio.Short.Haircuts;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class PaddingItemDecoration extends RecyclerView.ItemDecoration {
	private int padding;

	public PaddingItemDecoration(Context context, float itemWidthInches) {
		final float half = itemWidthInches / 2.0f;
		padding = DisplayUtils.dpToPx(context, half);
	}

	@Override
	public final void getItemOffsets(final Rect outRect, final View view,
																	 final RecyclerView parent,
																	 final RecyclerView.State state) {
		// Only the left padding is compared, so the parent is re-padded when that side differs
		// rather than on every call.
		if (parent.getPaddingLeft() != padding) {
			parent.setPadding(padding, padding, padding, padding);
			parent.setClipToPadding(false);
		}
		outRect.top = padding;
		outRect.bottom = padding;
		outRect.left = padding;
		outRect.right = padding;
	}
}
