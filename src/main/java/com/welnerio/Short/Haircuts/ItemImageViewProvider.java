/*
 * Contract for extracting an item's image view from a data-binding object.
 */
package com.welnerio.Short.Haircuts;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface ItemImageViewProvider {
	View getItemImageViewFromBinding(ViewDataBinding binding);
}
