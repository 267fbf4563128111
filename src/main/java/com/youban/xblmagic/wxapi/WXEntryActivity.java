/*
 * Receives WeChat's callback intent and hands it to the shared WeiXin.api, which calls onReq or
 * onResp, then closes at once. A response goes to WeiXinLogin only while WeiXin.respFor is Login.
 */
package com.youban.xblmagic.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.tallavik.tools.wxopen.WeiXin;
import cn.tallavik.tools.wxopen.WeiXinLogin;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat answers login and share requests here; only login answers are passed on.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WeiXin.api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req)
    {
    }

    @Override
    public void onResp(BaseResp resp)
    {
        // Share answers also come in here, but this check keeps them from reaching any handler.
        if (WeiXin.respFor == WeiXin.RespFor.Login)
            WeiXinLogin.onResp(resp);
    }
}
