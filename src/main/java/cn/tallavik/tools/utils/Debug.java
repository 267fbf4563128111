/*
 * Writes info-level messages to the Android log under one shared tag.
 */
package cn.tallavik.tools.utils;

import android.util.Log;

public class Debug
{
    private final static String LOG_TAG = "BTools";

    public static void log(String msg)
    {
        Log.i(LOG_TAG,msg);
    }
}
