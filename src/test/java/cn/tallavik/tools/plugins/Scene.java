/*
 * Plays the Unity scene's side for the plug-in tests. On Scene's first use, its static block
 * starts the backend and WeChat OAuth servers with port 0 and records their addresses. The backend
 * address goes into a system property at once; the OAuth address is written again by startAr
 * before each AR screen is built. Answers are read back from the "Unity" log tag. WeChat callbacks
 * are replayed by starting the app's entry activities with the response as extras.
 */
package cn.tallavik.tools.plugins;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.xiaobanlong.ar.MyUnityActivity;
import com.youban.xblmagic.stub.BackendServer;
import com.youban.xblmagic.stub.WeiXinOAuthServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The Unity scene's side: starts the AR screen, reads UnitySendMessage answers, plays WeChat's answers. */
final class Scene {
    /**
     * The address is kept so that startAr can restore the property after a test points it
     * elsewhere.
     */
    static final String WX_OAUTH;

    static {
        // This runs on Scene's first use, which is why PluginsTest touches WX_OAUTH before the
        // home screen reads the server property.
        System.setProperty("xblmagic.server", BackendServer.start(0));
        try {
            WX_OAUTH = WeiXinOAuthServer.start(0);
        } catch (Exception e) {
            // A failed start fails class initialisation, so every later use of Scene in the run
            // fails as well.
            throw new IllegalStateException(e);
        }
    }

    static ActivityController<MyUnityActivity> startAr() {
        System.setProperty("xblmagic.weixin.oauth", WX_OAUTH);
        // "scan" matches the targetSceneName that the home screen's AR entry puts into its intent.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyUnityActivity.class).putExtra("targetSceneName", "scan");
        // setup() takes the screen through create to resume, so its finish receiver is registered
        // by the time this returns.
        return Robolectric.buildActivity(MyUnityActivity.class, i).setup();
    }

    /** Texts sent to Unity for that method, oldest first. */
    static List<String> answers(String method) {
        List<String> out = new ArrayList<>();
        // A line such as "UnitySendMessage Scene pay {...}" yields "{...}". The trailing space
        // keeps method "pay" from matching a method named "payment".
        String prefix = "UnitySendMessage Scene " + method + " ";
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Unity"))
            if (l.msg.startsWith(prefix)) out.add(l.msg.substring(prefix.length()));
        return out;
    }

    /** Idles the main looper until done (or the timeout); returns done. */
    static boolean until(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each round runs the queued main-looper work, then sleeps 20 ms so that work from other
        // threads can arrive.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so one met right at the timeout still
        // counts.
        return done.getAsBoolean();
    }

    /** The n-th answer to method, waited for; null after the timeout. */
    static String await(String method, int n, long millis) throws InterruptedException {
        // n counts from 1: await("qq", 2, ...) waits until two answers exist and returns the
        // second.
        return until(() -> answers(method).size() >= n, millis) ? answers(method).get(n - 1) : null;
    }

    /** WeChat's answer, delivered as WeChat does: it starts the app's callback activity with this intent. */
    static void weChatAnswers(BaseResp resp, Class<? extends Activity> entry) {
        Bundle b = new Bundle();
        // The response's fields travel as extras of the callback intent.
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=wxScene";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
        // setup runs the entry activity's onCreate, which hands the intent to WeiXin.api and
        // finishes.
        Robolectric.buildActivity(entry, i).setup();
    }

    /** The device's media provider, as far as Android's file-to-content conversion of a camera intent asks it. */
    static final class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every call answers the same content URI under EXTRA_STREAM, whatever the method.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return b;
        }
        /**
         * The other operations return null or 0.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
