// Stand-in for the store's sign-in and billing SDK, not the real SDK (not rebuilt).
package com.tencent.ysdk.module.share;

import com.tencent.ysdk.module.share.impl.ShareRet;

public interface ShareCallBack {
    void onSuccess(ShareRet ret);

    void onError(ShareRet ret);

    void onCancel(ShareRet ret);
}
