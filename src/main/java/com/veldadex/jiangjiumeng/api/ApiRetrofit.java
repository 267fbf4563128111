/*
 * Builds a new Retrofit client of XBLmfsjApi on each call, for either the main backend or the ad
 * switch host named in AppConst.
 */
package com.veldadex.jiangjiumeng.api;

import com.veldadex.jiangjiumeng.constract.AppConst;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ApiRetrofit {

    public XBLmfsjApi getXblmfsjApi() {
        return create(AppConst.URL_BASE_URL);
    }

    public XBLmfsjApi getXblmfsjADApi() {
        return create(AppConst.URL_BASE_URL_AD_SWICTH);
    }

    /**
     * No converter factory is added, so methods return raw ResponseBody, wrapped in Observable by
     * the RxJava adapter.
     */
    private XBLmfsjApi create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(XBLmfsjApi.class);
    }
}
