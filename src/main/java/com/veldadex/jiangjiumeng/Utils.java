/*
 * Static helpers shared across the app. They find the foreground activity or package, convert
 * between dp and px, list installed app markets and open a market detail page, and show styled
 * toasts. They also check whether apps are installed, cache version and device identifiers, store
 * two boolean settings, request storage permissions, launch APK installs and read manifest
 * meta-data. Several methods read or write BaseApplication.INSTANCE and static AppConst fields, so
 * the application object must exist before they are called. Several of them catch exceptions and
 * return a fallback such as "", "0" or null instead of throwing.
 */
package com.veldadex.jiangjiumeng;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import cn.tallavik.tools.MainActivity;
import com.veldadex.jiangjiumeng.constract.AppConst;
import com.veldadex.jiangjiumeng.view.CustomImageView;
import com.youban.xblmagic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

public class Utils {
    /**
     * Created lazily on the first getInstance call. Every other member is static, so the instance
     * holds no state of its own.
     */
    private static Utils INSTANCE;

    /**
     * The last toast from the text-only setToast, kept so cancelToast can remove it before the
     * next one is shown.
     */
    private static Toast toastDialog;

    public static Utils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Utils();
        }
        return INSTANCE;
    }


    /**
     * Returns a short class name, a package name or "". Above KitKat it finds the first foreground
     * or visible process whose reason code is REASON_UNKNOWN and takes its first package. It then
     * prefers the top task's short class name and falls back to that package. On older versions it
     * reads the top task first and scans processes only when the top package is empty.
     */
    public static String getActivityOnTop(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = "";
        // The condition is SDK_INT > KITKAT, so this branch runs on API 20 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
            // 枚举进程
            for (ActivityManager.RunningAppProcessInfo process : runningApps) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                        process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    if (process.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                        String[] pkgArray = process.pkgList;
                        if (pkgArray != null && pkgArray.length > 0) {
                            packageName = pkgArray[0];
                            // 优先返回栈顶Activity的类名，取不到时返回包名
                            try {
                                // Any exception from the task query falls back to the package name
                                // already found.
                                List<ActivityManager.RunningTaskInfo> taskInfos = manager.getRunningTasks(1);
                                if (taskInfos != null && taskInfos.size() > 0) {
                                    ActivityManager.RunningTaskInfo task = taskInfos.get(0);
                                    if (null != task.topActivity) {
                                        // The short class name is relative when the class lives
                                        // inside its package. For example, package com.a with
                                        // class com.a.B gives ".B".
                                        return task.topActivity.getShortClassName();
                                    }
                                }
                                return packageName;
                            } catch (Exception e) {
                                return packageName;
                            }
                        }
                    }
                }
            }

            // If no process matches, this is still the initial "".
            return packageName;
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfos = manager.getRunningTasks(1);
            if (taskInfos != null && taskInfos.size() > 0) {
                ActivityManager.RunningTaskInfo task = taskInfos.get(0);
                if (null == task.topActivity) {
                    return "";
                }
                String topPackage = task.topActivity.getPackageName();
                // return shortClassName
                packageName = task.topActivity.getShortClassName();
                // Process packages are consulted only when the top activity has an empty package
                // name; otherwise the short class name is returned.
                if (TextUtils.isEmpty(topPackage)) {
                    List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
                    // 枚举进程
                    for (ActivityManager.RunningAppProcessInfo process : runningApps) {
                        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                                process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            if (process.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                                String[] pkgArray = process.pkgList;
                                if (pkgArray != null && pkgArray.length > 0) {
                                    return pkgArray[0];
                                }
                            }
                        }
                    }
                    return packageName;
                }
            }
            return packageName;
        }
    }


    /**
     * dp 转化 px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 6.67 dp at density 3.0 gives 20.01 + 0.5 = 20.51, which truncates to 20.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px 转化 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction. For example, 100 px at density 2.75 gives 36.36 +
        // 0.5, which truncates to 36.
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 获得应用市场的包名列表
     */
    public static ArrayList<String> queryInstalledMarketPkgs(Context context) {
        // Never returns null: a null context or no matches gives an empty list.
        ArrayList<String> pkgs = new ArrayList<String>();
        if (context == null)
            return pkgs;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        // Activities that declare the APP_MARKET category and handle ACTION_MAIN are treated as
        // app markets.
        intent.addCategory("android.intent.category.APP_MARKET");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos == null || infos.size() == 0)
            return pkgs;
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            String pkgName = "";
            try {
                ResolveInfo info = infos.get(i);
                // A failure here leaves pkgName empty, and the entry is skipped. A package with
                // several matching activities is added once per activity.
                pkgName = info.activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(pkgName))
                pkgs.add(pkgName);
        }
        return pkgs;
    }


    /**
     * 到某一个市场去完成应用详情的打开
     */
    public static void launchAppDetail(String appPkg, String marketPkg, Context context) {

        try {
            if (TextUtils.isEmpty(appPkg))
                return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With an empty market package, no target app is set and the system resolves any app
            // that handles the URI.
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);

            // NEW_TASK lets this start from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any exception, such as no app handling the URI, is swallowed, and nothing happens.
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * 提示
     */
    public static void setToastLeft(Context context, String msgStr, int drawableId) {

        try {
            // 最短时长
            Toast toast = Toast.makeText(context, msgStr, Toast.LENGTH_SHORT);
            // The horizontal offset is 700 scaled by AppConst.X_DENSITY, measured from the left
            // edge.
            toast.setGravity(Gravity.LEFT, (int) (700 * AppConst.X_DENSITY), 0);
            // getView can return null, so every use of layout below is null-checked; the whole
            // body is also wrapped in a catch.
            LinearLayout layout = (LinearLayout) toast.getView();

            if (layout != null)
                layout.setBackgroundColor(Color.parseColor("#c0222222"));
            // drawableId设置要显示的图片

            ImageView image = new ImageView(context);
            // The image is inserted at index 0, which puts it before the message text.
            image.setImageResource(drawableId);
            if (layout != null)
                layout.addView(image, 0);

            TextView message = layout == null ? null : (TextView) layout.findViewById(android.R.id.message);
            if (message != null) {
                message.setGravity(Gravity.CENTER);
                message.setTextColor(Color.parseColor("#ffffff"));
            }
            toast.show();
        } catch (Exception e) {
        }
    }


    /**
     * 提示
     */
    public static void setToast(Context context, int id, String msgStr) {
        // A centred long toast with a CustomImageView placed before the text. Only the addView
        // call checks for a null layout.
        Toast toast = Toast.makeText(context, msgStr, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout layout = (LinearLayout) toast.getView();
        ImageView image = new CustomImageView(context);
        image.setImageResource(id);
        if (layout != null)
            layout.addView(image, 0);
        toast.show();
    }


    /**
     * 居中显示的文字提示，会先取消上一次的提示
     */
    public static void setToast(Context context, String msgStr, float textSize) {
        // Cancelling first makes rapid calls replace the visible toast instead of queueing behind
        // it.
        cancelToast();
        // 最短时长
        toastDialog = Toast.makeText(context, msgStr, Toast.LENGTH_SHORT);
        toastDialog.setGravity(Gravity.CENTER, 0, 0);
        toastDialog.setDuration(Toast.LENGTH_SHORT);
        View toastLayout = toastDialog.getView();
        if (toastLayout != null) {
            // Padding values are raw pixels, not dp.
            toastLayout.setPadding(50, 25, 50, 25);
            toastLayout.setBackgroundResource(R.drawable.round_rectangle_10dp_half_trans);
        }
        TextView message = toastLayout == null ? null : (TextView) toastLayout.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextSize(textSize);
            message.setTextColor(context.getResources().getColor(R.color.yb_color_ffffffff));
            // Keeps the message on one line at the requested text size.
            message.setSingleLine();
        }
        if (toastDialog != null) {
            toastDialog.show();
        }

    }

    public static void cancelToast() {
        if (toastDialog != null) {
            toastDialog.cancel();
        }
    }

    /**
     * 将px值转换为dip或dp值，保证尺寸大小不变
     */
    public static int px2dp(Context context, float pxValue) {
        // Same computation and rounding as px2dip.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 检测某个应用是否安装
     */
    public static boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<>();
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            // Collects every installed package name, then does an exact, case-sensitive contains
            // check.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        // 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    // 检查是否安装了对应的app
    public static boolean isAppInstalled(Context context, String uri) {
        // Unlike isAvilible, this compares case-insensitively and stops at the first match.
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        List<PackageInfo> list = pm.getInstalledPackages(0);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).packageName.equalsIgnoreCase(uri)) {
                installed = true;
                break;
            }
        }

        return installed;
    }

    // get App versionName
    public static String getAppVersionName(Context context) {
        // Computed once per process and cached in AppConst.CURRENT_VERSION; later calls return the
        // cache. It also compares the current version code with the stored one. For example, a
        // stored 5 against a current 6 sets isCurverFirstInstall to true and stores 6. On the next
        // launch 6 equals 6, so the flag is false.
        if (TextUtils.isEmpty(AppConst.CURRENT_VERSION)) {
            try {
                PackageInfo pi = null;
                // The package lookup is serialised with any other code that locks the same class
                // object.
                synchronized (MainActivity.class) {
                    PackageManager pm = context.getPackageManager();
                    String packageName = context.getPackageName();
                    pi = pm.getPackageInfo(packageName, 0);
                }
                AppConst.CURRENT_VERSION = pi.versionName;
                AppConst.CURRENT_VERSION_CODE = pi.versionCode;

                int localCode = BaseApplication.INSTANCE.getLocalVersionCode();
                AppConst.lastVersionCode = localCode;
                String localVersionName = BaseApplication.INSTANCE.getLocalVersionName();
                // An empty versionName from the package falls back to the stored name.
                if (TextUtils.isEmpty(AppConst.CURRENT_VERSION)) {
                    AppConst.CURRENT_VERSION = localVersionName;
                } else {
                    if (!AppConst.CURRENT_VERSION.equals(localVersionName)) {
                        // The stored name is rewritten only when it differs from the current one.
                        BaseApplication.INSTANCE.setLocalVersionName(AppConst.CURRENT_VERSION);
                    }
                }
                //判断是否是第一次安装
                AppConst.isCurverFirstInstall = AppConst.CURRENT_VERSION_CODE != AppConst.lastVersionCode;
                if (AppConst.isCurverFirstInstall) {
                    // 设置为当前版本号
                    BaseApplication.INSTANCE.setLocalVersionCode(AppConst.CURRENT_VERSION_CODE);
                }
            } catch (Exception e) {
                // On any failure only the version name is filled in from storage; the version code
                // fields keep their earlier values.
                AppConst.CURRENT_VERSION = BaseApplication.INSTANCE.getLocalVersionName();
            }
        }
        return AppConst.CURRENT_VERSION;
    }

    /**
     * 获取设备标识ANDROID_ID
     * 每次获得 如果shared preferences中存在 则直接返回 否则 从system settings中读并保存
     */

    public static String getAndroidId(Context context) {
        // Returns the cached value unless it is null, "0", "" or "null". In those cases it reads
        // ANDROID_ID and stores it. A null read is stored and returned, so the next call tries
        // again. An exception gives "0" without storing anything.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String udid = preferences.getString(AppConst.KEY_UDID, null);
        if (udid == null || udid.equals("0") || udid.equals("") || udid.equals("null")) {
            try {
                udid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                preferences.edit().putString(AppConst.KEY_UDID, udid).commit();
            } catch (Exception e) {
                udid = "0";
            }
        }
        return udid;
    }


    /**
     * 获取设备ID
     * 每次获得 如果shared preferences中存在 则直接返回 否则 从TelephonyManager中读并保存
     */
    public static String getDeviceId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = preferences.getString(AppConst.KEY_TELEPHONY_SERVICE_DEVICE_ID, null);
        if (imei == null || imei.equals("0") || imei.equals("") || imei.equals("null")) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Reading the device id requires phone-state permission. A denied permission
                // throws SecurityException, which ends in the "0" fallback.
                imei = telephonyManager.getDeviceId();
                preferences.edit().putString(AppConst.KEY_TELEPHONY_SERVICE_DEVICE_ID, imei).commit();
            } catch (Exception e) {
                imei = "0";
            }
        }
        return imei;
    }

    /**
     * 设置是否自动锁定
     */
    public static void setAutoLock(boolean is) {
        // commit writes synchronously into the SHARE_CACHE_TAG preferences. isAutoLock reads the
        // same key and defaults to false.
        BaseApplication.INSTANCE.getSharedPreferences(AppConst.SHARE_CACHE_TAG, Activity.MODE_PRIVATE).edit()
                .putBoolean(AppConst.CONFIG_IS_AUTO_LOCK, is).commit();
    }

    public static boolean isAutoLock() {
        return BaseApplication.INSTANCE.getSharedPreferences(AppConst.SHARE_CACHE_TAG, Activity.MODE_PRIVATE)
                .getBoolean(AppConst.CONFIG_IS_AUTO_LOCK, false);
    }

    /**
     * 设置是否单曲循环
     */
    public static void setSingleRepeat(boolean is) {
        // Stored in the same preference file as the auto-lock flag. isSingleRepeat defaults to
        // false.
        BaseApplication.INSTANCE.getSharedPreferences(AppConst.SHARE_CACHE_TAG, Activity.MODE_PRIVATE).edit()
                .putBoolean(AppConst.CONFIG_IS_SINGLE_REPEAT, is).commit();
    }

    public static boolean isSingleRepeat() {
        return BaseApplication.INSTANCE.getSharedPreferences(AppConst.SHARE_CACHE_TAG, Activity.MODE_PRIVATE)
                .getBoolean(AppConst.CONFIG_IS_SINGLE_REPEAT, false);
    }

    /**
     * 判断是否可以申请权限
     * 6.0才使用动态权限
     */
    public static boolean canMakePermiss() {

        LogUtil.e("sdk  version", "SDK_VERSION " + Build.VERSION.SDK_INT);

        // True on API 23 and above, where runtime permissions apply.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * 请求权限
     */
    public static void requestStorePermiss(Activity activity) {

        // Request code 20 identifies this request when PermissionGen delivers the result.
        PermissionGen.with(activity)
                .addRequestCode(20)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .request();

    }


    public static void installApk(final Context context, final String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            LogUtil.e("安装路径", path);
            // On N and later the file is shared through a content URI whose authority is
            // packageName + ".fileprovider", with read access granted. Only that read-grant flag
            // is added there; NEW_TASK is set only on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致，参数3  共享的文件
                Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                //Granting Temporary Permissions to a URI
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as a missing provider or no installer activity, is only logged.
            LogUtil.e("应用安装error", e.getMessage());
        }
    }

    /*
     * This method returns the value of the <meta-data> element of the specified
     * key in the application manifest, or null if no value has been found.
     */
    public static String getMetaValue(Context context, String key) {
        // A null context or key returns null before any lookup.
        if (context == null || key == null) {
            return null;
        }

        String msg = null;
        try {
            ApplicationInfo ai;
            // The application info lookup is serialised with other code that locks the same
            // context object.
            synchronized (context) {
                ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
            }

            Bundle bundle = null;
            if (ai != null) {
                bundle = ai.metaData;
            }
            if (bundle != null) {
                // Bundle.getString returns null when the stored value is not a String; for
                // example, a numeric meta-data value gives null.
                msg = bundle.getString(key);
            }
        } catch (Exception e) {
        }

        return msg;
    }
}
