/*
 * Holds the shared WeChat API handle and app credentials that the login, pay and share classes
 * read. init must run before any of them or isWeiXinInstalled, because each of these dereferences
 * api, which is null until init sets it.
 */
package cn.tallavik.tools.wxopen;

import cn.tallavik.tools.utils.Debug;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WeiXin
{
    public enum RespFor
    {
        None,
        Login,
    }

    public static RespFor respFor; //当前响应
    public static IWXAPI api;
    public static String currAppId,currSecret;

    public static void init(String appId, String secrect)
    {
        Debug.log("Weixin-->init:"+appId);
        currAppId = appId;
        currSecret = secrect;
        api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, currAppId, true);
        api.registerApp(currAppId);
    }

    public static boolean isWeiXinInstalled()
    {
        return api.isWXAppInstalled();
    }
}
