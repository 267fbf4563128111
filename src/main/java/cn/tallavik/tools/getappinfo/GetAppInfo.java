/*
 * Reads this app's package name, version name and version code from its own PackageInfo for Unity
 * callers. Each method looks up the current Unity activity's package with flags 0 and, if anything
 * throws, such as a null activity, logs it and returns "" or 0 instead of failing.
 */
package cn.tallavik.tools.getappinfo;

import android.app.Activity;
import android.content.pm.PackageInfo;

import cn.tallavik.tools.utils.Debug;

import com.unity3d.player.UnityPlayer;

public class GetAppInfo {

	public static String getAppPackageName() {
		String ret = "";
		try {
			Activity activity = UnityPlayer.currentActivity;
			PackageInfo info =activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);  
			ret = info.packageName;
		} catch (Exception e) {
			Debug.log("getAppPackageName:" + e);
		}
		return ret;
	}
	
	public static String getAppVersionName() {
		String ret = "";
		try {
			Activity activity = UnityPlayer.currentActivity;
			PackageInfo info =activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);  
			ret = info.versionName;
		} catch (Exception e) {
			Debug.log("getAppVersionName:" + e);
		}
		return ret;
	}	
	
	public static int getAppVersionCode() {
		int ret = 0;
		try {
			Activity activity = UnityPlayer.currentActivity;
			PackageInfo info =activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);  
			// A returned 0 can also mean the lookup failed.
			ret = info.versionCode;
		} catch (Exception e) {
			Debug.log("getAppVersionCode:" + e);
		}
		return ret;
	}
	

}
