// Stand-in for the store's sign-in and billing SDK, not the real SDK (not rebuilt).
package com.tencent.ysdk.module.AntiAddiction.listener;

import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

public interface AntiAddictListener {
    void onLoginLimitNotify(AntiAddictRet ret);

    void onTimeLimitNotify(AntiAddictRet ret);
}
