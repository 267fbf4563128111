/*
 * Runs the AR screen on the MainActivity base and keeps one broadcast receiver registered from
 * onCreate to onDestroy. When that receiver fires, the screen finishes itself and broadcasts
 * EXIT_AR_BACK so that other screens learn of the exit.
 */
package com.xiaobanlong.ar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.veldadex.jiangjiumeng.constract.AppConst;

import cn.tallavik.tools.MainActivity;

/**
 * The AR screen. The Unity scene ends it with BroadcastUtils.sendBroadcast("finish"); the home
 * screen then recreates itself on EXIT_AR_BACK.
 */
public class MyUnityActivity extends MainActivity {

    /**
     * The receiver is held in a field so that onCreate and onDestroy register and unregister the
     * same instance.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            sendBroadcast(new Intent(AppConst.EXIT_AR_BACK));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(finishReceiver, new IntentFilter("com.evvanix.action.finish"));
    }

    @Override
    protected void onDestroy() {
        // This call pairs with the registration in onCreate; without it the receiver would outlive
        // the screen.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
