/*
 * Checks end to end under Robolectric each plug-in that the Unity scene calls on the AR screen. It
 * covers entering the AR screen from the home screen and leaving it, the exit popup's buttons and
 * its app download or market link, and app info. It also covers calling a number, album refresh,
 * photo pick and capture, QQ login, Alipay, and WeChat login, pay and share, including failures.
 * The tests call the plug-ins' static entry points and read their answers from the Unity log
 * through Scene. Activity results and WeChat callbacks are answered by hand.
 */
package cn.tallavik.tools.plugins;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.tallavik.tools.alipayopen.AliPay;
import cn.tallavik.tools.callnumber.CallNumber;
import cn.tallavik.tools.getappinfo.GetAppInfo;
import cn.tallavik.tools.getphoto.GetPhoto;
import cn.tallavik.tools.qqopen.QQ;
import cn.tallavik.tools.qqopen.QQLogin;
import cn.tallavik.tools.refreshalbum.RefreshAlbum;
import cn.tallavik.tools.wxopen.WeiXin;
import cn.tallavik.tools.wxopen.WeiXinLogin;
import cn.tallavik.tools.wxopen.WeiXinPay;
import cn.tallavik.tools.wxopen.WeiXinShare;

import com.evvanix.androidutils.BroadcastUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.augmreal.AugmrealActivity;
import com.unity3d.player.UnityPlayer;
import com.veldadex.jiangjiumeng.activity.RecommandActivity;
import com.xiaobanlong.ar.MyUnityActivity;
import com.youban.xblmagic.R;
import com.youban.xblmagic.wxapi.WXEntryActivity;
import com.youban.xblmagic.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * Opens the AR screen's exit popup and returns it. The helper first makes the shadow
     * ActivityManager report this screen as the top task. It then idles the looper for up to 10 s
     * until the screen's own mRecBean is set, and only then sends a back key down. The popup
     * returned is the application's most recent one.
     */
    private static PopupWindow backInAr(MyUnityActivity a) throws Exception {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = a.getComponentName();
        shadowOf(a.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        Scene.until(() -> ReflectionHelpers.getField(a, "mRecBean") != null, 10000); // its own fetch, not an earlier screen's
        // Only the key-down event is sent; no key-up follows.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Writes a blank 8 by 8 PNG into the activity's files dir, for use as a picked or shared
     * image.
     */
    private static File image(Activity a, String name) throws Exception {
        File f = new File(a.getFilesDir(), name);
        ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void arScreenShowsUnityAndEndsOnFinishOrExitPopup() throws Exception {
        assertNotNull(Scene.WX_OAUTH); // the stand-in servers start before the home reads their address
        // Storage and phone-state permissions are granted before the home screen is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<RecommandActivity> homeScreen = Robolectric.buildActivity(RecommandActivity.class).setup();
        RecommandActivity home = homeScreen.get();
        // Robolectric only records started intents, so the intent from the AR entry click is
        // reused below to build the real MyUnityActivity.
        home.findViewById(R.id.ar_enter_id).performClick();
        Intent ar = shadowOf(home).getNextStartedActivity();
        assertEquals("scan", ar.getStringExtra("targetSceneName"));
        ActivityController<MyUnityActivity> c = Robolectric.buildActivity(MyUnityActivity.class, ar).setup();
        MyUnityActivity a = c.get();
        // The first child of the content view must be a UnityPlayer, and
        // UnityPlayer.currentActivity must point at this screen.
        assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertSame(a, UnityPlayer.currentActivity);

        PopupWindow pop = backInAr(a);
        assertTrue(pop.isShowing());
        // btn_play closes the popup but leaves the AR screen running.
        pop.getContentView().findViewById(R.id.btn_play).performClick();
        assertFalse(pop.isShowing());
        assertFalse(a.isFinishing());

        // The broadcast takes effect only once the main looper idles. After that, both screens are
        // finishing and the home screen restarts with its own intent.
        BroadcastUtils.sendBroadcast("finish");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertTrue("the home recreates itself", home.isFinishing());
        assertSame(home.getIntent(), shadowOf(home).getNextStartedActivity());
        homeScreen.pause().stop().destroy(); // the process lives on for the new home
        c.pause().stop().destroy();

        // A fresh AR screen needs its own mRecBean before its popup opens; btn_exit then finishes
        // that screen.
        MyUnityActivity b = Scene.startAr().get();
        pop = backInAr(b);
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.btn_exit).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void exitPopupImageDownloadsOrOpensMarket() throws Exception {
        MyUnityActivity a = Scene.startAr().get();
        PopupWindow pop = backInAr(a);
        // With no app market installed, a click on the popup image closes the popup and enqueues a
        // DownloadManager request. The request id is stored under "refernece" in the
        // "downloadcomplete" preferences.
        pop.getContentView().findViewById(R.id.rec_img).performClick();
        assertFalse(pop.isShowing());
        long id = a.getSharedPreferences("downloadcomplete", 0).getLong("refernece", -1);
        DownloadManager.Request r = shadowOf(a.getSystemService(DownloadManager.class)).getRequest(id);
        assertTrue(shadowOf(r).getUri().toString().endsWith("/media/xblerge.apk"));

        // Registering an activity that answers MAIN with the APP_MARKET category makes the same
        // click open a market details page in that package instead of downloading.
        ComponentName market = new ComponentName("com.market", "com.market.Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory("android.intent.category.APP_MARKET");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(market, f);
        MyUnityActivity b = Scene.startAr().get();
        backInAr(b).getContentView().findViewById(R.id.rec_img).performClick();
        Intent details = shadowOf(b).getNextStartedActivity();
        assertEquals("market://details?id=com.youban.xblerge", details.getDataString());
        assertEquals("com.market", details.getPackage());
    }

    @Test
    public void appInfo() {
        // Starting the AR screen is the only setup these static calls get; the values come from
        // the application's own package.
        Scene.startAr();
        assertEquals("com.youban.xblmagic", GetAppInfo.getAppPackageName());
        assertEquals("1.0.0", GetAppInfo.getAppVersionName());
        assertEquals(1, GetAppInfo.getAppVersionCode());
    }

    @Test
    public void callNumberAndRefreshAlbum() {
        MyUnityActivity a = Scene.startAr().get();
        // CallNumber starts ACTION_CALL with a tel: URI directly from the AR screen.
        CallNumber.call("10086");
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        String path = new File(a.getFilesDir(), "shot.jpg").getPath();
        // RefreshAlbum broadcasts a media-scanner scan of the file's URI. scanPhotos goes through
        // MediaScannerConnection instead, so the path appears among the shadow's saved paths. The
        // file need not exist for either call.
        RefreshAlbum.refresh(path);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(path)), scan.getData());
        AugmrealActivity.scanPhotos(path);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void photoFromAlbumAndCamera() throws Exception {
        MyUnityActivity a = Scene.startAr().get();
        File saved = new File(a.getFilesDir(), "album.jpg");
        GetPhoto.getPhotoFromAlbum(saved.getPath(), "Scene", "photo");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Once the pick is answered with the PNG, the plug-in answers Unity with the requested
        // path and writes a JPEG there.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(a, "gallery.png"))));
        assertEquals(saved.getPath(), Scene.answers("photo").get(0));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // The first two bytes are combined big-endian: 0xFF and 0xD8 give 0xFF << 8 | 0xD8 =
        // 0xFFD8, the JPEG start marker.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);

        // Camera capture needs mounted external storage and a provider under the "media"
        // authority, which Scene.Media supplies.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Scene.Media.class, "media");
        File shot = new File(a.getFilesDir(), "camera/shot.jpg");
        GetPhoto.getPhotoFromCamera(shot.getPath(), "Scene", "photo");
        ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // The capture call creates the photo's parent directory before the camera intent is
        // started.
        assertTrue(shot.getParentFile().isDirectory());
        // RESULT_OK with no data intent is enough: the answer is the requested path, which becomes
        // the second photo answer.
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), Scene.answers("photo").get(1));
    }

    @Test
    public void qqLoginAndLogout() throws Exception {
        Scene.startAr();
        QQ.init("1101");
        QQLogin.login("Scene", "qq");
        // The first login answers with the user's profile as JSON, which is checked field by
        // field.
        JSONObject user = new JSONObject(Scene.await("qq", 1, 5000));
        assertEquals("STANDIN-QQ-OPENID-1101", user.getString("openid"));
        assertEquals("QQ用户", user.getString("nickname"));
        assertEquals("男", user.getString("gender"));
        assertEquals("http://127.0.0.1/qq/figure_100.png", user.getString("figureurl_2"));
        // A second login without a logout must answer exactly the same JSON.
        QQLogin.login("Scene", "qq");
        assertEquals(user.toString(), Scene.await("qq", 2, 5000));
        // After a logout, a new login must still answer, but only a non-null answer is checked.
        QQLogin.logout();
        QQLogin.login("Scene", "qq");
        assertNotNull(Scene.await("qq", 3, 5000));
    }

    @Test
    public void alipayAnswersUnpaidWithoutWallet() throws Exception {
        Scene.startAr();
        // The SDK answers 5000 to a pay within 3 s of its last (the first counts from elapsedRealtime 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The order string is arbitrary and no wallet is present, so the answer must not be 9000.
        AliPay.pay("app_id=2021000000000000&method=alipay.trade.app.pay&biz_content=%7B%7D&sign=x", "Scene", "pay");
        JSONObject r = new JSONObject(Scene.await("pay", 1, 30000));
        // The answer must hold exactly resultStatus, result and memo.
        assertTrue(r.has("resultStatus") && r.has("result") && r.has("memo"));
        assertEquals(3, r.length());
        assertNotEquals("9000", r.getString("resultStatus"));
    }

    @Test
    public void weChatLoginPayAndShare() throws Exception {
        MyUnityActivity a = Scene.startAr().get();
        WeiXin.init("wxScene", "secret");
        // Login and pay still complete without WeChat installed, because their callback intents
        // are replayed here.
        assertFalse(WeiXin.isWeiXinInstalled());

        WeiXinLogin.login("Scene", "wx");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "CODE1";
        // The code CODE1 is exchanged with the OAuth server whose address startAr set, and the
        // answer is the user's JSON.
        Scene.weChatAnswers(auth, WXEntryActivity.class);
        JSONObject user = new JSONObject(Scene.await("wx", 1, 5000));
        assertTrue(user.getString("openid").startsWith("o"));
        assertTrue(user.getString("nickname").startsWith("微信用户"));

        // The pay arguments are arbitrary; an ERR_OK PayResp sent through WXPayEntryActivity
        // answers "success".
        WeiXinPay.pay("wxScene", "p", "prepay", "Sign=WXPay", "n", "1", "s", "Scene", "wxpay");
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Scene.weChatAnswers(paid, WXPayEntryActivity.class);
        assertEquals("success", Scene.answers("wxpay").get(0));

        String img = image(a, "share.png").getPath();
        WeiXinShare.share(0, 0, "", "hello", "");
        WeiXinShare.share(1, 1, "", "", img);
        WeiXinShare.share(2, 2, "http://example.com", "title", img);
        // None of the three shares, text, image or web page, may start an activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        // A second login callback after the shares must add no answer, so the wx answers stay at
        // one.
        Scene.weChatAnswers(auth, WXEntryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Scene.answers("wx").size());
    }

    @Test
    public void albumCancelAndWeChatFailuresAnswerUnity() throws Exception {
        MyUnityActivity a = Scene.startAr().get();
        GetPhoto.getPhotoFromAlbum(new File(a.getFilesDir(), "x.jpg").getPath(), "Scene", "photo");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Cancelling the album pick answers an empty string, and so does cancelling the camera
        // below.
        assertEquals("", Scene.answers("photo").get(0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Scene.Media.class, "media");
        GetPhoto.getPhotoFromCamera(new File(a.getFilesDir(), "z.jpg").getPath(), "Scene", "photo");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("", Scene.answers("photo").get(1));
        // Another result through the same activity, such as QQ's login (request code 11101), is not a photo.
        a.startActivityForResult(new Intent("com.tencent.login"), 11101);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The QQ result is not taken as a photo answer, so the photo answers stay at two.
        assertEquals(2, Scene.answers("photo").size());
        // With storage removed, the camera call shows a toast and starts no activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        GetPhoto.getPhotoFromCamera(new File(a.getFilesDir(), "y.jpg").getPath(), "Scene", "photo");
        assertEquals("请确认已经插入SD卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        WeiXin.init("wxScene", "secret");
        WeiXinLogin.login("Scene", "wx");
        SendAuth.Resp auth = new SendAuth.Resp();
        // Denied auth answers "error" and a user cancel answers "cancle". An OK with an empty code
        // also answers "error", as the third answer.
        auth.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        Scene.weChatAnswers(auth, WXEntryActivity.class);
        auth.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Scene.weChatAnswers(auth, WXEntryActivity.class);
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "";
        Scene.weChatAnswers(auth, WXEntryActivity.class);
        assertEquals("error", Scene.await("wx", 3, 5000));
        assertEquals("error", Scene.answers("wx").get(0));
        assertEquals("cancle", Scene.answers("wx").get(1));

        System.setProperty("xblmagic.weixin.oauth", "http://127.0.0.1:1");
        auth.code = "CODE2";
        Scene.weChatAnswers(auth, WXEntryActivity.class);
        assertEquals("error", Scene.await("wx", 4, 5000));

        WeiXinPay.pay("wxScene", "p", "prepay", "Sign=WXPay", "n", "1", "s", "Scene", "wxpay");
        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled pay answers with its errStr unchanged.
        pay.errStr = "用户取消";
        Scene.weChatAnswers(pay, WXPayEntryActivity.class);
        assertEquals("用户取消", Scene.answers("wxpay").get(0));
    }

    @Test
    public void alipayResultKeepsOnlyItsThreeKeys() throws Exception {
        Scene.startAr();
        // The SDK's own answer to this empty order is only awaited at the end, as the third
        // answer.
        AliPay.pay("", "Scene", "pay");
        // The SDK's result reaches AliPay's handler as a map (or null); hand it two the wallet could give.
        java.lang.reflect.Field f = AliPay.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        Handler h = (Handler) f.get(null);
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", "6001");
        map.put("result", "");
        map.put("memo", "用户中途取消");
        map.put("extendInfo", "x");
        h.sendMessageAtFrontOfQueue(Message.obtain(h, 0, map));
        // Both messages go to the front of the queue, so the null, sent later, is handled first.
        // The first answer is therefore the null case and the second the map.
        h.sendMessageAtFrontOfQueue(Message.obtain(h, 0, null));
        shadowOf(Looper.getMainLooper()).idle();
        // A null result answers {"result":"null"}. The map keeps resultStatus, result and memo and
        // drops extendInfo, so its JSON has 3 keys.
        assertEquals("{\"result\":\"null\"}", Scene.answers("pay").get(0));
        JSONObject r = new JSONObject(Scene.answers("pay").get(1));
        assertEquals(3, r.length());
        assertEquals("6001", r.getString("resultStatus"));
        assertEquals("用户中途取消", r.getString("memo"));
        assertNotNull(Scene.await("pay", 3, 30000));
    }
}
