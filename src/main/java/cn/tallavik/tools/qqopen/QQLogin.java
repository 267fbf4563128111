/*
 * Logs the user in with QQ and sends the profile to a Unity GameObject method as JSON holding
 * openid, nickname, gender and figureurl_2, or the plain string "cancel" or "error". init must be
 * called before login, since getUserInfo uses the UserInfo it builds and would throw
 * NullPointerException on a null mUserInfo. login stores the callback target, then either reuses a
 * valid session or runs the SDK login, whose success stores the token and openid in QQ.mTencent
 * and chains into getUserInfo. The callback target is static, so overlapping logins all report to
 * the last one.
 */
package cn.tallavik.tools.qqopen;

import android.app.Activity;
import android.text.TextUtils;

import cn.tallavik.tools.utils.Debug;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class QQLogin {
	private static String loginCallbackGoName;
	private static String loginCallbackFuncName;
	/**
	 * Built by init from the token held at that time.
	 */
	private static UserInfo mUserInfo = null;
		
	public static void init(Activity activity, Tencent mTencent) {
		mUserInfo = new UserInfo(activity, mTencent.getQQToken());
	}
	
	public static void login(String goName, String funcName) {
		loginCallbackGoName = goName;
		loginCallbackFuncName = funcName;
		
		Debug.log("QQ-->login-->" + QQ.mTencent.isSessionValid());
		// If the session is already valid, no login runs and the user info is sent straight away.
		if (!QQ.mTencent.isSessionValid()) {
			Debug.log("QQ-->start login");
			 // all表示获取所有权限
		    QQ.mTencent.login(QQ.currActivity, "all", new IUiListener() {
		                @Override
		                public void onComplete(Object response) {
		                    // 登录授权回调
		                    JSONObject object = (JSONObject) response;
		                    Debug.log("QQ-->login onComplete-->" + object.toString());
		                    try {
		                        // getString throws JSONException when a key is missing, which the
		                        // catch turns into "error".
		                        String token = object.getString("access_token");
		                        String expires = object.getString("expires_in");
		                        String openId = object.getString("openid");
		                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
		                            // Stored before getUserInfo, which reads the openid back from
		                            // QQ.mTencent for its JSON.
		                            QQ.mTencent.setAccessToken(token, expires);
		                            QQ.mTencent.setOpenId(openId);
		                            
		                            getUserInfo();
		                        }
		                    } catch (Exception e){
		                                   	Debug.log("QQ-->login onComplete-->" + e.toString());
		                            UnityPlayer.UnitySendMessage(loginCallbackGoName, loginCallbackFuncName, "error");
		                    }
		                }
		                @Override
		                public void onCancel() {
		                    Debug.log("QQ-->login onCancel");
		                    // Cancel and error reach Unity as the plain strings "cancel" and
		                    // "error", not JSON, so callers must check for them before parsing.
		                    UnityPlayer.UnitySendMessage(loginCallbackGoName, loginCallbackFuncName, "cancel");
		                }
		                @Override
		                public void onError(UiError e) {
		                    Debug.log("QQ-->login onError-->code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
		                    UnityPlayer.UnitySendMessage(loginCallbackGoName, loginCallbackFuncName, "error");
		                }
		    });
		} else {
			getUserInfo();
		}
	}
	
	/**
	 * Fetches the profile and sends it to the same callback as login; a missing nickname, gender
	 * or figureurl_2 yields "error" instead of partial JSON.
	 */
	private static void getUserInfo() {
		Debug.log("QQ-->downloadUserInfo");
		mUserInfo.getUserInfo(new IUiListener()
		{
		        @Override
		        public void onComplete(Object response) {
		                JSONObject object = (JSONObject) response;
		                Debug.log("QQ-->getUserInfo onComplete-->" + object.toString());
		                try {
			               	// The result looks like
			               	// {"openid":"o","nickname":"n","gender":"g","figureurl_2":"u"}, with
			               	// openid taken from the session, not the response.
			               	JSONObject retJsonObj = new JSONObject();
		                    retJsonObj.put("openid", QQ.mTencent.getOpenId());
		                    retJsonObj.put("nickname", object.getString("nickname"));
		                    retJsonObj.put("gender", object.getString("gender"));
		                    retJsonObj.put("figureurl_2", object.getString("figureurl_2"));
			                UnityPlayer.UnitySendMessage(loginCallbackGoName, loginCallbackFuncName, retJsonObj.toString());
		                } catch (Exception e) {
						Debug.log("QQ-->getUserInfo error-->" + e.toString());
		                        UnityPlayer.UnitySendMessage(loginCallbackGoName, loginCallbackFuncName, "error");
		                }
		        }
		        @Override
		        public void onCancel() {
		                    Debug.log("QQ-->getUserInfo onCancel");
		                    UnityPlayer.UnitySendMessage(loginCallbackGoName, loginCallbackFuncName, "cancel");
		        }
		        @Override
		        public void onError(UiError e) {
		                    Debug.log("QQ-->getUserInfo onError-->code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
		                    UnityPlayer.UnitySendMessage(loginCallbackGoName, loginCallbackFuncName, "error");
		        }
		} );
	}
	
	// 注销登录
	public static void logout() {
		Debug.log("QQ-->logout");
		QQ.mTencent.logout(QQ.currActivity);
	}
}
