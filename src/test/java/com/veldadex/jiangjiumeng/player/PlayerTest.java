/*
 * Checks the video player activity: playlist rows and title, seek and volume controls, end-of-clip
 * order and repeat, and automatic and locked full screen. It also covers the full-screen ad
 * switch, pausing on network changes and the download button for the recommended app. The field a
 * holds the activity each test opens, and the small helpers read its views: exo() the player
 * behind PlayerView, full() the hidden playlist, ready() the ready state with the loading view
 * gone. Timing rules are driven by advancing the test clock, with real sleeps only where playback
 * threads must run.
 */
package com.veldadex.jiangjiumeng.player;

import static com.veldadex.jiangjiumeng.player.T2.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mobads.AdView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.veldadex.jiangjiumeng.activity.PlayVodActivity;
import com.veldadex.jiangjiumeng.bean.RecAppBean;
import com.veldadex.jiangjiumeng.constract.AppConst;
import com.youban.xblmagic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;

/** The video player. The activity is instrumented so its System.currentTimeMillis rules follow the test clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"rx.internal.util", "com.veldadex.jiangjiumeng.activity"})
public class PlayerTest {
    private final String base = BASE;
    // Activity under test, reassigned when a test opens another player.
    private PlayVodActivity a;

    private Player exo() {
        return ((PlayerView) a.findViewById(R.id.player_view)).getPlayer();
    }

    private String title() {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
    }

    private boolean full() {
        // Full screen is read as the playlist being GONE.
        return v(R.id.recyclerview_playvod).getVisibility() == View.GONE;
    }

    private void ready() throws Exception {
        // Used before checks that need a loaded clip, such as seeking or changing speed.
        waitFor(() -> exo().getPlaybackState() == Player.STATE_READY && v(R.id.arl_loading_view).getVisibility() == View.GONE);
    }

    @Test
    public void playsTheListTapsRowAndControls() throws Exception {
        a = player(0);
        assertEquals(songs().get(0).getVideoUrl(), exo().getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("小星星", title());
        // Tapping row 2 switches the title at once and shows the loading view until the new clip
        // is ready.
        row((RecyclerView) v(R.id.recyclerview_playvod), 2).performClick();
        assertEquals(View.VISIBLE, v(R.id.arl_loading_view).getVisibility());
        assertEquals("拔萝卜", title());
        ready();
        assertEquals("正在播放......", ((TextView) row((RecyclerView) v(R.id.recyclerview_playvod), 2).findViewById(R.id.tv_playvod_item_text)).getText().toString());
        assertTrue(exo().isPlaying());

        SeekBar seek = (SeekBar) v(R.id.seek_vod_landscape);
        // Progress counts milliseconds, since setting 1500 seeks the player to 1500; a max above
        // 2000 keeps 1500 in range.
        waitFor(() -> seek.getMax() > 2000);
        click(R.id.iv_landscape_play);
        // The play button toggles; here it pauses.
        assertFalse(exo().getPlayWhenReady());
        seek.setProgress(1500);
        // The seek takes effect when tracking stops, and it also resumes playback.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(1500, exo().getCurrentPosition());
        assertTrue(exo().getPlayWhenReady());
        // a drag while playing outlasts the 200 ms progress ticks and still seeks to its point
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        seek.setProgress(500);
        Thread.sleep(600);
        run(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(500, exo().getCurrentPosition());

        ((SeekBar) v(R.id.volume_seekbar)).setProgress(3);
        // The volume bar's progress is the music stream's volume: 3 gives 3.
        assertEquals(3, ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.iv_landscape_exit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void endOfClipPlaysNextWrapsOrRepeatsKeptInPrefs() throws Exception {
        // Starting at index 2, the last of the three songs, the end of the clip wraps to index 0.
        a = player(2);
        waitFor(() -> title().equals("小星星"));
        click(R.id.tb_landscape_repeat);
        // Repeat mode is stored in shared preferences at once, so a new player can read it.
        assertTrue(a.getSharedPreferences("MAP_SHARE_CACHE_TAG", 0).getBoolean(AppConst.CONFIG_IS_SINGLE_REPEAT, false));
        run(9000); // an end within 4 s of the last one only seeks to 0; the next one replays
        assertEquals("小星星", title());
        a = player(0);
        // The newly opened player restores the repeat toggle from those preferences.
        assertTrue(((ToggleButton) v(R.id.tb_landscape_repeat)).isChecked());
    }

    @Test
    public void autoFullScreenTenSecondsAfterLastChangeUnlessPaused() throws Exception {
        a = player(0);
        ready();
        exo().setPlaybackParameters(new PlaybackParameters(0.2f)); // the 3 s clip lasts 15 s
        click(R.id.player_view);
        // A tap on the player view toggles full screen.
        assertTrue(full());
        click(R.id.player_view);
        assertFalse(full());
        // 9900 ms after leaving full screen stays below the 10 s rule; 200 ms more reaches 10100
        // and the player goes full screen.
        run(9900);
        assertFalse(full());
        run(200);
        assertTrue(full());
        click(R.id.player_view);
        // Leaves full screen and pauses; 10200 ms later it is still not full screen, because
        // paused playback keeps the screen as it is.
        click(R.id.iv_landscape_play);
        run(10200);
        assertFalse(full());
    }

    @Test
    public void lockAndSlideToUnlock() throws Exception {
        a = player(0);
        // Locking also enters full screen and hides the small lock button.
        click(R.id.iv_small_lock);
        assertTrue(full());
        assertEquals(View.GONE, v(R.id.iv_small_lock).getVisibility());
        View lock = v(R.id.lock_view);
        // Back is swallowed while locked and brings up the lock view.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, lock.getVisibility());
        run(100);
        // A slide to half the width is not enough to unlock.
        slide(lock, lock.getWidth() / 2f);
        assertTrue(full());
        // A slide across the full width unlocks and leaves full screen.
        slide(lock, lock.getWidth());
        assertEquals(View.GONE, lock.getVisibility());
        assertFalse(full());
    }

    private void slide(View lock, float to) {
        float y = lock.getHeight() / 2f;
        // x starts at half the height, close to the left edge, so the slide crosses the width to
        // the given x. Event times are 0, 10 and 20 ms.
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, y, y, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, y, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void bannerAdInFullScreenOnlyWhenSwitchedOn() throws Exception {
        try {
            // 3 turns the full-screen banner off and 2 turns it on.
            AppConst.app = 3;
            assertNull(adInFullScreen());
            AppConst.app = 2;
            View ad = adInFullScreen();
            assertNotNull(ad);
            click(R.id.player_view);
            assertNull(ad.getParent());
        } finally {
            // AppConst.app is static and shared with the other tests of the sandbox, so 2 is put
            // back even on failure.
            AppConst.app = 2;
        }
    }

    private View adInFullScreen() throws Exception {
        a = player(0);
        // A private field read by reflection; it becomes non-null once the ad configuration has
        // arrived.
        java.lang.reflect.Field f = PlayVodActivity.class.getDeclaredField("adInfoBean");
        f.setAccessible(true);
        waitFor(() -> f.get(a) != null);
        ready();
        click(R.id.player_view);
        assertTrue(full());
        ViewGroup root = (ViewGroup) v(R.id.rl_layout_player);
        View last = root.getChildAt(root.getChildCount() - 1);
        // The banner is looked for as the first child of the last child of the player layout;
        // anything else counts as no ad.
        return last instanceof ViewGroup && ((ViewGroup) last).getChildAt(0) instanceof AdView ? ((ViewGroup) last).getChildAt(0) : null;
    }

    @Test
    public void networkLossPausesAndReturnResumes() throws Exception {
        a = player(0);
        ready();
        run(3000); // the debounce first compares with 0: the test clock starts near 0
        Context app = RuntimeEnvironment.getApplication();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(change);
        run(3000);
        // mid-clip: an end of the 3 s clip at the same moment would start the next one playing
        waitFor(() -> exo().isPlaying() && exo().getCurrentPosition() < 2000);
        // Losing the network pauses playback; getting a mobile network back resumes it.
        net(-1);
        app.sendBroadcast(change);
        run(100);
        assertFalse(exo().getPlayWhenReady());
        net(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(change);
        run(100);
        assertTrue(exo().getPlayWhenReady());
        // in the background a network change leaves the player paused where onPause left it
        screen.pause();
        long at = exo().getCurrentPosition();
        // 3100 ms keeps this broadcast more than 3 s after the previous one, as the earlier 3000
        // ms gaps do.
        run(3100);
        net(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(change);
        run(100);
        assertFalse(exo().getPlayWhenReady());
        screen.resume();
        // Resuming plays again from the position held while paused.
        assertTrue(exo().getPlayWhenReady());
        assertEquals(at, exo().getCurrentPosition());
    }

    private void erge() throws Exception {
        // Loads the exit recommendation straight from the backend into AppConst, so the player's
        // download button has a target without the splash.
        AppConst.recAppBean = new Gson().fromJson(new InputStreamReader(
                new URL(base + "/xblbase/exit_app.php?module=ARExit").openStream(), "UTF-8"), RecAppBean.class);
        a = player(0);
        click(R.id.erge_download_id);
        // The tap shows this toast whether a store is installed or not.
        assertEquals("请应用市场下载儿歌应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ergeButtonOpensAppMarketAndComesBackToTheList() throws Exception {
        // Two stores are registered under the APP_MARKET category, and the intent targets one of
        // them.
        install("com.tencent.android.qqdownloader", "android.intent.category.APP_MARKET");
        install("com.xiaomi.market", "android.intent.category.APP_MARKET");
        erge();
        Intent market = started();
        assertEquals("market://details?id=com.youban.xblerge", market.getDataString());
        assertTrue(market.getPackage().equals("com.tencent.android.qqdownloader") || market.getPackage().equals("com.xiaomi.market"));
        // Only one store intent is started, not one per store.
        assertNull("one market only", started());
        // back from the market the screen relaunches itself; the old one goes after the new one starts
        screen.pause().resume();
        PlayVodActivity old = a;
        ActivityController<PlayVodActivity> oldScreen = screen;
        // The relaunched player is built from the intent the old one started; the old one is
        // already finishing and is destroyed afterwards.
        a = Robolectric.buildActivity(PlayVodActivity.class, started()).setup().get();
        assertTrue(old.isFinishing());
        oldScreen.destroy();
        // The new player's list still works: row 2 sets its title.
        row((RecyclerView) v(R.id.recyclerview_playvod), 2).performClick();
        assertEquals("拔萝卜", title());
    }

    @Test
    public void ergeButtonWithoutMarketDownloads() throws Exception {
        erge();
        // With no store installed, the button queues a system download and stores its id in the
        // downloadcomplete preferences under refernece.
        long id = a.getSharedPreferences("downloadcomplete", 0).getLong("refernece", -1);
        DownloadManager.Request r = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        assertNotNull("system download queued", r);
        // The queued request points at the apk served by the backend.
        assertEquals(base + "/media/xblerge.apk", shadowOf(r).getUri().toString());
    }
}
