package com.veldadex.jiangjiumeng.xblsdkapp.util;

public class PopularizeConst {

    /** Folder (ending in a separator) the apks are downloaded to; set by PopularizeVActivity.startUrl. */
    public static String SD_DOWNLOAD_PATH;

    public static boolean isLandscapeScreen = false;
}
