package com.veldadex.jiangjiumeng.xblsdkapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.veldadex.jiangjiumeng.Utils;

import java.io.File;

public class BaseUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        return Utils.isAppInstalled(context, packageName);
    }

    /** Opens the installed app through its launch intent; does nothing if it has none. */
    public static void startAppWithPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /** Opens appPkg's detail page in the market app marketPkg; false if that cannot be started. */
    public static boolean launchAppDetail(Context context, String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        intent.setPackage(marketPkg);
        return startMarket(context, intent);
    }

    public static boolean goToSamsungappsMarket(Context context, String appPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + appPkg));
        return startMarket(context, intent);
    }

    private static boolean startMarket(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * File name for a download: the URL's last path segment without query, with format appended
     * when it does not already end with it ("" when the URL ends in "/").
     */
    public static String resolveRemoteFilename(String url, String format) {
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.length() == 0 || name.toLowerCase().endsWith(format)) {
            return name;
        }
        return name + format;
    }

    public static void startAppInstall(Context context, String apkPath) {
        Utils.installApk(context, apkPath);
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void clear(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                clear(child);
            }
        }
        file.delete();
    }
}
