/*
 * Checks the home screen's link cards. Card 0 opens a web page whose apk link is downloaded and
 * installed, and card 1 opens an installed app or else an app store. tapCard grants permissions,
 * builds home and waits for three adapter items before clicking. page() follows card 0 into
 * PopularizeVActivity, clickLink fires the WebView's download callback, and installed() waits for
 * the install intent and compares file sizes. The download tests delete apk first so each begins
 * without a finished file.
 */
package com.veldadex.jiangjiumeng.player;

import static com.veldadex.jiangjiumeng.player.T2.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldadex.jiangjiumeng.activity.RecommandActivity;
import com.veldadex.jiangjiumeng.constract.AppConst;
import com.veldadex.jiangjiumeng.xblsdkapp.PopularizeVActivity;
import com.youban.xblmagic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Link cards of the home screen. Same config as PlayerTest, so both share one sandbox. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"rx.internal.util", "com.veldadex.jiangjiumeng.activity"})
public class LinkCardTest {
    private final String base = BASE;
    // Where the download lands; its length is compared with the served stub file.
    private final File apk = new File(AppConst.SD_DOWNLOAD_PATH, "xblerge.apk");

    private void tapCard(int i) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        RecommandActivity home = Robolectric.buildActivity(RecommandActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.xrv_list);
        // Counts adapter items rather than laid-out children, so it only needs the backend data.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, i).performClick();
    }

    private PopularizeVActivity page() throws Exception {
        tapCard(0);
        // The page is built from the intent the card tap started.
        PopularizeVActivity page = Robolectric.buildActivity(PopularizeVActivity.class, started()).setup().get();
        assertEquals(base + "/media/page.html", shadowOf(web(page)).getLastLoadedUrl());
        return page;
    }

    private static WebView web(PopularizeVActivity page) {
        // The WebView is expected as the first child of the content frame, so the page sets it
        // directly as its content view.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void clickLink(PopularizeVActivity page) {
        // Arguments follow onDownloadStart(url, userAgent, contentDisposition, mimetype,
        // contentLength): the served apk URL, an empty user agent and disposition, the apk MIME
        // type and a length of 0.
        shadowOf(web(page)).getDownloadListener().onDownloadStart(base + "/media/xblerge.apk", "", "", "application/vnd.android.package-archive", 0);
    }

    private void installed() throws Exception {
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = started()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file is handed out through the app's FileProvider authority rather than as a file
        // URI.
        assertEquals("com.youban.xblmagic.fileprovider", install[0].getData().getAuthority());
        // An equal length with stubs/media/xblerge.apk shows the whole file arrived.
        assertEquals(new File("stubs/media/xblerge.apk").length(), apk.length());
    }

    @Test
    public void webCardShowsPageAndItsApkDownloadsAfterConfirmOnMobile() throws Exception {
        apk.delete();
        PopularizeVActivity page = page();
        net(ConnectivityManager.TYPE_MOBILE);
        clickLink(page);
        // On a mobile network the download waits for the user's confirmation in a dialog naming
        // the file.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("xblerge.apk"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        installed();
        // Cleared so the null check below only sees a dialog the second click would open.
        ShadowAlertDialog.reset();
        clickLink(page);
        installed();
        assertNull("a complete earlier download installs at once", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void wifiDownloadsWithoutAsking() throws Exception {
        apk.delete();
        PopularizeVActivity page = page();
        net(ConnectivityManager.TYPE_WIFI);
        clickLink(page);
        installed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appCardOpensInstalledAppElseMarket() throws Exception {
        install("com.tencent.android.qqdownloader", Intent.CATEGORY_DEFAULT);
        tapCard(1);
        Intent market = started();
        assertEquals("market://details?id=com.youban.xblerge", market.getDataString());
        assertEquals("com.tencent.android.qqdownloader", market.getPackage());
        // Once the target package has a launcher activity, card 1 opens it instead of the store.
        install("com.youban.xblerge", Intent.CATEGORY_LAUNCHER);
        tapCard(1);
        assertEquals("com.youban.xblerge.Main", started().getComponent().getClassName());
    }
}
