// Stand-in for the QQ sign-in SDK (not served): the session's token and openid.
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken;
    private String openId;
    private long expiresAt;

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
