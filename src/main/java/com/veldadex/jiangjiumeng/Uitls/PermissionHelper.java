/*
 * Wraps one activity. isAllRequestedPermissionGranted checks the three listed permissions and
 * applyPermissions asks for them under one request code. The activity must forward its own
 * onRequestPermissionsResult here, or the listener is never told.
 */
package com.veldadex.jiangjiumeng.Uitls;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the run-time permissions the app uses; the listener is told once the request is
 * answered, whether granted or not.
 */
public class PermissionHelper {
    /**
     * This is the code that onRequestPermissionsResult matches; results carrying any other code
     * are ignored here.
     */
    private static final int REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    private Activity mActivity;
    private OnApplyPermissionListener mListener;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
        mListener = listener;
    }

    /**
     * True only when every entry of PERMISSIONS is granted; the loop stops at the first missing
     * one.
     */
    public boolean isAllRequestedPermissionGranted() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void applyPermissions() {
        ActivityCompat.requestPermissions(mActivity, PERMISSIONS, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is never read, so a listener that needs the outcome can call
        // isAllRequestedPermissionGranted; without a listener the answer is dropped.
        if (requestCode == REQUEST_CODE && mListener != null) {
            mListener.onAfterApplyAllPermission();
        }
    }

    public interface OnApplyPermissionListener {
        void onAfterApplyAllPermission();
    }
}
