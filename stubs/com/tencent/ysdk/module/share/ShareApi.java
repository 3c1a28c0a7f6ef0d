// Stand-in for the store's sign-in and billing SDK, not the real SDK (not rebuilt): keeps the share callback for tests.
package com.tencent.ysdk.module.share;

public class ShareApi {
    private static final ShareApi INSTANCE = new ShareApi();
    private ShareCallBack callBack;

    public static ShareApi getInstance() {
        return INSTANCE;
    }

    public void regShareCallBack(ShareCallBack callBack) {
        this.callBack = callBack;
    }

    public ShareCallBack getShareCallBack() {
        return callBack;
    }
}
