/*
 * Checks the home flow against the replacement backend: the splash start and exit recommendation,
 * permissions and the privacy dialog, set labels and cards, opening the player, behaviour with a
 * failed or swapped backend, and the double back press. setUp starts the backend for each test.
 * Tests that stop or swap it restore the default with App.restart(null) in a finally block, so
 * later tests in the same sandbox find it running with the default data. Player launches are read
 * from the shadow's started-activity queue, and song lists from AppConst.
 */
package com.veldadex.jiangjiumeng.app;

import static com.veldadex.jiangjiumeng.app.App.text;
import static com.veldadex.jiangjiumeng.app.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldadex.jiangjiumeng.BaseApplication;
import com.veldadex.jiangjiumeng.SplashActivity;
import com.veldadex.jiangjiumeng.activity.PlayVodActivity;
import com.veldadex.jiangjiumeng.activity.RecommandActivity;
import com.veldadex.jiangjiumeng.bean.AlbumInfo;
import com.veldadex.jiangjiumeng.constract.AppConst;
import com.youban.xblmagic.R;
import com.youban.xblmagic.stub.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that the activity's System.currentTimeMillis() follows Robolectric's clock; the dialog package
// only keeps this sandbox apart from the player tests', whose AppConst reads another server.
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = {"com.veldadex.jiangjiumeng.activity", "com.veldadex.jiangjiumeng.dialog"})
public class HomeTest {

    /** Glide is a singleton of the sandbox: a load cut off by the previous test's end would hold later ones. */
    @Before
    public void setUp() {
        Glide.tearDown();
        // Starts the backend on the first call; later calls keep base and only set the server
        // property again.
        App.base();
    }

    @Test
    public void splashStartsAppMovesOnAndFetchesExitRecommendation() throws Exception {
        // Cleared so the wait below sees a value fetched by this splash, not one left by an
        // earlier test.
        AppConst.recAppBean = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(BaseApplication.INSTANCE);
        App.idle();
        // After one 20 ms idle the splash has already started home and is finishing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RecommandActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        waitFor(() -> AppConst.recAppBean != null);
        assertEquals("儿歌乐园", AppConst.recAppBean.getAppname());
        assertEquals("com.youban.xblerge", AppConst.recAppBean.getApkname());
        // The expected URL follows the port that base() picked.
        assertEquals(App.base + "/media/xblerge.apk", AppConst.recAppBean.getDownloadurl());

        // a server that answers a page instead of JSON leaves the recommendation unset, and the app running
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects only exceptions from threads whose names start with OkHttp. The previous
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (t.getName().startsWith("OkHttp")) crashes.add(e);
        });
        // The replacement must stop first, because the page server binds the same port so that the
        // app's fixed address reaches it.
        BackendServer.stop();
        // A backlog of 0 leaves the queue length to the system default.
        HttpServer portal = HttpServer.create(new InetSocketAddress(Integer.parseInt(App.base.substring(App.base.lastIndexOf(':') + 1))), 0);
        portal.createContext("/", ex -> {
            byte[] page = "<html><body>登录</body></html>".getBytes("UTF-8");
            // The length given is the byte count of the UTF-8 body, which differs from its
            // character count for these characters.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        portal.start();
        try {
            AppConst.recAppBean = null;
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Real time for the request to fail on its network thread, then an idle to run
            // anything it posted to the main thread.
            Thread.sleep(1000);
            App.idle();
            assertNull(AppConst.recAppBean);
            // Comparing with an empty list prints the collected throwables if any thread crashed.
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            // Stops the page server before the restart, which needs the port free.
            portal.stop(0);
            App.restart(null);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void homeAsksPermissionsShowsPrivacyOnceAndServerSetsAndCards() throws Exception {
        RecommandActivity home = Robolectric.buildActivity(RecommandActivity.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(home).getLastRequestedPermission();
        // Denied is -1, so the array must be filled; a new int array alone would read as all
        // granted (0).
        int[] denied = new int[req.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, denied);
        View root = home.getWindow().getDecorView();
        // Waits until the fourth label has text and the list has laid out three cards, both filled
        // from backend data.
        waitFor(() -> text(root, R.id.tv_four).length() > 0 && ((RecyclerView) root.findViewById(R.id.xrv_list)).getChildCount() == 3);
        assertEquals(Arrays.asList("快乐动物园", "数字歌", "好习惯", "晚安故事"), Arrays.asList(text(root, R.id.tv_one),
                text(root, R.id.tv_two), text(root, R.id.tv_three), text(root, R.id.tv_four)));
        waitFor(() -> ((ImageView) home.findViewById(R.id.iv_one)).getDrawable() != null);
        RecyclerView list = home.findViewById(R.id.xrv_list);
        // App.texts lists a card's shown texts in layout order.
        assertEquals(Arrays.asList("儿歌乐园官网", "好听的儿歌和动画", "3-6岁", "网页"), App.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("快乐动物园", "未配置描述", "1-3岁", "专辑"), App.texts(list.getChildAt(2)));

        DialogFragment privacy = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("showPrivacyProtocol");
        assertTrue(privacy.getDialog().isShowing());
        WebView web = privacy.getDialog().findViewById(R.id.wv_privacy);
        assertEquals("file:///android_asset/protocol.html", shadowOf(web).getLastLoadedUrl());
        String page = new String(home.getAssets().open("protocol.html").readAllBytes(), "UTF-8");
        // The page's button calls xblerge.closeWebview(), so invoking that method directly stands
        // for the user's tap.
        assertTrue(page.contains("onclick=\"xblerge.closeWebview()\""));
        Object js = shadowOf(web).getJavascriptInterface("xblerge");
        Method close = js.getClass().getMethod("closeWebview");
        // Without @JavascriptInterface the method would not be callable from the page's script on
        // current Android versions.
        assertNotNull(close.getAnnotation(JavascriptInterface.class));
        close.invoke(js);
        App.idle();
        assertNull(privacy.getDialog());
        // With true as the default, the check fails unless the flag was actually written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean(AppConst.IS_PRIVACY_PROTOCOL, true));

        // A second home, with permissions already granted and the flag stored, must neither
        // request permissions nor add the privacy fragment.
        RecommandActivity again = App.home();
        assertNull(shadowOf(again).getLastRequestedPermission());
        // The wait gives the activity time to load before the fragment lookup.
        waitFor(() -> text(again.getWindow().getDecorView(), R.id.tv_one).length() > 0);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("showPrivacyProtocol"));
    }

    @Test
    public void setOrAlbumCardOpensPlayerWithSongsThenFromCache() throws Exception {
        RecommandActivity home = App.home();
        waitFor(() -> text(home.getWindow().getDecorView(), R.id.tv_one).length() > 0);
        home.findViewById(R.id.iv_one).performClick();
        // The tap starts nothing at once; the player starts only after the set's songs are
        // fetched, which waitForStart polls for.
        assertNull(shadowOf(home).getNextStartedActivity());
        Intent play = waitForStart(home);
        assertEquals(PlayVodActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("playIndex", -1));
        assertEquals(Arrays.asList("小星星", "两只老虎", "拔萝卜"), titles());
        // A second tap on the same set starts the player at once, since its songs are cached.
        home.findViewById(R.id.iv_one).performClick();
        assertNotNull(shadowOf(home).getNextStartedActivity());

        RecyclerView list = home.findViewById(R.id.xrv_list);
        waitFor(() -> list.getChildCount() == 3);
        // Card index 2 is the album card; its open button loads the album's two songs before
        // starting the player.
        list.getChildAt(2).findViewById(R.id.iv_open).performClick();
        waitForStart(home);
        assertEquals(Arrays.asList("小毛驴", "小兔子乖乖"), titles());
        // After the album, the first set is opened through its label and still starts at once from
        // the cache.
        home.findViewById(R.id.tv_one).performClick();
        assertNotNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void fewerSetsShowNotConfiguredAndEmptyAlbumStartsNothing() throws Exception {
        // The data file path is relative to the working directory; restart(null) in finally puts
        // the default data back.
        App.restart("src/test/resources/com/veldadex/jiangjiumeng/app/two-sets.json");
        try {
            RecommandActivity home = App.home();
            View root = home.getWindow().getDecorView();
            waitFor(() -> text(root, R.id.tv_one).length() > 0);
            // Labels with no set behind them show numbered texts.
            assertEquals(Arrays.asList("空专辑", "未配置2", "未配置3", "未配置4"), Arrays.asList(text(root, R.id.tv_one),
                    text(root, R.id.tv_two), text(root, R.id.tv_three), text(root, R.id.tv_four)));
            home.findViewById(R.id.tv_one).performClick();
            home.findViewById(R.id.tv_two).performClick();
            home.findViewById(R.id.iv_one).performClick();
            // One of the three taps starts the player. Which one is not asserted, only that the
            // song list holds a single title.
            waitForStart(home);
            assertEquals(Arrays.asList("小星星"), titles());
            Thread.sleep(300);
            App.idle();
            // 300 ms of real time plus an idle with no second intent shows that the other two taps
            // started nothing.
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            App.restart(null);
        }
    }

    @Test
    public void failedBackendLeavesHomeWithoutDataOrPlayer() throws Exception {
        RecommandActivity home = App.home();
        waitFor(() -> text(home.getWindow().getDecorView(), R.id.tv_one).length() > 0);
        // Stopped after home has loaded, so the tap and the second home meet a backend that is
        // down.
        BackendServer.stop();
        RecommandActivity down;
        try {
            home.findViewById(R.id.iv_one).performClick();
            down = App.home();
            // Real time for the failing requests to finish before the restart brings the server
            // back.
            Thread.sleep(500);
            App.idle();
        } finally {
            // Restarted inside finally so later tests find the backend even if a step above
            // throws.
            App.restart(null);
        }
        assertNull(shadowOf(home).getNextStartedActivity());
        View root = down.getWindow().getDecorView();
        // The second home, built while the backend was down, keeps empty labels and no cards even
        // after the restart.
        assertEquals("", text(root, R.id.tv_one));
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.xrv_list)).getChildCount());
        down.findViewById(R.id.iv_one).performClick();
        App.idle();
        assertNull(shadowOf(down).getNextStartedActivity());
        // Tapping with no data neither starts the player nor ends the activity.
        assertFalse(down.isFinishing());
    }

    @Test
    public void backTwiceWithinFiveSecondsLeavesHome() throws Exception {
        RecommandActivity home = App.home();
        home.onBackPressed();
        // The first press only shows the toast.
        assertEquals("再点一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 5001 ms puts the second press just outside the 5 s window, so it counts as a first press
        // again and shows a second toast.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5001));
        home.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        // The third press comes with no clock advance, inside the window of the second, so home
        // finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static Intent waitForStart(RecommandActivity home) throws Exception {
        // A one-element array because the lambda cannot assign a local. The intent is popped from
        // the queue, so callers get each started activity once.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        return started[0];
    }

    private static List<String> titles() {
        List<String> out = new ArrayList<>();
        // Reads the static song list the home screen fills before starting the player; the
        // assertions show each launch replaces the list.
        for (AlbumInfo.ResultBean.SongBean song : AppConst.songBeanArrayList) {
            out.add(song.getTitle());
        }
        return out;
    }
}
