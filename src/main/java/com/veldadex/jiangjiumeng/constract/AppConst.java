/*
 * Global state for the app: server base URLs, preference and intent keys, storage paths, shared
 * data set elsewhere, and screen metrics. BASE_URL, URL_BASE_URL_AD_SWICTH and URL_BASE_URL all
 * read the system property "xblmagic.server" first. Setting it sends all three to the same host,
 * and only when it is absent does each fall back to its own default. The screen fields stay zero
 * until readScreenParams is called with an Activity.
 */
package com.veldadex.jiangjiumeng.constract;

import android.app.Activity;
import android.os.Environment;
import android.view.Display;

import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import com.veldadex.jiangjiumeng.bean.AlbumInfo;
import com.veldadex.jiangjiumeng.bean.RecAppBean;

import java.util.HashMap;
import java.util.List;

public class AppConst {

    public static String BASE_URL = System.getProperty("xblmagic.server", "https://api.example");

    /**
     * Built once when the class loads, so later changes to BASE_URL do not change this URL.
     */
    public static String EXIT_APP_RECCOMMAND_URL = BASE_URL + "/xblbase/xbl_AR_exit_buttom_recommand.php";

    /**
     * Shared through a static field and null until assigned; readers such as ErgeAppDialog check
     * for null first.
     */
    public static RecAppBean recAppBean;

    public static List<AlbumInfo.ResultBean.SongBean> songBeanArrayList;

    public static final String URL_BASE_URL_AD_SWICTH = System.getProperty("xblmagic.server", "https://adswitch.example");

    /**
     * Raw, unsynchronized map, so its keys and values are unchecked and callers on different
     * threads must coordinate.
     */
    public  static HashMap hashMap = new HashMap();

    public static final String SHARE_CACHE_TAG = "MAP_SHARE_CACHE_TAG";

    public static final String CONFIG_IS_SINGLE_REPEAT = "CONFIG_IS_SINGLE_REPEAT";
    public static final String CONFIG_IS_AUTO_LOCK = "CONFIG_IS_AUTO_LOCK";
    public static final String IS_PRIVACY_PROTOCOL = "IS_PRIVACY_PROTOCOL";

    public static final String PLAY_INDEX = "playIndex";

    public static  final String KEY_TELEPHONY_SERVICE_DEVICE_ID = "KEY_TELEPHONY_SERVICE_DEVICE_ID";
    public static final String KEY_UDID ="udid";


    /**
     * The debug flag picks the fallback host only when the system property is not set.
     */
    public static final String URL_BASE_URL = System.getProperty("xblmagic.server", LogUtil.DEBUG?"https://test-app.example":"https://app.example");

    public static final String SAVE_DIRECTROY = "/youban/xblar/";

    /**
     * Read at class load, so SD_DOWNLOAD_PATH and SD are fixed to the storage root found at that
     * moment.
     */
    public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** 下载目录 */
    public static final String SD_DOWNLOAD_PATH = SDPATH + "/Downloads/";
    /** sd卡下文件夹目录 */
    public static final String SD = SDPATH + "/youban/xblar/";

    public static final String IS_DOWNLOADING_ERGE = "IS_DOWNLOADING_ERGE";

    public static final String EXIT_AR_ENTER_ERGE = "EXIT_AR_ENTER_ERGE";


    public static final String GROUPID = "groupid";
    public static final String SETID = "setid";
    public static int app = 2;

    public static final String SRCID ="srcid";

    public static final String XBLAR = "/xblar/";
    public static final String YOUBAN = "/youban";

    /**
     * These four values stay 0 until readScreenParams runs.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static float X_DENSITY;
    public static float Y_DENSITY;
    /**
     * Reference size for portrait; the density factors below are ratios against these values.
     */
    public static int DEFAULT_SCREEN_HEIGHT = 1920;
    public static int DEFAULT_SCREEN_WIDTH = 1080;


    public static final String LAST_VERSION_CODE = "LAST_VERSION_CODE";  //上一个版本是什么

    public static final String LOCAL_APK_PATH = "LOCAL_APK_PATH";
    public static int lastVersionCode;

    public static String CURRENT_VERSION ;

    public static int  CURRENT_VERSION_CODE;

    public static boolean isCurverFirstInstall = false;   //当前版本是不是第一次安装

    public static final String LOCAL_VERSION_NAME_FOR_VALID = "LOCAL_VERSION_NAME_FOR_VALID";

    public static final String EXIT_AR_BACK = "com.xiaobanlong.ar.Back";


    public static void readScreenParams(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        // Sorts the sides so width is always the shorter one. A 1920x1080 landscape display gives
        // SCREEN_WIDTH 1080 and SCREEN_HEIGHT 1920.
        SCREEN_WIDTH = w > h ? h : w;
        SCREEN_HEIGHT = w > h ? w : h;
        // The float cast avoids integer division. For 720x1280, X_DENSITY = 720/1080 ≈ 0.667 where
        // int math gives 0, and Y_DENSITY = 1280/1920 ≈ 0.667.
        X_DENSITY = (float) SCREEN_WIDTH / DEFAULT_SCREEN_WIDTH;
        Y_DENSITY = (float) SCREEN_HEIGHT / DEFAULT_SCREEN_HEIGHT;
    }
}
