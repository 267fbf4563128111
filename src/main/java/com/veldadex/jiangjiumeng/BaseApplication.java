/*
 * Keeps the process-wide application instance, sets up screen adaptation before each activity
 * adapts, and stores a set of flags and strings in the default SharedPreferences. It also builds
 * ExoPlayer data source factories that share one user agent. Each getter and setter pair reads and
 * writes the same key. Every setter uses commit, so the value is stored synchronously before the
 * setter returns.
 */
package com.veldadex.jiangjiumeng;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.veldadex.jiangjiumeng.constract.AppConst;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.ScreenUtils;

public class BaseApplication extends Application {
    /**
     * Assigned in onCreate, and getContext dereferences it, so getContext must only be called
     * after the application has been created.
     */
    public  static   BaseApplication INSTANCE;
    protected String userAgent;
    @Override
    public  void   onCreate(){
        super.onCreate();
        INSTANCE = this;
        // Built once here and reused by every HTTP data source factory that
        // buildHttpDataSourceFactory creates.
        userAgent = Util.getUserAgent(this, "xbl_mfsj");
        AutoSizeConfig.getInstance().setOnAdaptListener(new onAdaptListener() {
            @Override
            public void onAdaptBefore(Object target, Activity activity) {
                int[] sizes = ScreenUtils.getScreenSize(activity);
                int height, width;
                // Any orientation other than landscape, including an undefined one, is treated as
                // portrait.
                boolean isHeightCompat = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                if (isHeightCompat) {
                    width = sizes[0];
                    height = sizes[1];
                } else {
                    // In landscape the two values swap. For example, sizes {1080, 2340} give
                    // height 1080 and width 2340.
                    height = sizes[0];
                    width = sizes[1];
                }
                // Pushed into AutoSizeConfig before every adaptation, so the sizes follow the
                // current orientation rather than the orientation at startup.
                AutoSizeConfig.getInstance().setScreenWidth(width);
                AutoSizeConfig.getInstance().setScreenHeight(height);
            }

            @Override
            public void onAdaptAfter(Object target, Activity activity) {

            }
        });
    }

    /**
     * Returns the application context, not an activity, so it can be held beyond an activity's
     * lifetime.
     */
    public  static Context getContext(){
        return  INSTANCE.getApplicationContext();
    }

    /**
     * Returns false until a value has been written.
     */
    public boolean isShowExitRecApp() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("isShowExitRecApp", false);
    }

    /**
     * commit blocks until the value is stored, so a read straight afterwards sees the new value.
     */
    public void setisShowExitRecApp(boolean isShowExitRecApp) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("isShowExitRecApp", isShowExitRecApp)
                .commit();
    }

    /**
     * Returns an empty string when no version name has been stored.
     */
    public String getLocalVersionName() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(AppConst.LOCAL_VERSION_NAME_FOR_VALID, "");
    }

    public void setLocalVersionName(String currentVersionName) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString(AppConst.LOCAL_VERSION_NAME_FOR_VALID, currentVersionName)
                .commit();
    }

    public String getDownloadApkNamePath() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(AppConst.LOCAL_APK_PATH, "");
    }

    public void setDownloadApkNamePath(String apkName) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString(AppConst.LOCAL_APK_PATH, apkName)
                .commit();
    }

    /**
     * Returns 0 when no version code has been stored.
     */
    public int getLocalVersionCode() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(AppConst.LAST_VERSION_CODE, 0);
    }

    public void setLocalVersionCode(int currentcode) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt(AppConst.LAST_VERSION_CODE, currentcode)
                .commit();
    }

    /**
     * DefaultDataSourceFactory serves local, asset and similar URIs itself and hands network URIs
     * to the HTTP factory; both use the same bandwidth meter.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    public void setIsDownloadingerge(boolean isDownloadingerge) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean(AppConst.IS_DOWNLOADING_ERGE, isDownloadingerge)
                .commit();
    }

    /**
     * Returns false until setIsDownloadingerge has stored a value.
     */
    public boolean isDownloadingerge() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(AppConst.IS_DOWNLOADING_ERGE, false);
    }

    /**
     * Defaults to true, so the privacy protocol counts as needed until closeIsPrivacyProtocol
     * stores false.
     */
    public boolean getIsNeedShowPrivacyProtocol(){
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AppConst.IS_PRIVACY_PROTOCOL,true);
    }

    /**
     * Writes false under the same key; nothing in this class sets it back to true.
     */
    public void closeIsPrivacyProtocol(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(AppConst.IS_PRIVACY_PROTOCOL,false);
        edit.commit();
    }


}
