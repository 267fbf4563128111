/*
 * Shows a splash ad while a recommendation config is fetched in the background by two chained
 * requests. getExitData posts a JSON body to the exit-recommendation endpoint, and the url parsed
 * from the reply becomes the target of getRecAppBean. getRecAppBean publishes its result to
 * AppConst.recAppBean for other screens. Failed or unparsable responses are ignored, which leaves
 * that shared value unchanged. The ad listener and onResume share isClick and isFirstEnter, and
 * together decide when jump opens RecommandActivity and closes the splash.
 */
package com.veldadex.jiangjiumeng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import com.veldadex.jiangjiumeng.activity.RecommandActivity;
import com.veldadex.jiangjiumeng.bean.RecAppBean;
import com.veldadex.jiangjiumeng.bean.RecAppInfo;
import com.veldadex.jiangjiumeng.constract.AppConst;
import com.veldadex.jiangjiumeng.task.TaskExcutor;
import com.youban.xblmagic.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    private String TAG  = "SplashActivity";
    private RelativeLayout adsParent;
    private ImageView logo;
    /**
     * Set by an ad click. It stops the dismissal callback from navigating and makes the next
     * onResume call jump instead.
     */
    private boolean isClick = false;
    /**
     * Lets showAd run only on the first onResume.
     */
    private boolean isFirstEnter =true;
    private RecAppBean mRecBean;
    private Gson gson = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_layout);

        adsParent = (RelativeLayout) this.findViewById(R.id.adsparent_id);
        logo = (ImageView) this.findViewById(R.id.logo);
        // Screen parameters are read only while the stored width is still 0, that is, not yet
        // initialised.
        if(AppConst.SCREEN_WIDTH == 0){
            AppConst.readScreenParams(this);
        }
        gson = new Gson();
        // Request setup runs off the main thread, and the calls inside are then enqueued
        // asynchronously.
        TaskExcutor.executeOnAsyncThread(new Runnable() {
            @Override
            public void run() {
             getExitData();
            }
        });


    }

    private void getExitData() {
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try{
            // The request body is {"module":"ARExit"}, sent with the media type defined in
            // UnityPlayerActivity.JSON.
            jsonObject.put("module", "ARExit");
            String jsonStr = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(UnityPlayerActivity.JSON, jsonStr);
            final Request request = new Request.Builder().url(AppConst.EXIT_APP_RECCOMMAND_URL).post(requestBody).build();
            // Both callbacks run on an OkHttp worker thread and touch no views.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogUtil.e(TAG,response.toString());
                    String jsonLinkUrl = response.body().string();
                    RecAppInfo recAppInfo = null;
                    try {
                        recAppInfo = gson.fromJson(jsonLinkUrl, RecAppInfo.class);
                    } catch (JsonSyntaxException e) {
                    }
                    // Gson returns null for an empty body, and a body that is not JSON is dropped
                    // like a failure, so nothing further is requested.
                    if (recAppInfo == null) {
                        return;
                    } else {
                        String recCommandUrl = recAppInfo.getUrl();
                        getRecAppBean(recCommandUrl);
                    }
                }
            });
        }catch (Exception e){
            // A JSONException, or an invalid URL rejected by the request builder, ends here with
            // no request sent.
            e.printStackTrace();
            return;

        }
    }

    private void getRecAppBean(String  url) {
        OkHttpClient client=new OkHttpClient();
        // A plain GET to the url received in the first response.
        final Request request=new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result=response.body().string();
                try {
                    // If parsing throws, the assignment is skipped, so mRecBean keeps its earlier
                    // value and nothing is published.
                    mRecBean = gson.fromJson(result, RecAppBean.class);
                } catch (JsonSyntaxException e) {
                    return;
                }
                LogUtil.e(TAG, String.valueOf(mRecBean));
                if (mRecBean == null) {
                    return;
                } else {
                    // Stored in a static field so later screens can read the recommendation data
                    // without fetching it again.
                    AppConst.recAppBean = mRecBean;
                    LogUtil.e(TAG, "RecBean " + mRecBean.toString());
                }

            }
        });
    }
    private void showAd() {
        try {
            // Global ad settings are applied before the SplashAd is constructed so they affect
            // this load; the video cache is capped at 100 MB.
            AdSettings.setSupportHttps(true);
            SplashAd.setMaxVideoCacheCapacityMb(100);
            SplashAdListener listener = new SplashAdListener() {


                @Override
                public void onAdDismissed() {
                    Log.i("RSplashActivity", "onAdDismissed");
                    // After a click the user has gone to the ad's target, so navigation is left to
                    // onResume to avoid jumping twice.
                    if (!isClick) {
                        jump();

                    }
                }

                @Override
                public void onAdFailed(String arg0) {
                    Log.i("RSplashActivity", "onAdFailed");
                    // A failed load moves straight on to the next screen.
                    jump();
                }

                @Override
                public void onAdPresent() {
                    Log.i("RSplashActivity", "onAdPresent");
                    // The logo is made visible only once an ad is actually present.
                    logo.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClick() {
                    Log.i("RSplashActivity", "onAdClick");
                    isClick = true;
                }
            };
            // Constructing the SplashAd starts loading into adsParent; no reference is kept, and
            // results arrive only through the listener.
            SplashAd splashAd = new SplashAd(this, adsParent, listener, "YOUR_SPLASH_AD_PLACE_ID", true);
        } catch (Exception e) {
            // Any exception during ad setup falls back to leaving the splash at once.
            jump();
        }
    }
    protected void jump() {
        Intent intent = new Intent(this, RecommandActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so pressing back in RecommandActivity
        // does not return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause so the statistics service can track time spent on this
        // screen.
        StatService.onResume(this);
        // Checked before the first-enter block: returning from a clicked ad navigates on instead
        // of waiting for a dismissal.
        if (isClick) {
            jump();
        }
        if(isFirstEnter){
            showAd();
            // Cleared after showAd so later resumes do not load another ad.
            isFirstEnter = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
