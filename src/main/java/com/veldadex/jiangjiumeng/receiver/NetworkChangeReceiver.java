/*
 * Maps each connectivity broadcast to one of three listener calls, using the code from
 * CheckNet.checkNet, which reads the current active network rather than the intent's extras.
 */
package com.veldadex.jiangjiumeng.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldadex.jiangjiumeng.Uitls.CheckNet;

/**
 * Registered for CONNECTIVITY_ACTION; tells the listener which connection is now active.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private OnNetworkChangeListener mListener;

    public void setListener(OnNetworkChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener the broadcast is ignored, so set one before registering the receiver.
        if (mListener == null) {
            return;
        }
        int net = CheckNet.checkNet(context);
        if (net == 0) {
            mListener.onNoConnection();
        } else if (net == 2) {
            mListener.onWifi();
        } else {
            mListener.onMobile();
        }
    }

    public interface OnNetworkChangeListener {
        void onWifi();

        void onMobile();

        void onNoConnection();
    }
}
