// Stand-in for the store's sign-in and billing SDK, not the real SDK (not rebuilt).
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public String accessToken;
    public String payToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }
}
