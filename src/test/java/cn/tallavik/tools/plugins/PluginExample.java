/*
 * Starts the AR screen under Robolectric and calls the Unity scene's plug-ins one after another,
 * printing each result rather than asserting on it. App info is read directly. The photo, QQ and
 * Alipay answers are awaited from the Unity log, and the photo pick is answered by hand with a
 * generated PNG. The run ends by sending the finish broadcast and printing every UnitySendMessage
 * log line.
 */
package cn.tallavik.tools.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.tallavik.tools.alipayopen.AliPay;
import cn.tallavik.tools.getappinfo.GetAppInfo;
import cn.tallavik.tools.getphoto.GetPhoto;
import cn.tallavik.tools.qqopen.QQ;
import cn.tallavik.tools.qqopen.QQLogin;
import cn.tallavik.tools.wxopen.WeiXin;

import com.evvanix.androidutils.BroadcastUtils;
import com.xiaobanlong.ar.MyUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Unity scene's plug-in calls on the AR screen, answers printed.
 * mvn -B -ntp -q test -Dtest=PluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void unityScene() throws Exception {
        MyUnityActivity ar = Scene.startAr().get();
        StringBuilder out = new StringBuilder("\n== Unity scene on " + ar.getComponentName().getClassName() + " ==\n");
        out.append("GetAppInfo: ").append(GetAppInfo.getAppPackageName()).append(' ')
                .append(GetAppInfo.getAppVersionName()).append(' ').append(GetAppInfo.getAppVersionCode()).append('\n');

        File gallery = new File(ar.getFilesDir(), "gallery.png");
        // A blank 64 by 48 PNG serves as the image picked from the gallery; the album call saves
        // its copy to photo.jpg, whose size is printed.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", gallery);
        File photo = new File(ar.getFilesDir(), "photo.jpg");
        GetPhoto.getPhotoFromAlbum(photo.getPath(), "Scene", "photo");
        // The album call starts a pick activity for result; answering it with RESULT_OK and the
        // PNG's file URI completes the request.
        Intent pick = shadowOf(ar).getNextStartedActivityForResult().intent;
        shadowOf(ar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        out.append("GetPhoto: ").append(Scene.await("photo", 1, 5000)).append(" (").append(photo.length()).append(" bytes)\n");

        QQ.init("1101");
        QQLogin.login("Scene", "qq");
        out.append("QQLogin: ").append(Scene.await("qq", 1, 5000)).append('\n');

        // Five seconds of looper time puts this first pay outside the three seconds after
        // elapsedRealtime 0 during which the SDK answers 5000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The elapsed wall time is printed because the Alipay answer may take up to the 30 s wait.
        long t = System.currentTimeMillis();
        AliPay.pay("app_id=2021000000000000&method=alipay.trade.app.pay&biz_content=%7B%7D&sign=x", "Scene", "pay");
        out.append("AliPay: ").append(Scene.await("pay", 1, 30000))
                .append(" (").append(System.currentTimeMillis() - t).append(" ms)\n");

        WeiXin.init("wxScene", "secret");
        // Only the installation check is made here; no login, pay or share request is sent.
        out.append("WeiXin installed: ").append(WeiXin.isWeiXinInstalled()).append('\n');

        BroadcastUtils.sendBroadcast("finish");
        // The broadcast is delivered only when the main looper idles, so isFinishing reflects the
        // receiver's finish() only after this.
        shadowOf(Looper.getMainLooper()).idle();
        out.append("finish -> AR screen finishing: ").append(ar.isFinishing()).append('\n');
        out.append("-- UnitySendMessage log --\n");
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Unity")) out.append(l.msg).append('\n');
        System.out.println(out);
    }
}
