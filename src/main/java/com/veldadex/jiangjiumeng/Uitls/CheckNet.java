/*
 * Reports the device's current connection as a small integer code by asking ConnectivityManager
 * for the active network.
 */
package com.veldadex.jiangjiumeng.Uitls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNet {

    /**
     * 0 no connection, 1 mobile (any other connected type), 2 Wi-Fi.
     */
    public static int checkNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network, such as with no network up, counts as no connection, and so does
        // one that is still connecting.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }
}
