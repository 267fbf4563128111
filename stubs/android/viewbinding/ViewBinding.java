package android.viewbinding;

import android.view.View;

/** Stand-in for com.android.databinding:viewbinding (not served): databinding 9.x's ViewDataBinding implements it. */
public interface ViewBinding {
    View getRoot();
}
