package com.veldadex.jiangjiumeng.view;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounded-rectangle outline over the whole view, used with setClipToOutline to round the video's
 * corners.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SurfaceViewOutlineProvider extends ViewOutlineProvider {

    private final float mRadius;

    public SurfaceViewOutlineProvider(float radius) {
        mRadius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
    }
}
