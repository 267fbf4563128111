/*
 * Wraps a Dialog that loops a bundled video advertising a separate app. A tap on the image, the
 * layout or the video opens that app if it is installed. Otherwise it installs an APK path from
 * BaseApplication if there is one, or else asks the system to download it. The close image
 * dismisses the dialog, and every dismiss is forwarded to the listener given to the constructor.
 */
package com.veldadex.jiangjiumeng.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.veldadex.jiangjiumeng.BaseApplication;
import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import com.veldadex.jiangjiumeng.Utils;
import com.veldadex.jiangjiumeng.constract.AppConst;
import com.veldadex.jiangjiumeng.view.PopViewShow;
import com.youban.xblmagic.R;

public class ErgeAppDialog {

    private Activity mContext;
    private Dialog dialog;
    private ImageView mSeeMore;
    private VideoView mVideoView;
    private RelativeLayout mRel;
    private ImageView mClosed;
    private OnCustomDialogListener mOnCustomDialogListener;
    private String TAG = "ErgeAppDialog";

    /**
     * Set once a download has been requested and never cleared, so per dialog instance later taps
     * only show a toast.
     */
    private boolean isDownLoading = false;

    public interface OnCustomDialogListener {
        void onDismiss();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Three ids fall through to one branch, so the image, the layout and the video all act
            // the same.
            switch (v.getId()) {
                case R.id.img_see_more:
                case R.id.rel_manager:
                case R.id.videoview:
                    if (Utils.isAvilible(mContext, "com.youban.xblerge")) {
                        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.youban.xblerge");
                        // The flags start the other app in its own task instead of on top of this
                        // activity's task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        mContext.startActivity(intent);
                    } else {
                        // While the recommendation data is null, a tap when the app is missing
                        // does nothing.
                        if (AppConst.recAppBean != null) {
                            String apkfileName = BaseApplication.INSTANCE.getDownloadApkNamePath();
                            LogUtil.e(TAG,"apkfileName "+apkfileName);
                            // A non-empty saved APK path means a finished download, so it is
                            // installed instead of being downloaded again.
                            if (!TextUtils.isEmpty(apkfileName) && !Utils.isAvilible(mContext, "com.youban.xblerge")) {
                                if(apkfileName!=null){
                                    try {
                                        // Hands Android 7 and later a FileProvider Uri, which they need instead of file://.
                                        Utils.installApk(mContext, apkfileName);
                                    } catch (Exception e) {
                                        // A failed install is only logged; the dialog stays as it
                                        // was.
                                        LogUtil.e(TAG, "error   " + e.getMessage());
                                    }
                                }
                            } else {
                                if (isDownLoading) {
                                    Toast.makeText(mContext, "已开始下载小伴龙儿歌", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The package-archive MIME type marks the download as an APK for
                                // the system.
                                PopViewShow.downloadBySystem(AppConst.recAppBean.getAppname(), AppConst.recAppBean.getDownloadurl(),
                                        "application/vnd.android.package-archive", mContext);
                                isDownLoading = true;
                                Toast.makeText(mContext, "正在下载：小伴龙儿歌", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case R.id.closed:
                    dismissDialog();
                    break;
            }
        }
    };

    public ErgeAppDialog(Activity context, OnCustomDialogListener listener) {
        this.mContext = context;

        // Built and wired in the constructor, so the views exist before show() and playVideo().
        dialog = new Dialog(mContext, R.style.MyDialogStyle);
        dialog.setContentView(R.layout.my_erge_app_dialog);

        mSeeMore = (ImageView) dialog.findViewById(R.id.img_see_more);
        mVideoView = (VideoView) dialog.findViewById(R.id.videoview);
        mRel = (RelativeLayout) dialog.findViewById(R.id.rel_manager);
        mClosed = (ImageView) dialog.findViewById(R.id.closed);

        // An android.resource URI needs the package name as its authority, so this string must
        // match the app's package for the raw video to load.
        String path = "android.resource://com.youban.xblmagic/" + R.raw.erge_app;

        mVideoView.setVideoURI(Uri.parse(path));

        // On completion the video restarts only while the dialog is showing, so a dismissed dialog
        // stops looping.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            //循环播放
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.e(TAG, "onCompletion_动画播放结束");
                if (isShow()) {
                    mVideoView.start();
                }
            }
        });
        // Playback is started here before the dialog is shown; playVideo restarts it later if
        // needed.
        mVideoView.start();


        mSeeMore.setOnClickListener(clickListener);
        mClosed.setOnClickListener(clickListener);
        mVideoView.setOnClickListener(clickListener);
        mRel.setOnClickListener(clickListener);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The constructor's listener argument is captured here; the
                // mOnCustomDialogListener field is not used for this.
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Restarts the video only if the dialog is visible.
     */
    public void playVideo(){
        if(isShow()){
            mVideoView.start();
        }
    }

    public boolean isShow() {
        return (dialog != null && dialog.isShowing());
    }

    public void show() {
        // Any exception from showing, such as one from a finishing activity, is printed and
        // ignored.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        // The isShowing check makes repeated dismiss calls no-ops, and any exception is printed.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
