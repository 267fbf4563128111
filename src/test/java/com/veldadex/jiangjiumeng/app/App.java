/*
 * Starts the replacement backend once and keeps its address in the static base. restart() can then
 * bring the backend back on the same port with another data file, so base() must run first. idle()
 * and waitFor() drive Robolectric's main looper in 20 ms steps while background threads run in
 * real time. home(), text() and texts() build the home screen and read what it shows.
 */
package com.veldadex.jiangjiumeng.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldadex.jiangjiumeng.activity.RecommandActivity;
import com.youban.xblmagic.stub.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Backend replacement of this sandbox (set before AppConst loads), waits and view texts. */
final class App {
    /**
     * Address returned by BackendServer.start. It is null until base() succeeds, and restart()
     * reads its port from it.
     */
    static String base;

    /** On a port below the ephemeral range, so no client socket takes it while restart() binds it again. */
    static String base() {
        // Retries on a busy port. Each failure draws another port in 20000..29999, and the 21st
        // busy port fails the test.
        for (int i = 0; base == null; i++) {
            try {
                base = BackendServer.start(20000 + new Random().nextInt(10000));
            } catch (IllegalStateException busy) {
                assertTrue(busy.toString(), i < 20);
            }
        }
        // Set on every call, also when base was already set.
        System.setProperty("xblmagic.server", base);
        return base;
    }

    /** Same port, other data file (null: the default one). */
    static void restart(String data) {
        BackendServer.stop();
        if (data == null) {
            System.clearProperty("xblmagic.backend.data");
        } else {
            System.setProperty("xblmagic.backend.data", data);
        }
        // The port is the text after the last ':', so an address ending in ":23456" restarts on
        // 23456. base() must have run, or base is null here.
        BackendServer.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
    }

    static void idle() {
        // Advances the main looper's clock by 20 ms and runs the tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Checks cond first, then allows up to 500 rounds before failing: about 10 s of real sleep and
     * 10 s of looper time. The sleep lets network threads progress, and idle() delivers what they
     * posted to the main thread.
     */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; !cond.call(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            idle();
        }
    }

    static RecommandActivity home() {
        // Grants storage and phone-state permissions before the activity is created, so they are
        // already held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(RecommandActivity.class).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Walks depth-first, parent before children, appending the text of each shown TextView
     * (buttons included, being TextViews). isShown also needs every ancestor visible, so texts
     * inside hidden groups are skipped.
     */
    static List<String> texts(View v, List<String> out) {
        if (v.isShown() && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    static List<String> texts(View v) {
        return texts(v, new ArrayList<String>());
    }
}
