/*
 * Drives the YSDK channel under Robolectric through a Launched app: each test starts a flow
 * through the page bridge `app.js()` or the channel itself. It then feeds answers in through the
 * YSDKApi test setters or the listeners the channel registered with YSDKApi. Finally it runs the
 * main looper with `idle()` and checks dialogs, toasts, logs and the last URL sent to the page.
 * Static state is cleared after every test, so results do not depend on test order.
 */
package prj.chameleon.ysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alvovel.txd.Launched;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.impl.ShareRet;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import prj.chameleon.entity.PayParam;
import prj.chameleon.server.OrderServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class YSDKChannelAPITest {

    /**
     * Static fields keep their values between tests. Clearing the stored login, the pay answer,
     * the anti-addiction flag and the order server stops one test's state from leaking into the
     * next.
     */
    @After
    public void reset() {
        YSDKApi.setLoginRecordForTest(null);
        YSDKApi.setPayRetForTest(null);
        YSDKChannelAPI.mAntiAddictExecuteState = false;
        OrderServerStandIn.stop();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted UI work such as dialogs and
        // callbacks has happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a modal anti-addiction notice. In these tests, type 1 shows an alert dialog and type
     * 3 a web popup that loads `url`.
     */
    private static AntiAddictRet instruction(int type, String title) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.type = type;
        ret.modal = 1;
        ret.title = title;
        ret.content = "tip content";
        ret.url = "https://tips.example/rule";
        ret.ruleFamily = "xg_work_tip";
        return ret;
    }

    private static void click(AlertDialog dialog, int which) {
        // Idling after the click lets any work the button handler posted run before the caller
        // asserts.
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void pickerQqWithoutClientLogsOutAndCancelAsksToExit() throws Exception {
        Launched app = new Launched();
        Launched.awaitLoginThrottle();
        // No login is stored, so the login picker opens. The second `login` call below must not
        // open a second picker, as `assertSame` checks.
        app.js().login("");
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof YybLoginDialog);
        YybLoginDialog picker = (YybLoginDialog) shown;
        assertEquals("QQ登录", picker.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("微信登录", picker.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        app.js().login("");
        idle();
        assertSame(picker, ShadowDialog.getLatestDialog());

        // Cancelling the picker asks whether to quit. Confirming the prompt is expected to leave
        // the picker showing.
        picker.cancel();
        idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("要退出游戏吗？", shadowOf(exit).getMessage().toString());
        click(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(picker.isShowing());

        // YSDKApi answers a QQ login with flag 1004, so the test expects the no-client toast, a
        // closed picker and a logout call to the page.
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertFalse(picker.isShowing());
        assertEquals("还没有安装QQ客户端哦，不能使用QQ登录", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:AKSDK.gameLogout()", app.lastUrl());
    }

    @Test
    public void modalTipLogsOutOnceAndIgnoresAnotherWhileShowing() throws Exception {
        Launched app = new Launched();
        Launched.storeQqLogin();
        Launched.awaitLoginThrottle();
        // With a QQ login stored, the login callback reaches the page without idling.
        app.js().login("");
        assertTrue(app.lastUrl().startsWith("javascript:AKSDK.loginCallBack(true,"));

        YSDKApi.getAntiAddictListener().onTimeLimitNotify(instruction(1, "休息一下"));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("休息一下", shadowOf(tip).getTitle().toString());
        assertEquals("tip content", shadowOf(tip).getMessage().toString());
        // A second notice arrives while the first tip is showing. It must not replace the tip, so
        // the latest dialog stays the same.
        YSDKApi.getAntiAddictListener().onLoginLimitNotify(instruction(2, "another"));
        assertSame(tip, ShadowAlertDialog.getLatestAlertDialog());

        Button ok = tip.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("知道了", ok.getText().toString());
        // Pressing the tip's button is expected to log the player out, reset the platform to None
        // and clear the anti-addiction flag.
        click(tip, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ePlatform.None, Launched.channel().getPlatform());
        assertEquals("javascript:AKSDK.gameLogout()", app.lastUrl());
        assertFalse(YSDKChannelAPI.mAntiAddictExecuteState);
    }

    @Test
    public void webTipShowsTheUrlInX5AndCloses() throws Exception {
        Launched app = new Launched();
        YSDKApi.getAntiAddictListener().onLoginLimitNotify(instruction(3, "web"));
        PopupWindow popup = shadowOf(app.activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        String pkg = app.activity.getPackageName();
        WebView web = content.findViewById(app.activity.getResources().getIdentifier("pop_window_webview", "id", pkg));
        assertEquals("https://tips.example/rule", web.getUrl());
        // The close button inside the popup dismisses it and clears the anti-addiction flag, just
        // as the tip button does for type 1.
        content.findViewById(app.activity.getResources().getIdentifier("pop_window_close", "id", pkg)).performClick();
        assertFalse(popup.isShowing());
        assertFalse(YSDKChannelAPI.mAntiAddictExecuteState);
    }

    @Test
    public void payAnswersReachTheChannelCallback() throws Exception {
        Launched app = new Launched();
        OrderServerStandIn.start("http://localhost:18673/order/extra_info");
        Launched.storeQqLogin();
        Launched.awaitLoginThrottle();
        app.js().login("");
        // Clearing logs after login means the recharge and purchase checks below see only the four
        // pay flows.
        ShadowLog.clear();
        List<Integer> codes = new ArrayList<>();
        PayRet paid = new PayRet();
        PayRet failed = new PayRet();
        failed.payState = 2;
        PayRet expired = new PayRet();
        expired.ret = 1;
        expired.flag = 3100;
        // The four answers are: paid (all fields 0); null, which makes YSDKApi answer ret 1 with
        // flag 4001; payState 2; and ret 1 with flag 3100.
        PayRet[] answers = {paid, null, failed, expired};
        for (PayRet answer : answers) {
            YSDKApi.setPayRetForTest(answer);
            PayParam p = new PayParam();
            p.setRealPayMoney(600);
            p.setOrderId("order" + codes.size());
            int before = codes.size();
            Launched.channel().buy(app.activity, p, (code, data) -> codes.add(code));
            // The callback arrives asynchronously, so this loop idles and sleeps until the code
            // list grows. It waits at most 200 rounds of 50 ms, about 10 s, per answer; if that
            // runs out, the list stays short and the assertion below fails.
            for (int i = 0; i < 200 && codes.size() == before; i++) {
                idle();
                Thread.sleep(50);
            }
        }
        assertEquals("[0, 12, 11, 11]", codes.toString());
        // A real pay money of 600 is expected to reach recharge as saveValue 60. Prefix matching
        // ignores the ysdkExt that follows in the log line.
        assertTrue(logged("YSDKApi", "recharge zoneId=1 saveValue=60 "));
        List<String> purchases = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GDTActionSender")) {
            if (item.msg.startsWith("send PURCHASE")) purchases.add(item.msg);
        }
        // Across the four answers exactly one PURCHASE event is expected, with value 600.
        assertEquals(1, purchases.size());
        assertTrue(purchases.get(0), purchases.get(0).startsWith("send PURCHASE {\"value\":600"));
        // After the last answer the page's last URL is expected to be the logout call.
        assertEquals("javascript:AKSDK.gameLogout()", app.lastUrl());
    }

    @Test
    public void capturerGivenToYsdkReturnsTheGamesBitmap() throws Exception {
        new Launched();
        YSDKChannelAPI channel = Launched.channel();
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // The capturer hands back its bitmap through `setScreenImageBack` inside the same call, so
        // `caputureImage` is expected to return that exact bitmap.
        channel.setScreenCapturer(() -> channel.setScreenImageBack(bitmap));
        assertSame(bitmap, YSDKApi.getScreenCapturer().caputureImage());
        ShareRet shared = new ShareRet();
        shared.shareType = ShareRet.ShareType.WXTimeline;
        shared.extInfo = "ext";
        ShadowLog.clear();
        ShareApi.getInstance().getShareCallBack().onSuccess(shared);
        // The channel logs a share success under the ChannelSDK tag, with the share type name and
        // the passed-through ext info.
        assertEquals("分享成功！  分享路径：WXTimeline 透传信息：ext", ShadowLog.getLogsForTag("ChannelSDK").get(0).msg);
    }

    @Test
    public void userCenterAndImmersiveIcon() throws Exception {
        Launched app = new Launched();
        YSDKChannelAPI channel = Launched.channel();
        ShadowLog.clear();
        assertEquals("ysdk", channel.hasUserCenter());
        List<Integer> codes = new ArrayList<>();
        // Opening the user centre is expected to answer code 0 and perform the bbs feature.
        channel.openUserCenter(app.activity, (code, data) -> codes.add(code));
        idle();
        assertEquals("[0]", codes.toString());
        assertTrue(logged("YSDKApi", "performFeature bbs"));
        // `openUrl` and `callImmersiveIconApi` together are expected to log exactly two transform
        // features.
        app.js().openUrl("x");
        channel.callImmersiveIconApi();
        idle();
        int transforms = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDKApi")) {
            if (item.msg.equals("performFeature transform")) transforms++;
        }
        assertEquals(2, transforms);
    }

    /**
     * Returns true as soon as any log line under the tag starts with the prefix, and false when
     * none does or the tag has no logs.
     */
    private static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) return true;
        }
        return false;
    }
}
