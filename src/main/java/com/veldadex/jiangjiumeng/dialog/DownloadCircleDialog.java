/*
 * Non-cancelable dialog showing a circular progress view and a message. Its views are looked up in
 * onCreate, which runs on first show, so setProgress and setMsg need show() to have been called
 * first.
 */
package com.veldadex.jiangjiumeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.veldadex.jiangjiumeng.view.DownloadCircleView;
import com.youban.xblmagic.R;

public class DownloadCircleDialog extends Dialog {


    DownloadCircleView circleView;
    TextView tvMsg;
    public DownloadCircleDialog(Context context) {
        super(context, R.style.Theme_Ios_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_circle_dialog_layout);
        // With cancel off, neither Back nor an outside tap closes it; the owner must dismiss it.
        setCancelable(false);

        circleView = (DownloadCircleView) findViewById(R.id.circle_view);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
    }

    public void setProgress(int progress) {
        circleView.setProgress(progress);
        // postInvalidate queues the redraw on the UI thread, so a progress update can come from a
        // worker thread.
        circleView.postInvalidate();
    }

    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }

}
