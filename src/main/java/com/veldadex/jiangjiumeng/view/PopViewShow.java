/*
 * Static helpers that show full-screen popups over an activity and send the user to a recommended
 * app, either through an installed app store or a DownloadManager download. Both popup methods
 * share the static mPopView: a call returns early while a popup is showing, and each button
 * handler dismisses the popup and sets mPopView to null so the next call can build a new one.
 * appMarket chooses between a store and downloadBySystem. downloadBySystem and download both
 * enqueue to a fixed file under AppConst.SD and mark the application as downloading.
 */
package com.veldadex.jiangjiumeng.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.veldadex.jiangjiumeng.BaseApplication;
import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import com.veldadex.jiangjiumeng.Utils;
import com.veldadex.jiangjiumeng.bean.RecAppBean;
import com.veldadex.jiangjiumeng.constract.AppConst;
import com.youban.xblmagic.R;

import java.util.ArrayList;

public class PopViewShow {

    private static String         TAG              = "PopViewShow";
    public static OnClickBack     clickBack;
    /**
     * Single popup shared by showErgeAppPopView and showAppInStalldialog; because it is static, it
     * keeps its window and the creating activity's views referenced until a handler clears it.
     */
    public static PopupWindow     mPopView;
    /**
     * Set once a store detail page has been launched; nothing in this class clears it.
     */
    public static boolean         isExitAppMarket;


    /**
     * 显示推荐app弹框，bean为空时直接退出
     */
    public static void showErgeAppPopView(final RecAppBean bean, final Activity activity) {

        // With no bean there is nothing to recommend, so the activity finishes and the process
        // exits right away; the lines after System.exit are not reached when the exit succeeds.
        if (bean == null){
            activity.finish();
            System.exit(0);
            System.gc();
            return;
        }

        // Only one popup at a time: a call made while one is showing is ignored.
        if (mPopView != null && mPopView.isShowing()) {
            return;
        }
        LogUtil.e(TAG, "bean "+bean.toString());
        mPopView = null;
        View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.my_erge_app_dialog, null);
        VideoView videoView = (VideoView) layout.findViewById(R.id.videoview);
        // The video comes from the app's raw resources, addressed by package name and resource id.
        String uri = "android.resource://com.youban.xblmagic/" + R.raw.erge_app;
        videoView.setVideoURI(Uri.parse(uri));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                LogUtil.e(TAG, "onCompletion_动画播放结束");
            }
        });
        final Button btn_exit= (Button) layout.findViewById(R.id.btn_exit);
        final Button btn_play = (Button) layout.findViewById(R.id.btn_play);
        // Tapping the video opens the store or download flow for bean, then closes the popup.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View view) {
                PopViewShow.appMarket(activity, bean);
                if (mPopView != null){
                    mPopView.dismiss();
                    mPopView = null;
                }
            }
        });
        // Exit finishes the activity and then closes the popup; play below only closes it and
        // leaves the activity running.
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();

                if (mPopView != null){
                    mPopView.dismiss();
                    mPopView = null;
                }

            }
        });
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopView != null) {
                    mPopView.dismiss();
                    mPopView = null;
                }
            }
        });
        videoView.start();
        // The popup takes its sizes from AppConst and is shown centred over the activity's content
        // view; a failure while showing is only logged.
        mPopView = new PopupWindow(layout, AppConst.SCREEN_HEIGHT, AppConst.SCREEN_WIDTH, true);

        mPopView.setBackgroundDrawable(null);
        mPopView.update();
        mPopView.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopView.setTouchable(true);
        mPopView.setOutsideTouchable(true);
        mPopView.setFocusable(false);
        if (mPopView.isShowing()) {
            return;
        }
        try {
            mPopView.showAtLocation(root, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

    }

    public static void appMarket(Activity activity, RecAppBean bean) {
        try {
            // Only the first installed store package is used: the loop opens the detail page for
            // bean's package name in it and breaks. With no store found, the APK is downloaded
            // directly from bean's download URL instead. Any exception is logged, not thrown.
            ArrayList<String> marketPkg =
                    Utils.queryInstalledMarketPkgs(activity.getApplication());
            if (marketPkg != null && marketPkg.size() > 0){
                for (String apkMarket : marketPkg){
                    LogUtil.e(TAG, "apkMarket "+apkMarket);
                    Utils.launchAppDetail(bean.getApkname(), apkMarket, activity.getApplication());
                    isExitAppMarket = true;
                    break;
                }

                if (!isExitAppMarket) {
                    Utils.launchAppDetail(bean.getApkname(), marketPkg.get(0), activity.getApplication());
                }
            }else {
                downloadBySystem(bean.getAppname(), bean.getDownloadurl(),
                        "application/vnd.android.package-archive", activity);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "error "+e.getMessage());
        }
    }

    @SuppressLint("NewApi")
    public static void downloadBySystem(final String name, final String url, String mimetype, Activity activity) {

        // An empty or null URL ends here without enqueuing anything or changing saved state.
        if (TextUtils.isEmpty(url))
            return;

        // 直接下载
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        //设置在通知栏是否显示下载通知(状态栏中)，有 VISIBILITY_VISIBLE（默认），
        // VISIBLE_NOTIFY_COMPLETED完成之后才显示,VISIBILITY_HIDDEN不显示，需要加上权限
        // android.permission.DOWNLOAD_WITHOUT_NOTIFICATION
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setTitle(name);
        request.setDescription("宝宝的好伙伴，向快乐出发....");
        // Metered and roaming connections are both allowed, so the download does not wait for
        // Wi-Fi.
        request.setAllowedOverMetered(true);

        request.setVisibleInDownloadsUi(true);

        request.setAllowedOverRoaming(true);

        //设置下载的路径
        request.setDestinationUri(Uri.fromFile(new java.io.File(AppConst.SD, "name.apk")));
        //获取DownloadManager
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        //将下载请求加入下载队列,加入下载队列后会给该任务返回一个long型的ID，
        //通过该ID可以取消任务，重启任务、获取下载的文件等等
         long refernece = downloadManager.enqueue(request);

        //把当前下载的ID保存起来
        SharedPreferences sPrefer = activity.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);
        // The enqueue id is saved synchronously with commit under "refernece" in the
        // "downloadcomplete" preferences so it can be read back later; each new download
        // overwrites the previous id.
        sPrefer.edit().putLong("refernece", refernece).commit();
        // Flags the application as having a download in progress; both download paths set this.
        BaseApplication.INSTANCE.setIsDownloadingerge(true);
    }

    public static void download(String fileName, String url, String description, Activity activity) {
        // 下载管理器
        android.app.DownloadManager downloadManager = (android.app.DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // On API 24 and later the VM policy is replaced with an empty one, which turns off every
        // VM check, including the one on exposed file URIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // 创建下载请求
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(
                Uri.parse(url));
        request.setTitle(fileName);
        request.setDescription(description);
        // Device-idle and charging requirements exist only from API 24, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//下载进行中和下载完成都显示
        // Same fixed file name as downloadBySystem, so both paths write to one file under
        // AppConst.SD.
        request.setDestinationUri(Uri.fromFile(new java.io.File(AppConst.SD,"name.apk")));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner(); // 和 MediaProvider 通信
        }
        //跳转下载列表中
        if (activity != null) {
            // The system downloads list opens before the request is enqueued; unlike
            // downloadBySystem, this path does not save the enqueue id.
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            activity.startActivity(intent);
        }

        downloadManager.enqueue(request);
        BaseApplication.INSTANCE.setIsDownloadingerge(true);
    }


    /**
     * 安装未知来源权限弹框
     */
    public static void showAppInStalldialog(final Activity activity){
        try {

            // Same single-popup rule as showErgeAppPopView; the whole body sits in a try, so a
            // failure while building the popup is only logged.
            if (mPopView != null && mPopView.isShowing()) {
                return;
            }
            mPopView = null;
            View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View layout = layoutInflater.inflate(R.layout.my_app_quanxian_dialog, null);
            ImageView closeImage = (ImageView) layout.findViewById(R.id.closed);
            TextView goSet = (TextView) layout.findViewById(R.id.go_set);
            goSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the setting for installing unknown apps, aimed at this package through
                    // a package: URI, then closes the popup; this settings action exists from API
                    // 26.
                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    activity.startActivity(intent);

                    if (mPopView != null) {
                        mPopView.dismiss();
                        mPopView = null;
                    }
                }
            });
            // The close icon only dismisses the popup and clears the shared reference.
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPopView != null){
                        mPopView.dismiss();
                        mPopView = null;
                    }
                }
            });
            mPopView = new PopupWindow(layout, AppConst.SCREEN_HEIGHT, AppConst.SCREEN_WIDTH, true);
            mPopView.setBackgroundDrawable(null);
            mPopView.update();
            mPopView.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mPopView.setTouchable(true);
            mPopView.setOutsideTouchable(true);
            mPopView.setFocusable(false);
            if (mPopView.isShowing()) {
                return;
            }
            try {
                mPopView.showAtLocation(root, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "error " + e.getMessage());
        }
    }




    public interface OnClickBack{
        void onLeft();
        void onRight();
    }


}
