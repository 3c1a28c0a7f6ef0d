/*
 * Drives the JavaScript bridge object that MainActivity registers as alvovelNative. It checks what
 * the bridge sends back to the page, through the last URL loaded, and what it calls on YSDK and
 * the other SDKs, through their log tags. Each test launches the app and clears the logs first;
 * afterwards it clears the stored login and stops OrderServerStandIn. Login state is set with
 * storeQqLogin and read back with getLoginRecord.
 */
package com.alvovel.txd.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;

import com.alvovel.txd.Launched;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import prj.chameleon.server.OrderServerStandIn;

/** The page's calls on alvovelNative, answered by the channel over the YSDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SDKJSTest {
    /**
     * Role data in the form the page sends it; every value is a string, levels and times included.
     */
    private static final String ROLE = "{\"serverId\":\"s1\",\"serverName\":\"one\",\"roleId\":\"r1\",\"roleName\":\"hero\","
            + "\"careerLevel\":\"2\",\"roleLevel\":\"30\",\"roleCreateTime\":\"1600000000\",\"roleUpdateTime\":\"1600000100\"}";
    private Launched app;

    @Before
    public void launch() {
        app = new Launched();
        // The launch's own log lines are cleared, so assertions see only the test's calls.
        ShadowLog.clear();
    }

    @After
    public void reset() {
        // Clearing the login record and stopping the order server keep one test's state out of the
        // next.
        YSDKApi.setLoginRecordForTest(null);
        OrderServerStandIn.stop();
    }

    private static boolean loggedIn() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        // A flag of 0 counts as a stored login.
        return ret.flag == 0;
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void loginWithAStoredLoginAnswersThePageAtOnce() throws Exception {
        // The channel throttles logins, so the test waits for that throttle to reset before it
        // calls login.
        Launched.awaitLoginThrottle();
        Launched.storeQqLogin();
        app.js().login("");
        String url = app.lastUrl();
        assertTrue(url, url.startsWith("javascript:AKSDK.loginCallBack(true,"));
        // The JSON is cut from the first { to the last ), which is the argument after the leading
        // true.
        JSONObject data = new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf(')')));
        assertEquals("ysdk", data.getString("channel_id"));
        assertEquals("1000", data.getString("game_id"));
        assertEquals("111873", data.getString("game_channel_id"));
        // The stored open id a%40b comes back URL-decoded as a@b.
        assertEquals("a@b", data.getString("uid"));
        // session_id is the access token joined to #QQ, Base64-encoded in URL-safe form with no
        // line breaks.
        assertEquals(Base64.encodeToString("token#QQ".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP), data.getString("session_id"));
    }

    @Test
    public void logoutAnswersThePage() {
        app.js().logout();
        assertEquals("javascript:AKSDK.logoutResult({\"\":1})", app.lastUrl());
    }

    @Test
    public void payReachesRechargeAndTheUnpaidAnswerIsLoggedAsAFailure() throws Exception {
        // pay_money 1999 is expected at recharge as saveValue 190, which is 1999 / 100 with the
        // remainder dropped, times 10; order_id o1 is expected as ysdkExt.
        String order = "{\"\":1,\"order\":{\"callback_url\":\"cb\",\"order_id\":\"o1\",\"pay_money\":\"1999\",\"product_count\":\"60\","
                + "\"product_id\":\"p1\",\"product_name\":\"gems\",\"server_id\":\"s1\",\"uid_in_game\":\"r1\",\"user_name_in_game\":\"hero\"},"
                + "\"extra\":{\"desc\":\"d\",\"rgrade\":\"3\",\"user_id\":\"u1\"}}";
        // With the order server up, the pay call reaches YSDK recharge, and the unpaid answer is
        // then logged by BYSDK as a payment failure.
        OrderServerStandIn.start("http://localhost:18673/order/extra_info");
        Launched.storeQqLogin();
        app.js().pay(order);
        waitFor(() -> logs("BYSDK").contains("sdk返回支付失败"));
        assertTrue(logs("YSDKApi").contains("recharge zoneId=1 saveValue=190 ysdkExt=o1"));
        OrderServerStandIn.stop();

        // Second round with the server stopped: a progress dialog shows while the order request
        // runs, closes on failure, and recharge is never called.
        ShadowLog.clear();
        app.js().pay(order);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> logs("BYSDK").contains("sdk返回支付失败"));
        assertFalse(progress.isShowing());
        assertTrue(logs("YSDKApi").stream().noneMatch(line -> line.startsWith("recharge")));
    }

    /**
     * Polls up to 300 times at 50 ms, about 15 s, and idles the main looper each round so
     * callbacks posted from background threads run; the last check fails the test if the condition
     * never held.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void loginSuccessHandsTheLoginOnAndAFailedOneLogsYsdkOut() {
        Launched.storeQqLogin();
        // uid and token arrive URL-encoded and are passed on decoded: a%40b becomes a@b and t%2B1
        // becomes t+1.
        app.js().loginSuccess("{\"code\":0,\"loginInfo\":{\"uid\":\"a%40b\",\"token\":\"t%2B1\"}}");
        assertTrue(logs("ChannelSDK").contains("onLoginRsp:{\"code\":0,\"loginInfo\":{\"uid\":\"a@b\",\"token\":\"t+1\"}}"));
        assertTrue(loggedIn());
        // A nonzero code logs YSDK out, and so does a body that is not JSON.
        app.js().loginSuccess("{\"code\":1}");
        assertFalse(loggedIn());
        Launched.storeQqLogin();
        app.js().loginSuccess("not json");
        assertFalse(loggedIn());
    }

    @Test
    public void roleDataReachesTheRoleReportAndEnteringStartsAntiAddictionTiming() {
        // The line expected from YSDK's role report: level takes roleLevel and levelUpTime takes
        // roleUpdateTime.
        String report = "reportGameRoleInfo serverId=s1 serverName=one roleId=r1 roleName=hero roleCreateTime=1600000000 level=30 levelUpTime=1600000100 params=null";
        app.js().createRole(ROLE);
        app.js().levelUpdate(ROLE);
        // Creating a role and levelling up each send one identical report.
        assertEquals(List.of(report, report), logs("YSDKApi"));
        app.js().enterToGame(ROLE);
        // Entering the game first starts anti-addiction timing and then sends the same report.
        assertEquals(List.of(report, report, "setAntiAddictGameStart", report), logs("YSDKApi"));
    }

    @Test
    public void playerInfoAnswersThePageWithCode43() throws Exception {
        app.js().getPlayerInfo();
        String url = app.lastUrl();
        assertTrue(url, url.startsWith("javascript:AKSDK.getPlayerInfoCallback("));
        // The JSON argument is cut out as in the login test and must carry retCode 43.
        assertEquals(43, new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf(')'))).getInt("retCode"));
    }

    @Test
    public void deviceInfoAnswersThePageAndANotchlessDeviceBeforePGivesZero() throws Exception {
        app.js().getDeviceInfo();
        assertTrue(app.lastUrl().startsWith("javascript:AKSDK.getDeviceInfoCallback({"));
        // The real values are saved so the finally block can restore them.
        int sdk = Build.VERSION.SDK_INT;
        String brand = Build.BRAND;
        try {
            // Faking Android O with an OPPO brand makes a device before P; the test device has no
            // Oppo notch feature, so notchSize must be 0.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
            ReflectionHelpers.setStaticField(Build.class, "BRAND", "OPPO");
            // A new SDKJS is built after the change, on the same WebView and activity, so its
            // answer still shows up in lastUrl.
            SDKJS fresh = new SDKJS(app.activity.mWebView, app.activity);
            fresh.getDeviceInfo();
            assertEquals("javascript:AKSDK.getDeviceInfoCallback({\"notchSize\":0})", app.lastUrl());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }
}
