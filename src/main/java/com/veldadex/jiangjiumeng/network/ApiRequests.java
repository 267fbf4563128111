/*
 * Issues three backend calls, each building its query from device and app values in Utils and
 * AppConst. Every call passes its Observable through request, which subscribes on an io thread and
 * turns the raw body into text for OnCallBack. Nothing is observed on the main thread, so callers
 * that update views post to it themselves.
 */
package com.veldadex.jiangjiumeng.network;

import android.content.Context;

import com.veldadex.jiangjiumeng.BaseApplication;
import com.veldadex.jiangjiumeng.Utils;
import com.veldadex.jiangjiumeng.api.ApiFactory;
import com.veldadex.jiangjiumeng.constract.AppConst;

import java.io.IOException;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Backend requests. The callbacks run on an io thread: the body text on success, the failure's
 * message otherwise.
 */
public class ApiRequests {

    public interface OnCallBack {
        void onCallBack(String json);

        void onCallBackError(String error);
    }

    public static void getRecStartApiInfo(OnCallBack callBack) {
        Context context = BaseApplication.getContext();
        // Sends the Android id, the BaiduMobAd_CHANNEL meta-data value, the version name and
        // AppConst.app as text, in the order getRecStartInfo declares.
        request(ApiFactory.getXblmfsjApi().getRecStartInfo(Utils.getAndroidId(context),
                Utils.getMetaValue(context, "BaiduMobAd_CHANNEL"), Utils.getAppVersionName(context),
                String.valueOf(AppConst.app)), callBack);
    }

    public static void getAlbumApiInfo(String setId, OnCallBack callBack) {
        Context context = BaseApplication.getContext();
        // Unlike the start request, this sends the device id in place of the channel, plus the
        // album's setId.
        request(ApiFactory.getXblmfsjApi().getAlbumInfo(Utils.getAndroidId(context), Utils.getDeviceId(context),
                Utils.getAppVersionName(context), setId), callBack);
    }

    public static void getAdInfo(OnCallBack callBack) {
        // Goes to the ad switch host and passes AppConst.app as is, not converted to text.
        request(ApiFactory.getXblmfsjADApi().getAdOpenOrCloseInfo(
                Utils.getAppVersionName(BaseApplication.getContext()), AppConst.app), callBack);
    }

    private static void request(Observable<ResponseBody> observable, final OnCallBack callBack) {
        observable.subscribeOn(Schedulers.io())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody body) {
                        String json;
                        try {
                            // string() reads the whole body and can throw partway; that goes to
                            // onCallBackError and onCallBack is skipped, so the caller never gets
                            // both for the same body.
                            json = body.string();
                        } catch (IOException e) {
                            callBack.onCallBackError(e.getMessage());
                            return;
                        }
                        callBack.onCallBack(json);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Network failures and HTTP error statuses from the RxJava adapter arrive
                        // here; getMessage can be null, and it is passed on as is.
                        callBack.onCallBackError(e.getMessage());
                    }
                });
    }
}
