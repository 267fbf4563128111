/*
 * Drives one pass through the app against the replacement backend, printing what each screen shows
 * rather than asserting it. The splash's started intent builds the home screen, and its permission
 * request is answered as granted. Polling on the banner, the three cards and AppConst.recAppBean
 * waits for backend data. The privacy dialog is closed through its JavaScript interface, the first
 * set is tapped, and the resulting intent builds the player under landscape qualifiers. screen()
 * idles, prints the visible texts and renders the decor view, plus any extra windows passed in,
 * into a PNG.
 */
package com.veldadex.jiangjiumeng.app;

import static com.veldadex.jiangjiumeng.app.App.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.veldadex.jiangjiumeng.SplashActivity;
import com.veldadex.jiangjiumeng.activity.PlayVodActivity;
import com.veldadex.jiangjiumeng.activity.RecommandActivity;
import com.veldadex.jiangjiumeng.constract.AppConst;
import com.youban.xblmagic.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The app from its launcher screen to the player, as a user goes; prints each screen, saves target/screens/*.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        System.out.println("backend replacement at " + App.base());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screen("splash", splash);
        App.idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash: no ad, moves on to " + next.getComponent().getShortClassName());

        // Building from the splash's intent gives home the same extras the splash passed.
        RecommandActivity home = Robolectric.buildActivity(RecommandActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(home).getLastRequestedPermission();
        System.out.println("home asks for " + String.join(", ", req.requestedPermissions) + ": granted");
        shadowOf(home.getApplication()).grantPermissions(req.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reports granted.
        home.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        // Pops any activity started so far, so the later poll for a started activity returns the
        // one the tap on the first set starts.
        shadowOf(home).getNextStartedActivity();
        final RecyclerView list = home.findViewById(R.id.xrv_list);
        // Waits for the banner image, exactly three laid-out cards with the third card's icon
        // loaded, and the exit recommendation, so the printed screen and card texts show loaded
        // data.
        waitFor(() -> ((ImageView) home.findViewById(R.id.iv_one)).getDrawable() != null && list.getChildCount() == 3
                && ((ImageView) list.getChildAt(2).findViewById(R.id.iv_icon)).getDrawable() != null
                && AppConst.recAppBean != null);
        System.out.println("exit recommendation: " + AppConst.recAppBean.getAppname() + " " + AppConst.recAppBean.getDownloadurl());

        DialogFragment privacy = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("showPrivacyProtocol");
        WebView web = privacy.getDialog().findViewById(R.id.wv_privacy);
        // The dialog has its own window, so its decor view is drawn over the activity's.
        screen("home-privacy", home, privacy.getDialog().getWindow().getDecorView());
        String page = new String(home.getAssets().open("protocol.html").readAllBytes(), "UTF-8");
        System.out.println("privacy dialog page " + shadowOf(web).getLastLoadedUrl() + " (a WebView draws nothing here): "
                + page.replaceAll("(?s)<(style|title)>.*?</\\1>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        // Calls closeWebview on the object the WebView exposes under the name xblerge, as the
        // page's script would.
        privacy.getClass().getMethod("closeWebview").invoke(shadowOf(web).getJavascriptInterface("xblerge"));
        App.idle();
        System.out.println("privacy dialog closed by xblerge.closeWebview(): " + (privacy.getDialog() == null ? "gone" : "still shown"));
        screen("home", home);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  card " + (i + 1) + ": " + App.texts(list.getChildAt(i)));
        }

        home.findViewById(R.id.iv_one).performClick();
        final Intent[] play = new Intent[1];
        waitFor(() -> (play[0] = shadowOf(home).getNextStartedActivity()) != null);
        System.out.println("tap on the first set opens " + play[0].getComponent().getShortClassName());
        // Set before buildActivity so the player inflates with a 640x360 dp landscape
        // configuration.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xhdpi"); // the player is landscape (manifest)
        PlayVodActivity player = Robolectric.buildActivity(PlayVodActivity.class, play[0]).setup().get();
        // Polls until the landscape time label moves off 00:00, so the saved screen shows a clip
        // that has started.
        waitFor(() -> !App.text(player.getWindow().getDecorView(), R.id.tv_time_landscape_r).equals("00:00"));
        screen("player", player);
    }

    /**
     * Idles first so posted layout and image work is done. Then draws into an ARGB bitmap of the
     * decor's laid-out size, 720x1280 px for w360dp-h640dp at xhdpi's factor of 2. A decor with
     * zero width or height makes createBitmap throw.
     */
    private static void screen(String name, Activity activity, View... over) throws Exception {
        App.idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + App.texts(decor));
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        // Views from other windows, such as a dialog's decor, are drawn after the activity so they
        // appear on top.
        for (View v : over) {
            v.draw(canvas);
        }
        // The path is relative to the working directory, and a repeated name overwrites the
        // earlier PNG.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("   saved " + out);
    }
}
