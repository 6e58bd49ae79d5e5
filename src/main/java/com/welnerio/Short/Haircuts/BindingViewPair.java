/*
 * Contract for picking a primary and a secondary view out of a data-binding object.
 */
package com.welnerio.Short.Haircuts;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface BindingViewPair {
	View getPrimaryView(ViewDataBinding binding);
	View getSecondaryView(ViewDataBinding binding);
}
