/*
 * Broadcasts a media-scanner request from the current Unity activity so the file at the given path
 * gets indexed for gallery apps.
 */
package cn.tallavik.tools.refreshalbum;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class RefreshAlbum
{
    public static void refresh(String path)
    {
        Uri uri = Uri.fromFile(new File(path));
        Intent bc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
        UnityPlayer.currentActivity.sendBroadcast(bc);
    }
}
