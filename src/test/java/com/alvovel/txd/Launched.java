package com.alvovel.txd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvovel.txd.Tools.SDKJS;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.ysdk.YSDKChannelAPI;

/** The app as Robolectric launches it, and the parts a test reaches through it. */
public class Launched {
    public final MainActivity activity;

    public Launched() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
}
