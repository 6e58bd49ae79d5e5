/*
 * Callback for a click on a view, receiving that view and the BindingViewHolder it belongs to.
 */
package com.welnerio.Short.Haircuts;

import android.view.View;

public interface ItemClickListener {
	void onItemClick(View source, BindingViewHolder viewHolder);
}
