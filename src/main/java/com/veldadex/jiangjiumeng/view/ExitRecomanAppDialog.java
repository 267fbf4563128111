/*
 * Wraps a Dialog built from a layout holding an image and two buttons, and forwards each tap and
 * every dismissal to an OnCustomDialogListener. The constructor creates the dialog once; after
 * that, show and dismissDialog may be called repeatedly. Clicks do not close the dialog
 * themselves, so the listener or caller has to call dismissDialog.
 */
package com.veldadex.jiangjiumeng.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.youban.xblmagic.R;

public class ExitRecomanAppDialog implements View.OnClickListener {
    private Context          mContext;
    private Dialog           dialog;
    private ImageView        mRecImg;
    private Button           mExit;
    private Button           mPlay;
    private OnCustomDialogListener mOnCustomDialogListener;

    public ExitRecomanAppDialog(Context context, OnCustomDialogListener mOnCustomDialogListener) {
        mContext = context;
        dialog = new Dialog(mContext, R.style.MyDialogStyle);
        dialog.setContentView(R.layout.my_exit_recommand_dialog);
        // Touches outside the window do not close it; any dismissal that does happen still reaches
        // onDimiss through the listener set below.
        dialog.setCanceledOnTouchOutside(false);
        this.mOnCustomDialogListener = mOnCustomDialogListener;
        mRecImg = (ImageView) dialog.findViewById(R.id.rec_img);
        mExit = (Button) dialog.findViewById(R.id.btn_exit);
        mPlay = (Button) dialog.findViewById(R.id.btn_play);
        mRecImg.setOnClickListener(this);
        mExit.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        // The listener may be null, so every callback is guarded, here and in onClick.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (ExitRecomanAppDialog.this.mOnCustomDialogListener != null){
                    ExitRecomanAppDialog.this.mOnCustomDialogListener.onDimiss();
                }
            }
        });
    }

    public void show(){

        try {
            if (dialog != null){

                // An analytics event is recorded on each call while a dialog exists, before the
                // window is shown; any exception from showing is printed and swallowed.
                StatService.onEvent(mContext, "network_failed_appear", " 网络提醒弹框出现的次");
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismissDialog(){

        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        // Maps each view id to one callback; a click from any other view is ignored.
        switch (view.getId()){
            case R.id.rec_img:
                if (mOnCustomDialogListener != null) {
                    mOnCustomDialogListener.onRecApp();
                }
                break;
            case R.id.btn_exit:
                if (mOnCustomDialogListener != null){
                    mOnCustomDialogListener.eixt();
                }
                break;
            case R.id.btn_play:
                if (mOnCustomDialogListener != null){
                    mOnCustomDialogListener.play();
                }
                break;
        }
    }

    /**
     * Callbacks for the image tap, the exit and play buttons, and dialog dismissal; method names
     * are used as declared.
     */
    public interface OnCustomDialogListener {
        void onRecApp();
        void eixt();
        void play();
        void onDimiss();
    }

}
