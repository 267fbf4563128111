/*
 * Starts a direct call (ACTION_CALL, not the dialer) to phoneNum through a tel: URI from the
 * current Unity activity.
 */
package cn.tallavik.tools.callnumber;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class CallNumber {

		public static void call(String phoneNum) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
				UnityPlayer.currentActivity.startActivity(intent);
		} 
}
