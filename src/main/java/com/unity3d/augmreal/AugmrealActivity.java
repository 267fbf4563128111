/*
 * Has Android's media scanner index one file path, with Unity's current activity as context.
 */
package com.unity3d.augmreal;

import android.media.MediaScannerConnection;

import com.unity3d.player.UnityPlayer;

public class AugmrealActivity {
    public static void scanPhotos(String path) {
        MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[]{path}, null, null);
    }
}
