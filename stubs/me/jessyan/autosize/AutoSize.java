// Small working replacement for AndroidAutoSize (not served): sets the density so that the screen
// width (or height) in pixels spans the given size in dp.
package me.jessyan.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AutoSize {
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        float density = (isBaseOnWidth ? config.screenWidth : config.screenHeight) / sizeInDp;
        setDensity(activity.getResources().getDisplayMetrics(), density);
        setDensity(activity.getApplication().getResources().getDisplayMetrics(), density);
    }

    private static void setDensity(DisplayMetrics metrics, float density) {
        metrics.scaledDensity = density * metrics.scaledDensity / metrics.density;
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
