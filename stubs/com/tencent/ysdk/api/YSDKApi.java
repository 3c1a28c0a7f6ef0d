// Stand-in for the store's sign-in and billing SDK, not the real SDK (not rebuilt): this device has no
// QQ or WeChat client, so login fails and recharge answers unpaid; reports are only logged (tag "YSDKApi").
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;

public class YSDKApi {
    private static final String TAG = "YSDKApi";
    private static UserLoginRet loginRecord;
    private static PayRet payRet;
    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static AntiAddictListener antiAddictListener;
    private static IScreenImageCapturer screenCapturer;

    public static void onCreate(Activity activity) { Log.d(TAG, "onCreate"); }
    public static void onResume(Activity activity) { Log.d(TAG, "onResume"); }
    public static void onPause(Activity activity) { Log.d(TAG, "onPause"); }
    public static void onStop(Activity activity) { Log.d(TAG, "onStop"); }
    public static void onDestroy(Activity activity) { Log.d(TAG, "onDestroy"); }
    public static void onRestart(Activity activity) { Log.d(TAG, "onRestart"); }

    public static void handleIntent(Intent intent) { Log.d(TAG, "handleIntent " + intent); }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public static void setUserListener(UserListener listener) { userListener = listener; }
    public static void setBuglyListener(BuglyListener listener) { buglyListener = listener; }
    public static void setAntiAddictListener(AntiAddictListener listener) { antiAddictListener = listener; }
    public static void setScreenCapturer(IScreenImageCapturer capturer) { screenCapturer = capturer; }

    public static AntiAddictListener getAntiAddictListener() { return antiAddictListener; }
    public static IScreenImageCapturer getScreenCapturer() { return screenCapturer; }

    /** Copies the stored login into ret; flag 3100 (not logged in) while none is stored. */
    public static void getLoginRecord(UserLoginRet ret) {
        if (loginRecord == null) {
            ret.flag = 3100;
            return;
        }
        ret.flag = loginRecord.flag;
        ret.platform = loginRecord.platform;
        ret.open_id = loginRecord.open_id;
        ret.pf = loginRecord.pf;
        ret.pf_key = loginRecord.pf_key;
        ret.accessToken = loginRecord.accessToken;
        ret.payToken = loginRecord.payToken;
    }

    /** No QQ or WeChat client here: QQ answers 1004, WeChat 2000. */
    public static void login(ePlatform platform) {
        Log.d(TAG, "login " + platform);
        UserLoginRet ret = new UserLoginRet();
        ret.flag = platform == ePlatform.QQ ? 1004 : 2000;
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    public static void logout() {
        Log.d(TAG, "logout");
        loginRecord = null;
    }

    /** Answers unpaid (ret 1, flag 4001) unless a test set a pay answer. */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt, PayListener listener) {
        Log.d(TAG, "recharge zoneId=" + zoneId + " saveValue=" + saveValue + " ysdkExt=" + ysdkExt);
        PayRet ret = payRet;
        if (ret == null) {
            ret = new PayRet();
            ret.ret = 1;
            ret.flag = 4001;
        }
        listener.OnPayNotify(ret);
    }

    public static void reportGameRoleInfo(String serverId, String serverName, String roleId, String roleName,
                                          long roleCreateTime, int level, long levelUpTime, HashMap<String, String> params) {
        Log.d(TAG, "reportGameRoleInfo serverId=" + serverId + " serverName=" + serverName + " roleId=" + roleId
                + " roleName=" + roleName + " roleCreateTime=" + roleCreateTime + " level=" + level
                + " levelUpTime=" + levelUpTime + " params=" + params);
    }

    public static void setAntiAddictGameStart() { Log.d(TAG, "setAntiAddictGameStart"); }
    public static void setAntiAddictGameEnd() { Log.d(TAG, "setAntiAddictGameEnd"); }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.d(TAG, "reportAntiAddictExecute type=" + ret.type + " ruleFamily=" + ret.ruleFamily + " time=" + time);
    }

    /** Only tests call this (nothing in src/main or stubs may): stores a login, null clears it. */
    public static void setLoginRecordForTest(UserLoginRet ret) { loginRecord = ret; }

    /** Only tests call this (nothing in src/main or stubs may): the answer recharge gives, null for unpaid. */
    public static void setPayRetForTest(PayRet ret) { payRet = ret; }
}
