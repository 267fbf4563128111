/*
 * DialogFragment that shows a bundled HTML page in a full-screen WebView with JavaScript enabled.
 * The page ends the dialog by calling closeWebview, exposed to scripts under the name "xblerge".
 * That call dismisses the fragment, tells the OnClickListener, then blanks the WebView and drops
 * it. Back can cancel the dialog but a tap outside cannot.
 */
package com.veldadex.jiangjiumeng.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import com.youban.xblmagic.R;

public class PrivacyProtocolDialog extends DialogFragment implements View.OnClickListener{

    public static final String TAG = "PrivacyProtocolDialog";
    /**
     * Asset URL, so the page ships inside the APK and needs no network to load.
     */
    private String mWebUrl = "file:///android_asset/protocol.html";

    private WebView mWebView;

    private WebSettings webSettings;
    private OnClickListener mOnClickListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // getDialog() is non-null here only when the fragment is shown as a dialog, since
        // onCreateDialog runs before onCreateView.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(true);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));

        // Inflated with no parent, so the root's own layout params are dropped; onStart sizes the
        // window instead.
        View view = inflater.inflate(R.layout.dialog_privacy_protocol, null);
        initView(view);
        // Must follow initView, which sets mWebView; initWebView returns early when it is null.
        initWebView();
        return view;
    }

    @SuppressLint("JavascriptInterface")
    private void initView(View view){
        if (view == null){
            return;
        }
        mWebView = view.findViewById(R.id.wv_privacy);


        webSettings = mWebView.getSettings();
        //允许JavaScript脚本运行
        webSettings.setJavaScriptEnabled(true);
        //启用插件
        webSettings.setPluginState(WebSettings.PluginState.ON);

        //支持缩放，文本缩放倍数为 100
        webSettings.setSupportZoom(true);
        webSettings.setTextZoom(100);


        mWebView.requestFocus();//触摸焦点起作用
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        // Exposes this fragment's @JavascriptInterface methods, here closeWebview, to page scripts
        // under the name "xblerge".
        mWebView.addJavascriptInterface(this, "xblerge");

    }

    @SuppressLint("JavascriptInterface")
    private void initWebView(){
        if (TextUtils.isEmpty(mWebUrl) || mWebView == null){
            return;
        }
        mWebView.loadUrl(mWebUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Set in onStart because the window exists by then; without it the dialog window
                // wraps its content.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void onDestroyDialog(){
        // Loading a blank page stops the protocol page before the reference is dropped.
        mWebView.loadUrl("about:blank");
        mWebView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removes this fragment first in case it is already added, then shows it. Failures
            // such as commits after state save are only logged.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());

        }
    }

    public void showDialog(){
        // Re-shows the dialog the fragment already made; it needs the fragment to have been shown
        // once so getDialog() is non-null.
        getDialog().show();
    }

    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    // The page calls this on the WebView's JavaBridge thread; the dialog and the WebView are
    // handled on the UI thread.
    @JavascriptInterface
    public void closeWebview(){
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Order matters: dismiss first, then the callback, then onDestroyDialog nulls
                // mWebView last, since post() above needed it.
                dismiss();
                if(mOnClickListener!=null){
                    mOnClickListener.closeDialog();
                }
                onDestroyDialog();
            }
        });
    }

    /**
     * Told when the page closes the dialog through closeWebview.
     */
    public interface OnClickListener {
        void closeDialog();
    }
}
