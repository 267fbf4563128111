/*
 * Starts a WeChat payment from order fields supplied by the caller and relays the result to a
 * Unity callback that pay stores in static fields. onResp sends "success" only for a pay-type
 * response with ERR_OK. Every other code, and any response of another type, falls through to send
 * the response's errStr, after logging a description for the recognised error codes.
 */
package cn.tallavik.tools.wxopen;

import cn.tallavik.tools.utils.Debug;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unity3d.player.UnityPlayer;

public class WeiXinPay
{
    public static String authCallbackGoName,authCallbackFuncName; //用于认证结果回调

    /**
     * Each argument is copied unchanged into the PayReq. The signature is passed in rather than
     * computed here, so all values must match those that were signed.
     */
    public static void pay(String appId,String partnerId,String prepayId,String packageValue,String nonceStr,String timeStamp,String sign,String goName,String method)
    {
        authCallbackGoName = goName;
        authCallbackFuncName = method;
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        WeiXin.api.sendReq(req);
        Debug.log(">>>>>>>>>>>>pay");
    }

    public static void onResp(BaseResp baseResp)
    {
        Debug.log(">>>>>>>>>>>>onResp");
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
            switch (baseResp.errCode)
            {
                case BaseResp.ErrCode.ERR_OK://正常返回
                    Debug.log("正常返回");
                    UnityPlayer.UnitySendMessage(authCallbackGoName, authCallbackFuncName, "success");
                    return;
                case BaseResp.ErrCode.ERR_COMM:
                    Debug.log(baseResp.errStr);
                    // Using break rather than return lets these cases reach the final errStr
                    // message below the switch.
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                    Debug.log("用户取消  ");
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    Debug.log("数据发送失败");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED://认证被否决
                    Debug.log("认证被否决");
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    Debug.log("不支持的错误");
                    break;
                default:
                    break;
            }
        }
        UnityPlayer.UnitySendMessage(authCallbackGoName, authCallbackFuncName, baseResp.errStr);
    }
}
