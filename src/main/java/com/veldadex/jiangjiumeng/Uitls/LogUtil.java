package com.veldadex.jiangjiumeng.Uitls;

import android.util.Log;

/**
 * Logs only while DEBUG; DEBUG also selects the test host in AppConst.URL_BASE_URL.
 */
public class LogUtil {
    public static final boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }
}
