/*
 * Lets Unity code have its current Android activity send a broadcast, for the "finish" action
 * only.
 */
package com.evvanix.androidutils;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class BroadcastUtils {
    public static void sendBroadcast(String action) {
        // Any other action, or no current activity, does nothing.
        if ("finish".equals(action) && UnityPlayer.currentActivity != null) {
            Intent intent = new Intent();
            intent.setAction("com.evvanix.action.finish");
            UnityPlayer.currentActivity.sendBroadcast(intent);
        }
    }
}
