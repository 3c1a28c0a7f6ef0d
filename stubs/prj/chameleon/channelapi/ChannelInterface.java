// Working replacement for the channel SDK framework's entry point: hands every call on to the one channel the app ships.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.ysdk.YSDKChannelAPI;

public class ChannelInterface {
    static final YSDKChannelAPI channel = new YSDKChannelAPI();

    public static void onCreate(Activity activity) { channel.onCreate(activity); }

    public static void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        channel.initCfg();
        channel.init(activity, isDebug, cb);
    }

    public static String getChannelID() { return channel.mChannelId; }
    public static String getGameChannelId() { return channel.mGameChannelId; }

    public static void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) { channel.login(activity, cb, listener); }
    public static void logout(Activity activity, IDispatcherCb cb) { channel.logout(activity, cb); }
    public static void buy(Activity activity, PayParam payParam, IDispatcherCb cb) { channel.buy(activity, payParam, cb); }
    public static boolean onLoginRsp(String response) { return channel.onLoginRsp(response); }
    public static void uploadUserData(Activity activity, UserUploadParam param) { channel.uploadUserData(activity, param); }
    public static void getPlayerInfo(Activity activity, IDispatcherCb cb) { channel.getPlayerInfo(activity, cb); }
    public static void exit(Activity activity, IDispatcherCb cb) { channel.exit(activity, cb); }

    public static void onStart(Activity activity) { channel.onStart(activity); }
    public static void onResume(Activity activity) { channel.onResume(activity); }
    public static void onPause(Activity activity) { channel.onPause(activity); }
    public static void onStop(Activity activity) { channel.onStop(activity); }
    public static void onDestroy(Activity activity) { channel.onDestroy(activity); }
    public static void onRestart(Activity activity) { channel.onRestart(activity); }
    public static void onNewIntent(Activity activity, Intent intent) { channel.onNewIntent(activity, intent); }
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { channel.onActivityResult(activity, requestCode, resultCode, data); }
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) { channel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults); }
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) { channel.onWindowFocusChanged(activity, hasFocus); }
    public static void onSaveInstanceState(Activity activity, Bundle outState) { channel.onSaveInstanceState(activity, outState); }
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) { channel.onConfigurationChanged(activity, newConfig); }
}
