/*
 * Hosts a UnityPlayer as the whole screen and forwards lifecycle, memory, focus and input events
 * to it, reporting pause and resume to StatService as well. On create, a background thread posts a
 * JSON request to a configured endpoint. The reply names a second URL, and the JSON at that URL is
 * parsed into mRecBean. When back is pressed while the top activity matches a fixed class name and
 * the recommended app is not installed, a full-screen popup shows that app's image instead of
 * passing the key to Unity. Tapping the image opens a market page, or starts a DownloadManager
 * download if no market is installed. An application-wide flag lets the popup appear once per
 * activity instance.
 */
package com.veldadex.jiangjiumeng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.veldadex.jiangjiumeng.bean.RecAppBean;
import com.veldadex.jiangjiumeng.bean.RecAppInfo;
import com.veldadex.jiangjiumeng.constract.AppConst;
import com.veldadex.jiangjiumeng.view.CornerTransform;
import com.unity3d.player.UnityPlayer;
import com.youban.xblmagic.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {
    /**
     * Set as the content view in onCreate. Every lifecycle and input override delegates to it, so
     * it must exist before any of them run.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * Shared by both network callbacks. It is created in onCreate before the request thread
     * starts, so it is set by the time a reply arrives.
     */
    private Gson gson = null;
    /**
     * Kept so the image and play buttons can dismiss the popup, and so showPopView can skip a
     * second show while it is visible.
     */
    private PopupWindow mRecPopView;
    /**
     * Written on an OkHttp callback thread and read on the UI thread in onKeyDown. It stays null
     * until both requests succeed, and while it is null, back presses go straight to Unity.
     */
    private RecAppBean mRecBean;
    /**
     * Built once in onCreate and reused for the popup image: center crop, all corners rounded by
     * 6.67 dp, and one drawable used as both placeholder and error image.
     */
    private RequestOptions options;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);
        gson = new Gson();
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // Clears the shared flag so onKeyDown may show the exit popup again in this activity
        // instance.
        BaseApplication.INSTANCE.setisShowExitRecApp(false);

        // getExitData only builds and enqueues an async call, so this thread ends right after
        // enqueueing.
        new Thread() {
            @Override
            public void run() {
                getExitData();
            }
        }.start();
        options = new RequestOptions()
                .centerCrop()
                .transform(new CornerTransform(Utils.dip2px(this, 6.67f), CornerTransform.CornerType.ALL))
                .placeholder(R.drawable.recommand_small_one)
                .error(R.drawable.recommand_small_one);


    }

    /**
     * Posts {"module":"ARExit"} to EXIT_APP_RECCOMMAND_URL and follows the url in a parsable reply
     * to getRecAppBean. A network failure, bad JSON or a null parse ends silently and leaves
     * mRecBean null.
     */
    private void getExitData() {

        OkHttpClient client = new OkHttpClient();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("module", "ARExit");
            String json = jsonObject.toString();

            // JSON is the static media type declared below; it is initialised when the class
            // loads, so it is ready here.
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder()
                    .url(AppConst.EXIT_APP_RECCOMMAND_URL)
                    .post(body)
                    .build();
            // Callbacks run on OkHttp's worker threads, not the UI thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("onResponse ", response.toString());
                    // string() reads the whole body and closes it, so it can be called only once
                    // per response.
                    String jsonStr = response.body().string();
                    RecAppInfo recApp = null;
                    try {
                        recApp = gson.fromJson(jsonStr, RecAppInfo.class);
                    } catch (JsonSyntaxException e) {
                    }
                    // Gson returns null for an empty body, which stops the chain here.
                    if (recApp == null) return;
                    String url = recApp.getUrl();
                    getRecAppBean(url);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Fetches the recommendation JSON with a GET request and parses it into mRecBean. Errors are
     * dropped, and on a syntax error the field keeps whatever value it had before.
     */
    private void getRecAppBean(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                try {
                    // If parsing throws, this assignment is skipped and mRecBean keeps its earlier
                    // value.
                    mRecBean = gson.fromJson(s, RecAppBean.class);
                } catch (JsonSyntaxException e) {
                    return;
                }
                Log.e("UPA ", String.valueOf(mRecBean));
                if (mRecBean == null) return;

            }
        });
    }

    /**
     * Reads this package's versionName and returns "" if the lookup throws.
     */
    public String getVersion() {
        try {
            PackageManager manager = getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Replaces the stored intent so that later getIntent calls see the newest one rather than
        // the launch intent.
        this.setIntent(intent);
    }

    // Quit Unity
    @Override
    protected void onDestroy() {
        Log.e("UnityPlayerActivity", "onDestory()");
        // Unity is shut down and the popup flag cleared before the framework's own teardown runs.
        mUnityPlayer.quit();
        BaseApplication.INSTANCE.setisShowExitRecApp(false);
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        StatService.onPause(this);
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        StatService.onResume(this);
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded as low memory; every other level is ignored
        // by Unity.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to Unity. Other key events pass through normal
        // dispatch and reach onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }

    /**
     * Back is intercepted only when three things hold: the flag is false, the top activity string
     * matches exactly, and a bean is loaded whose package is not installed. For example, on the
     * first back with a bean for a missing app, the popup shows, the key is consumed and the flag
     * turns true. On the next back the flag check fails, so the key goes to Unity.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // getActivityOnTop may return a short class name or a package name, so this equals check
        // matches only when that exact string comes back.
        String activityName = Utils.getActivityOnTop(getApplicationContext());
        if (keyCode == KeyEvent.KEYCODE_BACK && !BaseApplication.INSTANCE.isShowExitRecApp()
                && activityName.equals("com.xiaobanlong.ar.MyUnityActivity")) {

            if (mRecBean != null && !Utils.isAvilible(UnityPlayerActivity.this, mRecBean.getApkname())) {
                Log.e("bean", mRecBean.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showPopView(mRecBean);
                    }
                });

                // Consumed, so Unity never sees this back press.
                return true;
            } else {
                Log.e("bean", "mRecBean is null");
                return mUnityPlayer.injectEvent(event);
            }
        } else {

            return mUnityPlayer.injectEvent(event);
        }
    }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }


    /**
     * A null bean finishes the activity at once. If the popup is already showing, nothing is
     * rebuilt.
     */
    private void showPopView(final RecAppBean bean) {

        if (bean == null) {
            finish();
            return;
        }
        if (mRecPopView != null && mRecPopView.isShowing()) {
            return;
        }


        // The content frame is used only as the anchor window for showAtLocation.
        View root = getWindow().getDecorView().findViewById(android.R.id.content);

        final View view = getLayoutInflater().inflate(R.layout.my_exit_recommand_dialog, null);

        ImageView img = (ImageView) view.findViewById(R.id.rec_img);

        Glide.with(UnityPlayerActivity.this)
                .load(bean.getImage())
                .apply(options)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .into(img);

        // Opens the market or starts the download, then dismisses the popup; the activity keeps
        // running.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appMarket(bean);
                if (null != mRecPopView) {
                    mRecPopView.dismiss();
                }
            }
        });


        Button btnExit = (Button) view.findViewById(R.id.btn_exit);
        Button btnPlay = (Button) view.findViewById(R.id.btn_play);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only dismisses the popup. The flag stays true, so the next back press goes to Unity.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mRecPopView) {
                    mRecPopView.dismiss();
                }
            }
        });

        //创建一个PopuWidow对象
        mRecPopView = new PopupWindow(view, AppConst.SCREEN_WIDTH, AppConst.SCREEN_HEIGHT, true);

        //设置PopupWindow的属性
        mRecPopView.setBackgroundDrawable(null);
        mRecPopView.update();
        mRecPopView.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mRecPopView.setTouchable(true);
        mRecPopView.setOutsideTouchable(false);
        // This overrides the focusable=true given in the constructor, so the popup does not take
        // key focus and key events keep reaching the activity.
        mRecPopView.setFocusable(false);

        //显示PopupWindow
        mRecPopView.showAtLocation(root, Gravity.CENTER, 0, 0);
        // Set after showing, which stops onKeyDown from intercepting back again until the flag is
        // reset.
        BaseApplication.INSTANCE.setisShowExitRecApp(true);
    }


    /**
     * Content type for the POST body built in getExitData.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * 应用市场打开
     */
    protected void appMarket(RecAppBean bean) {
        // Uses the first installed market package found. With no market, it falls back to a direct
        // download of the APK.
        if (bean == null)
            return;
        ArrayList<String> marketPkgs = Utils.queryInstalledMarketPkgs(this);
        if (marketPkgs != null && marketPkgs.size() > 0) {
            Utils.launchAppDetail(bean.getApkname(), marketPkgs.get(0), this);
        } else {
            Log.e("bean", "mRecBean " + bean.toString());
            downloadBySystem(bean.getAppname(), bean.getDownloadurl(), "application/vnd.android.package-archive");
        }
    }

    /**
     * Does nothing for an empty or null url. Otherwise it queues a Wi-Fi-only download to
     * AppConst.SD/name.apk under the given title, then saves the returned download id.
     */
    @SuppressLint("NewApi")
    private void downloadBySystem(final String name, String url, String mimetype) {
        //如果都没有安装那么直接下载该应用
        if (TextUtils.isEmpty(url))
            return;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(name);
        request.setDescription("小伴龙努力加载应用中...");
        // Together with the Wi-Fi-only network type below, this keeps the download off metered
        // connections.
        request.setAllowedOverMetered(false);
        request.setVisibleInDownloadsUi(false);

        request.setAllowedOverRoaming(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setDestinationUri(Uri.fromFile(new java.io.File(AppConst.SD, "name.apk")));
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        long reference = downloadManager.enqueue(request);
        // commit writes synchronously. The id is stored under the key "refernece" in the
        // "downloadcomplete" preferences.
        getSharedPreferences("downloadcomplete", MODE_PRIVATE).edit().putLong("refernece", reference).commit();
    }
}
