// Stand-in for the store's sign-in and billing SDK, not the real SDK (not rebuilt).
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None, QQ, WX;

    public static ePlatform getEnum(int platform) {
        return platform == 1 ? QQ : platform == 2 ? WX : None;
    }
}
