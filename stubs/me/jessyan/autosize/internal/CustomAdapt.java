// Small working replacement for AndroidAutoSize (not served): an activity implementing this is
// adapted to its own size in dp, on its width or its height.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
