/*
 * startUrl records the download folder in the shared PopularizeConst.SD_DOWNLOAD_PATH, creates the
 * folder and opens this activity with the page URL. onCreate builds a WebView with JavaScript and
 * DOM storage, loads that URL and passes any download link to AppPopularizeUtil.
 */
package com.veldadex.jiangjiumeng.xblsdkapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldadex.jiangjiumeng.xblsdkapp.util.AppPopularizeUtil;
import com.veldadex.jiangjiumeng.xblsdkapp.util.PopularizeConst;

import java.io.File;

/**
 * Shows a promotion page in a WebView; a download the page starts goes through AppPopularizeUtil
 * into downloadPath.
 */
public class PopularizeVActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private WebView mWebView;

    public static void startUrl(Context context, int from, String downloadPath, String url) {
        // A static value set before the activity starts, so a later call with another path changes
        // it for every page already open.
        PopularizeConst.SD_DOWNLOAD_PATH = downloadPath;
        new File(downloadPath).mkdirs();
        Intent intent = new Intent(context, PopularizeVActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // NEW_TASK lets a context that is not an activity, such as the application, start this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only the URL and the ".apk" format are passed on; the user agent, headers, MIME
                // type and size that WebView reports are dropped.
                AppPopularizeUtil.getRemoteFileinfo(PopularizeVActivity.this, url, ".apk", false, false);
            }
        });
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only when there is no history
        // left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity's own teardown.
        mWebView.destroy();
        super.onDestroy();
    }
}
