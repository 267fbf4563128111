/*
 * Gives the player tests a local backend and helpers that drive Robolectric's paused main looper.
 * BASE is fixed once when the class loads and written to the xblmagic.server property, so the
 * property is set only if T2 loads before anything reads it. waitFor and run mix real sleeps with
 * looper idling, so work on background threads can post back to the main thread. player feeds the
 * result of songs, which fetches album 101 from that backend through the app's own ApiRequests,
 * into PlayVodActivity and keeps the controller in screen for later lifecycle steps.
 */
package com.veldadex.jiangjiumeng.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.veldadex.jiangjiumeng.activity.PlayVodActivity;
import com.veldadex.jiangjiumeng.bean.AlbumInfo;
import com.veldadex.jiangjiumeng.network.ApiRequests;
import com.youban.xblmagic.stub.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Shared steps of LinkCardTest and PlayerTest; read BASE before AppConst loads. */
class T2 {
    /**
     * Port 0 lets the OS choose a free port; start returns the base URL with the chosen port in
     * it.
     */
    static final String BASE = BackendServer.start(0);

    static {
        // Runs after BASE is assigned because static initializers run in textual order, and it
        // runs once per class load.
        System.setProperty("xblmagic.server", BASE);
    }

    /**
     * Polls cond until it returns true, failing with AssertionError after about 8 seconds of wall
     * time. Each round sleeps 20 ms of real time for other threads, then advances the main
     * looper's clock by 50 ms so posted and delayed messages run.
     */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        // 8_000_000_000 ns is 8 s; nanoTime is real time, unlike the looper's clock, which only
        // moves when idled.
        long end = System.nanoTime() + 8_000_000_000L;
        while (!cond.call()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Advances the clock by ms in steps, so that the player's own threads keep up. */
    static void run(long ms) throws Exception {
        // SystemClock is the clock that idleFor advances, so the loop ends after ms of simulated
        // time however long the real sleeps take; for ms = 250 the looper moves 100, 100, then 50
        // ms.
        long end = SystemClock.uptimeMillis() + ms;
        for (long left; (left = end - SystemClock.uptimeMillis()) > 0; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
            // The short real sleep lets threads outside the looper post their results before the
            // next step.
            Thread.sleep(5);
        }
    }

    /** Active network of the given ConnectivityManager type; -1: none. */
    static void net(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, so getActiveNetworkInfo returns null; any
        // other type gives a connected, available network of that type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Installs pkg with a main activity of the given category (launcher, app market). */
    static void install(String pkg, String category) {
        // The activity class name is the package plus .Main; only the category in the filter
        // decides how the app sees the package.
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(c);
        // The filter pairs ACTION_MAIN with the given category, so an intent query for a launcher
        // or market app finds this package.
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(category);
        pm.addIntentFilterForActivity(c, f);
    }

    static Intent started() {
        // Pops the next recorded startActivity intent, or null if none is queued; each call
        // consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * findViewHolderForAdapterPosition only sees bound rows, so the list is measured and laid out
     * at 1000 x 2000 px first; a row outside that area gives a null holder and the next line
     * throws NullPointerException.
     */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Album 101 (3 songs) as the server answers it. */
    static ArrayList<AlbumInfo.ResultBean.SongBean> songs() throws Exception {
        // A one-slot array lets the anonymous callback hand its result out, since captured locals
        // must be effectively final.
        final String[] json = new String[1];
        ApiRequests.getAlbumApiInfo("101", new ApiRequests.OnCallBack() {
            public void onCallBack(String s) { json[0] = s; }
            // An error message also ends the wait, and it then reaches Gson as if it were the
            // album JSON.
            public void onCallBackError(String e) { json[0] = e; }
        });
        waitFor(() -> json[0] != null);
        // The result list is copied into an ArrayList, the type this method returns, whatever list
        // type Gson built.
        return new ArrayList<>(new Gson().fromJson(json[0], AlbumInfo.class).getResult().getResList());
    }

    /** The last player's lifecycle. */
    static ActivityController<PlayVodActivity> screen;

    /** Starts the player as RecommandActivity does. */
    static PlayVodActivity player(int index) throws Exception {
        // The song list goes in through a static setter before the activity is built, since the
        // intent only carries playIndex.
        PlayVodActivity.setSongResource(songs());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVodActivity.class).putExtra("playIndex", index);
        // setup runs create, start, post-create, resume and visible in one call; the controller is
        // kept in screen so a test can later pause or destroy the same activity.
        return (screen = Robolectric.buildActivity(PlayVodActivity.class, intent).setup()).get();
    }
}
