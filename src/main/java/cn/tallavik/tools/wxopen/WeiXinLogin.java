/*
 * Runs a WeChat login in stages. login stores the Unity callback target and sends an auth request.
 * The WeChat response is handed to onResp, which on success exchanges the auth code for a token
 * over HTTP and then fetches the user profile, whose raw JSON is sent to the Unity object. Each
 * failure path sends "error" and a user cancel sends "cancle". The callback target lives in static
 * fields shared by all stages, so starting a second login before the first finishes redirects the
 * first one's results.
 */
package cn.tallavik.tools.wxopen;

import cn.tallavik.tools.utils.Debug;
import cn.tallavik.tools.utils.HttpTool;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinLogin
{
    /**
     * These name the Unity GameObject and method that receive every login outcome. authRequest
     * sets them, and each later asynchronous step reads them.
     */
    public static String authCallbackGoName,authCallbackFuncName; //用于认证结果回调

    public static void login(String goName, String funcName)
    {
        WeiXin.respFor = WeiXin.RespFor.Login;
        authRequest(goName, funcName);
    }

    static private void authRequest(String goName, String funcName)
    {
        Debug.log("Weixin-->authRequest");
        authCallbackGoName = goName;
        authCallbackFuncName = funcName;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        WeiXin.api.sendReq(req);
    }

    public static void getTokenByCode(String code)
    {
        // The base host comes from the system property if it is set and from the public endpoint
        // otherwise. The query string joins appId, secret and code by plain concatenation.
        String request_url = System.getProperty("xblmagic.weixin.oauth", "https://api.Weixin.qq.com") + "/sns/oauth2/access_token?";
        String url = request_url + "appid="+WeiXin.currAppId+"&secret="+WeiXin.currSecret+"&code="+code+"&grant_type=authorization_code";
        HttpTool.HttpGet(url, new HttpTool.HttpCallback()
        {
            @Override
            public void callback(int code, String response)
            {
                Debug.log("Weixin-->getTokenByCode-->" + code);
                // HttpTool code 0 counts as success. A response body without openid or
                // access_token throws JSONException and is reported to Unity as error.
                if(code == 0)
                {
                    JSONObject json = null;
                    try
                    {
                        json = new JSONObject(response);
                        getUserInfoByToken(json.getString("openid"), json.getString("access_token"));
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                        UnityPlayer.UnitySendMessage(authCallbackGoName, authCallbackFuncName, "error");
                    }
                }
                else
                    UnityPlayer.UnitySendMessage(authCallbackGoName,authCallbackFuncName,"error");
            }
        });
    }

    static private void getUserInfoByToken(String openid, String token)
    {
        String url = System.getProperty("xblmagic.weixin.oauth", "https://api.Weixin.qq.com") + "/sns/userinfo?";
        url += "openid="+openid+"&access_token="+token;
        HttpTool.HttpGet(url, new HttpTool.HttpCallback()
        {
            @Override
            public void callback(int code, String response)
            {
                Debug.log("Weixin-->getUserInfoByToken-->" + response);
                if (code == 0)
                    UnityPlayer.UnitySendMessage(authCallbackGoName, authCallbackFuncName, response);
                else
                    UnityPlayer.UnitySendMessage(authCallbackGoName, authCallbackFuncName, "error");
            }
        });
    }

    /**
     * resp must be a SendAuth.Resp whenever errCode is ERR_OK, because that branch casts it.
     * Denied and unrecognised codes report error, and a user cancel reports the string cancle.
     */
    public static void onResp(BaseResp resp)
    {
        switch (resp.errCode)
        {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                UnityPlayer.UnitySendMessage(authCallbackGoName, authCallbackFuncName, "error");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                UnityPlayer.UnitySendMessage(authCallbackGoName, authCallbackFuncName, "cancle");
                break;
            case BaseResp.ErrCode.ERR_OK:
                String code = ((SendAuth.Resp)resp).code;
                Debug.log("code-->"+code);
                getTokenByCode(code);
                break;
            default:
                UnityPlayer.UnitySendMessage(authCallbackGoName, authCallbackFuncName, "error");
                break;
        }
    }

    public void logout()
    {
        Debug.log("Weixin-->logout");
        WeiXin.api.unregisterApp();
    }
}
