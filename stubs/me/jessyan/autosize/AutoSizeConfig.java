// Small working replacement for AndroidAutoSize (not served): the design size from the manifest
// meta-data, the screen size, and the adaptation of every activity when it is created or started.
// It starts itself for the running application on first use (and again for a new application).
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import me.jessyan.autosize.internal.CustomAdapt;
import me.jessyan.autosize.utils.ScreenUtils;

public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private Application application;
    private int designWidthInDp;
    private int designHeightInDp;
    int screenWidth;
    int screenHeight;
    private onAdaptListener onAdaptListener;

    public static AutoSizeConfig getInstance() {
        try {
            // Unlike AndroidAutoSize, which starts itself at app startup through its own content
            // provider, this starts on the first getInstance call and again whenever the current
            // application changes.
            Application current = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (current != INSTANCE.application) INSTANCE.init(current);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return INSTANCE;
    }

    private void init(Application application) {
        this.application = application;
        try {
            Bundle meta = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            designWidthInDp = meta.getInt("design_width_in_dp");
            designHeightInDp = meta.getInt("design_height_in_dp");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        int[] size = ScreenUtils.getScreenSize(application);
        screenWidth = size[0];
        screenHeight = size[1];
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapt(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                adapt(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Unlike the library, there is no CancelAdapt check here, so every created or started activity
     * is adapted.
     */
    private void adapt(Activity activity) {
        if (onAdaptListener != null) onAdaptListener.onAdaptBefore(activity, activity);
        if (activity instanceof CustomAdapt) {
            CustomAdapt custom = (CustomAdapt) activity;
            AutoSize.autoConvertDensity(activity, custom.getSizeInDp(), custom.isBaseOnWidth());
        } else {
            AutoSize.autoConvertDensity(activity, designWidthInDp, true);
        }
        if (onAdaptListener != null) onAdaptListener.onAdaptAfter(activity, activity);
    }

    public void setOnAdaptListener(onAdaptListener onAdaptListener) {
        this.onAdaptListener = onAdaptListener;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }

    public int getDesignHeightInDp() {
        return designHeightInDp;
    }
}
