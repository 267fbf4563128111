package cn.tallavik.tools.qqopen;

import android.app.Activity;

import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;

/**
 * The Unity scene calls init first, with the QQ app id; QQLogin uses the session and activity set
 * here.
 */
public class QQ {
	public static Tencent mTencent;
	public static Activity currActivity;

	public static void init(String appId) {
		currActivity = UnityPlayer.currentActivity;
		mTencent = Tencent.createInstance(appId, currActivity.getApplicationContext());
		QQLogin.init(currActivity, mTencent);
	}
}
