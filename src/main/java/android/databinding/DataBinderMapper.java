/*
 * Every lookup answers that no binding exists: both getDataBinder forms return null, getLayoutId
 * gives 0 for any tag, and convertBrIdToString gives null for any id, whatever the arguments.
 */
package android.databinding;

import android.view.View;

/**
 * What the data-binding compiler generates into an app with no binding layouts (this build runs no
 * such compiler): ViewDataBinding creates one when it is first loaded, and there is no layout to
 * map.
 */
class DataBinderMapper {
    /**
     * Minimum SDK level kept as a constant; nothing in this class reads it.
     */
    final static int TARGET_MIN_SDK = 14;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
