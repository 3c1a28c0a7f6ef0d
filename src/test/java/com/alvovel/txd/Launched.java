package com.alvovel.txd;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.alvovel.txd.Tools.SDKJS;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.ysdk.YSDKChannelAPI;

/** The app as Robolectric launches it, and the parts a test reaches through it. */
public class Launched {
    public final MainActivity activity;

    public Launched() {
        // setup() drives the activity through create, start and resume and makes it visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The network check runs off the UI thread. Waiting here lets its dialog appear before a
        // test looks at the app.
        networkDialog();
    }

    /** The dialog of the network check, which pings off the UI thread; null if none shows within 10 s. */
    public static AlertDialog networkDialog() {
        // 200 rounds of 50 ms give the 10 s limit. Each round first runs what the main looper has
        // queued.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) return dialog;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** The object the page calls as alvovelNative. */
    public SDKJS js() {
        return (SDKJS) shadowOf(activity.mWebView).getJavascriptInterface("alvovelNative");
    }

    /** The last URL the page was given, after the main looper ran what was posted. */
    public String lastUrl() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.mWebView).getLastLoadedUrl();
    }

    /** The channel that ChannelInterface created and the app talks to. */
    public static YSDKChannelAPI channel() throws Exception {
        Field field = ChannelInterface.class.getDeclaredField("channel");
        field.setAccessible(true);
        return (YSDKChannelAPI) field.get(null);
    }

    /** Stores a QQ login on the YSDK stand-in, as a test's own call. */
    public static void storeQqLogin() {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = 1;
        // The open id is stored percent-encoded, and the login answer is expected to carry it
        // decoded as a@b.
        ret.open_id = "a%40b";
        ret.accessToken = "token";
        ret.payToken = "pay";
        YSDKApi.setLoginRecordForTest(ret);
    }

    /** Waits until the channel's login throttle timer has reset itself. */
    public static void awaitLoginThrottle() throws Exception {
        Field second = YSDKChannelAPI.class.getDeclaredField("curSecond");
        Field timer = YSDKChannelAPI.class.getDeclaredField("mTimer");
        second.setAccessible(true);
        timer.setAccessible(true);
        // Polls at most 100 times at 50 ms, about 5 s. If the timer has not reset by then, it
        // returns without failing.
        for (int i = 0; i < 100 && (second.getInt(channel()) != 0 || timer.get(channel()) != null); i++) {
            Thread.sleep(50);
        }
    }
}
