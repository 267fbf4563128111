/*
 * Gets another app onto the device from an Activity: if the app is installed, the user is offered
 * to open it; otherwise an app store is launched; and failing that, the APK is fetched over HTTP
 * into PopularizeConst.SD_DOWNLOAD_PATH and handed to the installer. For one link, the
 * getRemoteFileinfo overloads choose between installing a complete local file at once, queueing
 * the download when CheckNet.checkNet returns 2, and asking the user in popDownloadDialog.
 * Downloads run one at a time on background threads: the head of downUrlList is the running
 * download, and currentProgress is 0 when none runs. Each transfer removes its own entry in
 * closeInnner and starts the new head, with queue changes made under the class lock.
 */
package com.veldadex.jiangjiumeng.xblsdkapp.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.veldadex.jiangjiumeng.Uitls.CheckNet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppPopularizeUtil {

    /**
     * Store package names; judgeDownBymarket matches the same strings as literals, and
     * openApkbrowser uses PKG_HUAWEI when no store launched and a market URL was given.
     */
    private static final String PKG_YINGYONGBAO = "com.tencent.android.qqdownloader";
    private static final String PKG_HUAWEI = "com.huawei.appmarket";
    private static final String PKG_VIVO = "com.bbk.appstore";
    private static final String PKG_OPPO = "com.oppo.market";
    private static final String PKG_SAMSUNG = "com.sec.android.app.samsungapps";
    private static final String PKG_XIAOMI = "com.xiaomi.market";
    private static final String PKG_MEIZU = "com.meizu.mstore";
    private static final String PKG_QIHOO360 = "com.qihoo.secstore";
    private static final String PKG_WANDOUJIA = "com.wandoujia.phoenix2";


    /**
     * Set when the confirmation dialog opens and cleared by each of its three buttons, so
     * popDownloadDialog returns without showing anything while one is already up.
     */
    public static boolean dialogShowing = false;


    /**
     * Percentage of the running download, written by the download thread and held at 99 while
     * bytes arrive; 0 is read by the enqueue paths as no download running, and closeInnner and the
     * failure path reset it.
     */
    private static int currentProgress;
    /**
     * Created by the first enqueue; index 0 is the download in progress and later entries wait
     * their turn.
     */
    private static List<RemoteFile> downUrlList;

    /**
     * A queued link with the byte count used as its expected length; a count of 0 makes the
     * download take the length from its own HTTP response.
     */
    static class RemoteFile {
        public String remoteUrl;
        public int totalBytes;

        public RemoteFile(String remoteUrl, int totalBytes) {

            this.remoteUrl = remoteUrl;
            this.totalBytes = totalBytes;
        }

        /**
         * Equality compares URLs only, so remove and indexOf can find an entry with a probe built
         * as new RemoteFile(url, 0).
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof RemoteFile) {
                RemoteFile o = (RemoteFile) object;
                if (o != null) {
                    return this.remoteUrl.equals(o.remoteUrl);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    public static int getCurrentProgress() {
        return currentProgress;
    }

    public static void resetCurrentProgress() {
        currentProgress = 0;
    }

    /**
     * Uses the same class lock as the enqueue blocks and closeInnner; the download failure path
     * calls it, which drops every waiting link, not just the failed one.
     */
    public static synchronized void cleanDownList() {
        if (downUrlList != null && downUrlList.size() > 0) {
            downUrlList.clear();
        }
    }

    /**
     * Asks the user to confirm a download when getRemoteFileinfo does not queue it at once; the
     * prompt shows the resolved file name and size text such as "1.43M".
     */
    private static void popDownloadDialog(final Activity cxt, final String url, String fileName, String fileSize, final int totalBytes, final boolean isfromad, final boolean needfinish) {
        if (dialogShowing)
            return;
        dialogShowing = true;
        DialogFactory.showDownloadfileDialog(cxt, new DialogAdapter() {

            public void onCloseClick() {
                dialogShowing = false;
            }

            public void onLeftClick() {
                dialogShowing = false;

            }

            // Confirming enqueues the link and starts it only when no download is running;
            // otherwise closeInnner of the running transfer starts it once it reaches the head of
            // the queue.
            public void onRightClick() {
                dialogShowing = false;
                if (downUrlList == null)
                    downUrlList = new ArrayList();
                downUrlList.add(new RemoteFile(url, totalBytes));
                if (currentProgress == 0)
                    startApkLoad(cxt, url, isfromad, totalBytes);
                StatService.onEvent(cxt, isfromad ? "appinstallbyad" : "appinstallbypc", "apk_local_download");
                if (needfinish)
                    cxt.finish();
            }

            public void onDismissDialog() {

            }


        }.putParameter("closeEnabled", true).putParameter("rightColor", Color.parseColor("#e33e0e")).putParameter("leftCommand", "取消").putParameter("rightCommand", "本地下载").putParameter("isLandscape", PopularizeConst.isLandscapeScreen)
                .putParameter("prompt", "文件名:" + fileName + "\n保存路径:内部存储/Downloads\n大小:" + fileSize));
    }

    /**
     * Handles a link for one hard-coded package: below API 14 it only shows a notice; if that
     * package is installed it offers to open it; otherwise a link without ".apk" loads in the
     * WebView and an ".apk" link goes to the probing getRemoteFileinfo overload.
     */
    public static void openYdsbrowser(final Activity cxt, WebView view, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            DialogFactory.showSimplePromptDialog(cxt, new DialogAdapter().putParameter("closeEnabled", true).putParameter("hideOneButton", true).putParameter("leftCommand", "确定").putParameter("prompt", "当前手机系统版本太低，不支持云朵树应用"));
            StatService.onEvent(cxt, "appinstallbypc", "yds_unsupport_run");
            return;
        }
        if (BaseUtil.isAppInstalled(cxt, "com.youban.cloudtree")) {
            DialogFactory.showSimplePromptDialog(cxt, new DialogAdapter() {

                public void onRightClick() {
                    BaseUtil.startAppWithPackageName(cxt, "com.youban.cloudtree");
                }

            }.putParameter("leftCommand", "取消").putParameter("rightCommand", "打开云朵树").putParameter("closeEnabled", true).putParameter("prompt", "云朵树已安装,是否前往云朵树?"));
        } else {
            if (!url.contains(".apk")) {
                view.loadUrl(url);
            } else
                getRemoteFileinfo(cxt, url, ".apk", false, false);
        }
        // Logged after both the installed and the not-installed branch, but not after the version
        // notice, which returns early.
        StatService.onEvent(cxt, "appinstallbypc", "xt_openbrowser");
    }


    /**
     * Runs the decision on the UI thread for a link whose size the caller knows. A file in the
     * download folder with the resolved APK name and exactly fileSizeInbytes bytes is installed
     * directly. Otherwise the link is queued when CheckNet.checkNet returns 2, and in any other
     * case the confirmation dialog is shown.
     */
    public static void getRemoteFileinfo(final Activity cxt, final String fileloadUrl, final String format, final int fileSizeInbytes, final boolean isfromad, final boolean needfinish) {
        cxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String fileName = BaseUtil.resolveRemoteFilename(fileloadUrl, format);
                // Megabytes rounded to two decimals: 1,500,000 bytes is 1.4305, times 100 is
                // 143.05, rounded to 143, divided by 100 gives "1.43M"; 5,242,880 bytes gives
                // "5.0M".
                String fileSize = (Math.round(fileSizeInbytes / (1024f * 1024f) * 100) / 100f) + "M";
                boolean exists = false;
                String apkName = BaseUtil.resolveRemoteFilename(fileloadUrl, ".apk");
                if (!TextUtils.isEmpty(apkName)) {
                    File file = new File(PopularizeConst.SD_DOWNLOAD_PATH + apkName);
                    // The length must match exactly, so a partial or older file of the same name
                    // is not installed and the link is downloaded again.
                    if (file.exists() && fileSizeInbytes == file.length()) {
                        exists = true;
                    }
                }
                if (exists) {
                    BaseUtil.startAppInstall(cxt, PopularizeConst.SD_DOWNLOAD_PATH + apkName);
                    StatService.onEvent(cxt, isfromad ? "appinstallbyad" : "appinstallbypc", "apk_exist_install");
                    if (needfinish)
                        cxt.finish();
                } else {
                    if (CheckNet.checkNet(cxt) == 2) {
                        // The queue holds the running download first, so a link is started only
                        // when it is alone; the download threads change the queue under the same lock.
                        synchronized (AppPopularizeUtil.class) {
                            if (downUrlList == null)
                                downUrlList = new ArrayList();
                            downUrlList.add(new RemoteFile(fileloadUrl, fileSizeInbytes));
                            if (currentProgress == 0 && downUrlList.size() == 1)
                                startApkLoad(cxt, fileloadUrl, isfromad, fileSizeInbytes);
                        }
                        StatService.onEvent(cxt, isfromad ? "appinstallbyad" : "appinstallbypc", "apk_wifi_download");
                        if (needfinish)
                            cxt.finish();
                    } else {
                        // Activity.isDestroyed exists only from API 17, so on older systems this
                        // path shows nothing and the request ends here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            if (!cxt.isDestroyed())
                                popDownloadDialog(cxt, fileloadUrl, fileName, fileSize, fileSizeInbytes, isfromad, needfinish);
                    }
                }
            }

        });
    }

    /**
     * Learns the link's size on a new thread from the Content-Length header, then runs the same
     * decision as the other overload on the UI thread. The connection is dropped right after the
     * header is read; the body is fetched later by the download thread.
     */
    public static void getRemoteFileinfo(final Activity cxt, final String fileloadUrl, final String format, final boolean isfromad, final boolean needfinish) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(fileloadUrl);
                    Log.i("Async", " doInBackground url========" + url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setAllowUserInteraction(true);
                    // Identity encoding asks the server not to compress, so Content-Length is the
                    // file's own size, which is compared with the local file and shown to the
                    // user.
                    httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
                    httpURLConnection.setRequestProperty("User-Agent", "\u00a0Mozilla/5.0\u00a0(Windows\u00a0NT\u00a06.1;\u00a0WOW64)\u00a0AppleWebKit/537.36\u00a0(KHTML,\u00a0like\u00a0Gecko)\u00a0Chrome/37.0.2062.120\u00a0Safari/537.36");
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoInput(true);
                    // getContentLength returns -1 when the header is absent, and the threshold
                    // below rejects that value too.
                    final int remotesize = httpURLConnection.getContentLength();
                    httpURLConnection.disconnect();
                    // Responses under 100,000 bytes end the request silently: no dialog, toast or
                    // download.
                    if (remotesize < 100000) {
                        return;
                    }
                    final String fileName = BaseUtil.resolveRemoteFilename(fileloadUrl, format);
                    final String fileSize = (Math.round(remotesize / (1024f * 1024f) * 100) / 100f) + "M";
                    cxt.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            boolean exists = false;
                            String apkName = BaseUtil.resolveRemoteFilename(fileloadUrl, ".apk");
                            if (!TextUtils.isEmpty(apkName)) {
                                File file = new File(PopularizeConst.SD_DOWNLOAD_PATH + apkName);
                                if (file.exists() && remotesize == file.length()) {
                                    exists = true;
                                }
                            }
                            if (exists) {
                                BaseUtil.startAppInstall(cxt, PopularizeConst.SD_DOWNLOAD_PATH + apkName);
                                StatService.onEvent(cxt, isfromad ? "appinstallbyad" : "appinstallbypc", "apk_exist_install");
                                if (needfinish)
                                    cxt.finish();
                            } else {
                                if (CheckNet.checkNet(cxt) == 2) {
                                    synchronized (AppPopularizeUtil.class) {
                                        if (downUrlList == null)
                                            downUrlList = new ArrayList();
                                        downUrlList.add(new RemoteFile(fileloadUrl, remotesize));
                                        // Here 0 is passed as the byte count, so the download
                                        // thread takes the length from its own response. The queue
                                        // entry still records remotesize, which closeInnner uses
                                        // if this entry is later started as a new head.
                                        if (currentProgress == 0 && downUrlList.size() == 1)
                                            startApkLoad(cxt, fileloadUrl, isfromad, 0);
                                    }
                                    StatService.onEvent(cxt, isfromad ? "appinstallbyad" : "appinstallbypc", "apk_wifi_download");
                                    if (needfinish)
                                        cxt.finish();
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                        if (!cxt.isDestroyed())
                                            popDownloadDialog(cxt, fileloadUrl, fileName, fileSize, remotesize, isfromad, needfinish);
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any exception while probing, such as a malformed URL or a failed connection,
                    // ends in this toast with nothing queued.
                    cxt.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(cxt, "下载失败,请检查网络!", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Opens the app's page in one store, chosen by first match: the manufacturer's store if it is
     * installed, otherwise the first installed of three general stores in a fixed order. Only one
     * branch runs, so if its launch returns false no other store is tried. An empty manufacturer
     * string also gives false. The url argument is passed on as the app identifier, and callers
     * supply a package name.
     */
    public static boolean judgeDownBymarket(Activity activity, String url, boolean isfromad) {
        boolean isDownBymarket = false;
        if (!TextUtils.isEmpty(BaseUtil.getDeviceManufacturer())) {
            HashMap map = new HashMap();
            String market = "";
            String manufacture = BaseUtil.getDeviceManufacturer();
            // Manufacturer names compare ignoring case; a device of one of these makers without
            // its store installed falls through to the general stores.
            if ("oppo".equalsIgnoreCase(manufacture) && BaseUtil.isAppInstalled(activity, "com.oppo.market")) {
                isDownBymarket = BaseUtil.launchAppDetail(activity, url, "com.oppo.market");
                market = "oppo";
            } else if ("huawei".equalsIgnoreCase(manufacture) && BaseUtil.isAppInstalled(activity, "com.huawei.appmarket")) {
                isDownBymarket = BaseUtil.launchAppDetail(activity, url, "com.huawei.appmarket");
                market = "huawei";
            } else if ("vivo".equalsIgnoreCase(manufacture) && BaseUtil.isAppInstalled(activity, "com.bbk.appstore")) {
                isDownBymarket = BaseUtil.launchAppDetail(activity, url, "com.bbk.appstore");
                market = "vivo";
            } else if ("xiaomi".equalsIgnoreCase(manufacture) && BaseUtil.isAppInstalled(activity, "com.xiaomi.market")) {
                isDownBymarket = BaseUtil.launchAppDetail(activity, url, "com.xiaomi.market");
                market = "xiaomi";
            } else if ("samsung".equalsIgnoreCase(manufacture) && BaseUtil.isAppInstalled(activity, "com.sec.android.app.samsungapps")) {
                isDownBymarket = BaseUtil.goToSamsungappsMarket(activity, url);
                market = "samsung";
            } else if ("meizu".equalsIgnoreCase(manufacture) && BaseUtil.isAppInstalled(activity, "com.meizu.mstore")) {
                isDownBymarket = BaseUtil.launchAppDetail(activity, url, "com.meizu.mstore");
                market = "meizu";
            } else if (BaseUtil.isAppInstalled(activity, "com.tencent.android.qqdownloader")) {
                isDownBymarket = BaseUtil.launchAppDetail(activity, url, "com.tencent.android.qqdownloader");
                market = "yingyongbao";
            } else if (BaseUtil.isAppInstalled(activity, "com.qihoo.secstore")) {
                isDownBymarket = BaseUtil.launchAppDetail(activity, url, "com.qihoo.secstore");
                market = "360";
            } else if (BaseUtil.isAppInstalled(activity, "com.wandoujia.phoenix2")) {
                isDownBymarket = BaseUtil.launchAppDetail(activity, url, "com.wandoujia.phoenix2");
                market = "wandoujia";
            }
            if (isDownBymarket) {
                map.put("market", market);
            }
        }
        return isDownBymarket;
    }

    /**
     * Promotes an app that needs at least sdkVersion. An installed app gets an open prompt.
     * Otherwise the user is sent to a store when judgeDownBymarket launches one, or, failing that,
     * when marketUrl is non-empty. Analytics events are logged only for the four package names
     * listed.
     */
    public static void openApkbrowser(final Activity cxt, WebView view, final String packageName, final String appName, final int sdkVersion, final String downloadUrl, final String marketUrl, int fileSize, final boolean isFromAd, final boolean needFinish) {
        // The test is strict, so a device exactly at sdkVersion passes.
        if (Build.VERSION.SDK_INT < sdkVersion) {
            DialogFactory.showSimplePromptDialog(cxt, new DialogAdapter().putParameter("closeEnabled", true).putParameter("hideOneButton", true).putParameter("leftCommand", "确定").putParameter("prompt", "当前手机系统版本太低，不支持下载安装" + appName));
            StatService.onEvent(cxt, isFromAd ? "appinstallbyad" : "appinstallbypc", "app_unsupport_run");
            return;
        }
        if (BaseUtil.isAppInstalled(cxt, packageName)) {
            String shortAppName = appName;
            // Names over six characters are cut to their first six for the button and prompt; the
            // button size drops from 46 to 38 when the cut name is longer than four characters.
            if (!TextUtils.isEmpty(appName) && appName.length() > 6)
                shortAppName = appName.substring(0, 6);
            DialogFactory.showSimplePromptDialog(cxt, new DialogAdapter() {

                public void onRightClick() {
                    BaseUtil.startAppWithPackageName(cxt, packageName);
                    if (packageName.equalsIgnoreCase("com.xiaobanlong.main")) {
                        StatService.onEvent(cxt, "xblopen", "hometuijian", 1);
                    } else if (packageName.equalsIgnoreCase("com.youban.xblenglish")) {
                        StatService.onEvent(cxt, "xblyyopen", "hometuijian", 1);
                    } else if (packageName.equalsIgnoreCase("com.youban.xblpy")) {
                        StatService.onEvent(cxt, "xblpyopen", "hometuijian", 1);
                    } else if (packageName.equalsIgnoreCase("com.youban.ProjectMath")) {
                        StatService.onEvent(cxt, "xblsxopen", "hometuijian", 1);
                    }

                }

                public void onDismissDialog() {
                }

            }.putParameter("leftCommand", "取消").putParameter("rightCommand", "打开" + shortAppName).putParameter("isLandscape", PopularizeConst.isLandscapeScreen).putParameter("rightButtonSize", !TextUtils.isEmpty(shortAppName) && shortAppName.length() > 4 ? 38 : 46).putParameter("closeEnabled", true).putParameter("prompt", shortAppName + "已安装,是否前往" + shortAppName + "?"));
            StatService.onEvent(cxt, isFromAd ? "appinstallbyad" : "appinstallbypc", "app_already_install");

            // The click event is logged as soon as the prompt appears, while the matching open
            // event in onRightClick is logged only when the user chooses to open.
            if (packageName.equalsIgnoreCase("com.xiaobanlong.main")) {
                StatService.onEvent(cxt, "xblclick", "hometuijian", 1);
            } else if (packageName.equalsIgnoreCase("com.youban.xblenglish")) {
                StatService.onEvent(cxt, "xblyyclick", "hometuijian", 1);
            } else if (packageName.equalsIgnoreCase("com.youban.xblpy")) {
                StatService.onEvent(cxt, "xblpyclick", "hometuijian", 1);
            } else if (packageName.equalsIgnoreCase("com.youban.ProjectMath")) {
                StatService.onEvent(cxt, "xblsxclick", "hometuijian", 1);
            }

        } else {
            boolean judgeDownBymarket = judgeDownBymarket(cxt, packageName, isFromAd);
            if (judgeDownBymarket) {
                if (packageName.equalsIgnoreCase("com.xiaobanlong.main")) {
                    StatService.onEvent(cxt, "xblappstore", "hometuijian", 1);
                } else if (packageName.equalsIgnoreCase("com.youban.xblenglish")) {
                    StatService.onEvent(cxt, "xblyyappstore", "hometuijian", 1);
                } else if (packageName.equalsIgnoreCase("com.youban.xblpy")) {
                    StatService.onEvent(cxt, "xblpyappstore", "hometuijian", 1);
                } else if (packageName.equalsIgnoreCase("com.youban.ProjectMath")) {
                    StatService.onEvent(cxt, "xblsxappstore", "hometuijian", 1);
                }
            }
            // With no store launched and a market URL present, the page is opened in the
            // PKG_HUAWEI store whatever the manufacturer, and the same store events as above are
            // logged.
            if (!judgeDownBymarket && !TextUtils.isEmpty(marketUrl)) {
                BaseUtil.launchAppDetail(cxt, packageName, PKG_HUAWEI);
                if (packageName.equalsIgnoreCase("com.xiaobanlong.main")) {
                    StatService.onEvent(cxt, "xblappstore", "hometuijian", 1);
                } else if (packageName.equalsIgnoreCase("com.youban.xblenglish")) {
                    StatService.onEvent(cxt, "xblyyappstore", "hometuijian", 1);
                } else if (packageName.equalsIgnoreCase("com.youban.xblpy")) {
                    StatService.onEvent(cxt, "xblpyappstore", "hometuijian", 1);
                } else if (packageName.equalsIgnoreCase("com.youban.ProjectMath")) {
                    StatService.onEvent(cxt, "xblsxappstore", "hometuijian", 1);
                }
            }
        }
    }

    /**
     * Variant without an ad flag or size: below sdkVersion it shows a notice, an installed app
     * gets an open prompt, and otherwise, when no store launched, the download link is followed
     * unless it is already queued.
     */
    public static void openApkbrowser(final Activity cxt, WebView view, final String packageName, final String appName, final int sdkVersion, final String downloadUrl, final String marketUrl, final boolean needFinish) {
        if (Build.VERSION.SDK_INT < sdkVersion) {
            DialogFactory.showSimplePromptDialog(cxt, new DialogAdapter().putParameter("closeEnabled", true).putParameter("hideOneButton", true).putParameter("leftCommand", "确定").putParameter("prompt", "当前手机系统版本太低，不支持下载安装" + appName));
            StatService.onEvent(cxt, "appinstallbypc", "app_unsupport_run");
            return;
        }
        if (BaseUtil.isAppInstalled(cxt, packageName)) {
            String shortAppName = appName;
            if (!TextUtils.isEmpty(appName) && appName.length() > 6)
                shortAppName = appName.substring(0, 6);
            DialogFactory.showSimplePromptDialog(cxt, new DialogAdapter() {

                public void onRightClick() {
                    BaseUtil.startAppWithPackageName(cxt, packageName);
                }

                public void onDismissDialog() {
                }

            }.putParameter("leftCommand", "取消").putParameter("rightCommand", "打开" + shortAppName).putParameter("rightButtonSize", !TextUtils.isEmpty(shortAppName) && shortAppName.length() > 5 ? 36 : 46).putParameter("closeEnabled", true).putParameter("prompt", shortAppName + "已安装,是否前往" + shortAppName + "?"));
            StatService.onEvent(cxt, "appinstallbypc", "app_already_install");
        } else {
            boolean judgetMarket = judgeDownBymarket(cxt, packageName, false);
            // indexOf relies on RemoteFile.equals, so a link already queued or running is ignored
            // here rather than queued a second time.
            if (!judgetMarket)
                if (downUrlList == null || downUrlList.size() == 0 || downUrlList.indexOf(new RemoteFile(downloadUrl, 0)) == -1) {
                    if (!downloadUrl.contains(".apk")) {
                        view.loadUrl(downloadUrl);
                    } else
                        getRemoteFileinfo(cxt, downloadUrl, ".apk", false, needFinish);
                }
        }
    }

    /**
     * Starts one transfer on a new thread; the local class owns the connection, streams and flags
     * of that transfer, and its closeInnner advances the queue. Callers add the link to
     * downUrlList first, because closeInnner removes it by URL and then starts the new head.
     */
    private static void startApkLoad(final Activity cxt, final String fileloadUrl, final boolean isfromad, final int totalbytes) {

        class FileLoadAsync implements Runnable {

            /**
             * Milliseconds slept after each chunk of up to 10,240 bytes, spacing out reads on the
             * download thread.
             */
            private final static int sleepTime = 2;
            /**
             * finished ends the read loop and is set by closeInnner and close; paused holds the
             * loop; closed lets closeInnner run once.
             */
            private boolean finished = false;
            private boolean paused = false;
            private boolean closed = false;
            private String mFilename;
            private int curSize;
            private File outFile;


            public boolean isPaused() {
                return paused;
            }

            @Override
            public void run() {
                doInBackground();
            }

            /**
             * Kept in fields so closeInnner can close them from the normal path or the finally
             * block.
             */
            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;
            RandomAccessFile outputStream = null;
            private int length = 0;

            private void doInBackground() {
                try {
                    URL url = new URL(fileloadUrl);
                    Log.i("Async", " doInBackground url========" + url);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setAllowUserInteraction(true);
                    cxt.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(cxt, "开始下载,请稍候...", Toast.LENGTH_LONG).show();
                        }
                    });

                    // A byte count of 0 means the caller did not know the size, so this response's
                    // Content-Length is used; reading it also opens the connection.
                    length = totalbytes == 0 ? httpURLConnection.getContentLength() : totalbytes;
                    // Under 10,000 bytes, including -1, the transfer is abandoned after the start
                    // toast was already shown; closeInnner removes the entry and starts the next
                    // queued link.
                    if (length < 10000) {
                        closeInnner();
                        return;
                    }
                    inputStream = httpURLConnection.getInputStream();
                    mFilename = "downfile";
                    String apkName = BaseUtil.resolveRemoteFilename(fileloadUrl, ".apk");
                    if (!TextUtils.isEmpty(apkName)) {
                        mFilename = apkName;
                    }
                    // Bytes go to a ".tmp" file that gets the final name only once onPostExecute
                    // finds it complete, so the exact-size check in getRemoteFileinfo never sees a
                    // partial file.
                    outFile = new File(PopularizeConst.SD_DOWNLOAD_PATH + mFilename + ".tmp");
                    // A leftover ".tmp" is renamed aside and deleted; if the rename fails, the old
                    // file is opened as it is and written from its start.
                    if (outFile != null && outFile.exists()) {
                        if (outFile.renameTo(new File(PopularizeConst.SD_DOWNLOAD_PATH + mFilename + ".laji"))) {
                            File file = new File(PopularizeConst.SD_DOWNLOAD_PATH + mFilename + ".laji");
                            if (file.exists()) {
                                file.delete();
                            }
                            outFile = new File(PopularizeConst.SD_DOWNLOAD_PATH + mFilename + ".tmp");
                        }
                    }

                    outputStream = new RandomAccessFile(outFile, "rw");
                    outputStream.seek(0);
                    byte[] buffer = new byte[10240];
                    curSize = 0;
                    // The loop ends when the stream reports end of data, when curSize reaches
                    // length, or when finished is set.
                    while (!finished) {
                        while (this.paused) {
                            Thread.sleep(500);
                        }
                        int bytes = inputStream.read(buffer);
                        if (bytes != -1) {
                            outputStream.write(buffer, 0, bytes);
                            curSize += bytes;
                            // 51,200 of 1,024,000 bytes gives 5; the cap keeps 100 from ever being
                            // reported, and closeInnner resets the value to 0.
                            int progress = (int) (curSize * 100f / length);
                            if (progress > 99)
                                progress = 99;
                            currentProgress = progress;
                            if (curSize == length)
                                break;
                            Thread.sleep(sleepTime);
                        } else {
                            break;
                        }
                    }
                    // closeInnner runs before onPostExecute, so the next queued download is
                    // already running on its own thread while this file is checked, renamed and
                    // installed.
                    closeInnner();
                    onPostExecute();
                } catch (Exception e) {
                    // On failure the partial file is deleted and cleanDownList empties the queue;
                    // if closeInnner had not run yet, its call in finally finds the queue empty
                    // and starts nothing.
                    currentProgress = 0;
                    deleteDumpFile();
                    e.printStackTrace();
                    cxt.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(cxt, "下载失败,请检查网络!", Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // After success this second call returns at once through closed; after an
                    // exception this is where streams and connection are closed.
                    closeInnner();
                }
            }

            /**
             * BaseUtil.clear runs on its own thread, so the failing download thread does not wait
             * for the delete.
             */
            private void deleteDumpFile() {
                if (outFile != null && outFile.exists()) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            BaseUtil.clear(outFile);
                        }
                    }).start();
                }
                cleanDownList();
            }

            /**
             * Installs only when the temporary file holds at least length bytes: with length
             * 2,000,000 and a 1,990,000-byte file the shortfall is 10,000, so it returns and the
             * ".tmp" file stays.
             */
            private void onPostExecute() {
                try {
                    if (outFile == null) {
                        return;
                    }
                    int incompleteSpace = length - (int) outFile.length();
                    if (incompleteSpace > 0) {// 文件不完整
                        return;
                    }
                    if (outFile != null && outFile.exists()) {
                        File apkFile = new File(PopularizeConst.SD_DOWNLOAD_PATH + mFilename);
                        if (apkFile.exists())
                            BaseUtil.clear(apkFile);
                        // An existing file with the final name is cleared first, then the ".tmp"
                        // file takes its name and the installer starts on that path.
                        outFile.renameTo(new File(PopularizeConst.SD_DOWNLOAD_PATH + mFilename));
                    }
                    BaseUtil.startAppInstall(cxt, PopularizeConst.SD_DOWNLOAD_PATH + mFilename);
                    StatService.onEvent(cxt, isfromad ? "appinstallbyad" : "appinstallbypc", "apk_start_install");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }


            /**
             * The output file and connection are closed inside the inputStream check, so they are
             * closed only once getInputStream has succeeded.
             */
            private void closeInnner() {
                // reached from the body and from finally; the next queued download must start only once
                if (closed)
                    return;
                closed = true;
                finished = true;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                        inputStream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Progress drops to 0 even when a queued link is about to start, which is why the
                // getRemoteFileinfo enqueue paths also require a single queue entry before
                // starting one.
                currentProgress = 0;
                synchronized (AppPopularizeUtil.class) {
                    if (downUrlList != null) {
                        // Removes this transfer's entry by URL, then starts the entry now at index
                        // 0 with its recorded byte count on a new thread.
                        downUrlList.remove(new RemoteFile(fileloadUrl, 0));
                        if (downUrlList.size() > 0) {
                            AppPopularizeUtil.startApkLoad(cxt, downUrlList.get(0).remoteUrl, isfromad, downUrlList.get(0).totalBytes);
                        }
                    }
                }
            }

            /**
             * The loop exits after its current chunk; closeInnner still runs and advances the
             * queue, and onPostExecute skips the install when the file is short.
             */
            public void close() {
                finished = true;
            }
        }

        // Each call builds a fresh instance, so two transfers never share flags or streams.
        FileLoadAsync load = new FileLoadAsync();
        new Thread(load).start();
    }


    /**
     * Writes data to fileName in filePath, creating the folder first; any error is swallowed, so
     * callers get no sign of failure.
     */
    public static void saveFile(byte[] data, String filePath, String fileName) {
        File file = null;
        FileOutputStream FOS = null;
        try {
            File dirFile = new File(filePath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // A separator is added only when filePath lacks one: "/a/b" and "/a/b/" with "x.bin"
            // both give "/a/b/x.bin".
            file = new File(filePath + (filePath.endsWith(File.separator) ? "" : File.separator) + fileName);
            FOS = new FileOutputStream(file);
            FOS.write(data);
        } catch (Exception e) {
        } finally {
            // The stream is closed even after a failed write, and a failing close is ignored as
            // well.
            try {
                if (FOS != null)
                    FOS.close();
            } catch (IOException e) {
            }
        }
    }

}
