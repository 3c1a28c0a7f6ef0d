// Stand-in for the store's sign-in and billing SDK, not the real SDK (not rebuilt).
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int payState;
    public int flag;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + "}";
    }
}
