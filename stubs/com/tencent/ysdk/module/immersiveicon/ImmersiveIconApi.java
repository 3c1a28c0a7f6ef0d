// Stand-in for the store's sign-in and billing SDK, not the real SDK (not rebuilt): performFeature only logs (tag "YSDKApi").
package com.tencent.ysdk.module.immersiveicon;

import android.util.Log;

public class ImmersiveIconApi {
    private static final ImmersiveIconApi INSTANCE = new ImmersiveIconApi();

    public static ImmersiveIconApi getInstance() {
        return INSTANCE;
    }

    public void performFeature(String feature) {
        Log.d("YSDKApi", "performFeature " + feature);
    }
}
