/*
 * Bridges a YSDK-based channel into the SingleSDK dispatcher contract, so the game's calls for
 * login, payment, role reporting, screen capture and lifecycle events are turned into YSDKApi
 * calls, and YSDK's answers come back as IDispatcherCb result codes. Login either reuses the
 * stored QQ/WX login record at once or shows a choice dialog whose result arrives later through
 * YSDKLoginCallback. Payment first posts signed order data to the server, then calls
 * YSDKApi.recharge, whose result flows through YSDKPayCallback into payInnerCb and finally the
 * payCb saved by buy. Anti-addiction notices from YSDKAntiCallback are shown as a dialog or a web
 * popup on the mActivity saved by init. Call initCfg before paying, because the recharge amount
 * uses the configured rate.
 */
package prj.chameleon.ysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import asynchttp.JsonHttpResponseHandler;

import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.PostParamUtil;
import com.ijunhai.sdk.common.util.SdkInfo;
import com.ijunhai.sdk.common.util.Security;
import com.ijunhai.sdk.common.util.TimeUtil;
import com.ijunhai.sdk.common.util.UrlInfo;
import com.loopj.android.http.RequestParams;
import com.qq.gdt.action.GDTAction;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.api.IScreenCaptureCallback;
import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.SingleSDK;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserInfo;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.util.AsyncHttpClientInstance;
import prj.chameleon.util.JsonMaker;

/**
 * userInfo, accountActionListener, mChannelId and mGameChannelId are used here without being
 * declared, so they come from SingleSDK and are shared with it.
 */
public class YSDKChannelAPI extends SingleSDK {

    /**
     * Static, so every instance shares it. It is set before an anti-addiction notice is shown and
     * cleared only by that notice's button, which keeps a second notice from stacking on the
     * first.
     */
    public static boolean mAntiAddictExecuteState = false;
    /**
     * Filled by initCfg. Until initCfg runs, its fields hold whatever YSDKChannelConfig starts
     * with.
     */
    protected YSDKChannelConfig ysdkConfig = new YSDKChannelConfig();
    /**
     * Multiplier applied to the paid amount before the PURCHASE action is logged in payInnerCb.
     */
    protected double gdtRate;

    private IDispatcherCb logoutCb;
    /**
     * Callback of the most recent buy, read by payInnerCb. A newer buy replaces it.
     */
    private IDispatcherCb payCb;
    /**
     * Real pay money of the most recent buy, multiplied by gdtRate for the PURCHASE report.
     */
    private int price;

    //截屏监听
    private IScreenCaptureCallback screenCaptureListener;

    /**
     * Saved by init. executeInstruction shows nothing while it is null.
     */
    private Activity mActivity;
    //截图轮训控制
    private final static int IMG_BACK_TIME_LIMIT = 10;
    /**
     * Seconds waited for the game's screenshot. caputureImage resets it to 0, and
     * setScreenImageBack drops any image that arrives after it passes IMG_BACK_TIME_LIMIT. It is
     * volatile because the waiting thread and the thread delivering the image both touch it.
     */
    private volatile int imgBackTimeWaiting = 1;
    /**
     * Written by setScreenImageBack and polled by caputureImage. Volatile, so the polling loop
     * sees the new value.
     */
    private volatile Bitmap imgBack = null;
    /**
     * True while a capture is waiting, so an overlapping request gets a toast and a null image
     * instead of a second wait.
     */
    private boolean stillInCatchingScreen = false;

    /**
     * Acts on an anti-addiction instruction by its type: types 1 and 2 show a modal AlertDialog,
     * type 3 shows a web page in a popup, and any other type does nothing. When ret.modal is 1,
     * closing the notice also logs out of YSDK and tells accountActionListener. The display is
     * reported to YSDKApi only after it has been shown.
     */
    public void executeInstruction(AntiAddictRet ret) {
        // Copied to a final local so the anonymous click listeners below can read it.
        final int modal = ret.modal;
        switch (ret.type) {
            case 1:
            case 2:
                // Skipped while another notice is on screen, so only one anti-addiction notice
                // shows at a time.
                if (!mAntiAddictExecuteState) {
                    changeExecuteState(true);
                    if (mActivity != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(ret.title);
                        builder.setMessage(ret.content);
                        // This button is the only way to close the dialog, so it must both run any
                        // forced logout and clear the shared execute flag.
                        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //强制下线
                                if (modal == 1) {
                                    YSDKApi.logout();
                                    if (accountActionListener != null) {
                                        accountActionListener.onAccountLogout();
                                    }
                                }
                                changeExecuteState(false);
                            }
                        });
                        // Back presses cannot close the dialog, so changeExecuteState(false)
                        // always runs through the button handler.
                        builder.setCancelable(false);
                        builder.show();

                        // The current time in milliseconds goes with the report of the shown
                        // notice.
                        YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                    }
                }
                break;
            case 3:
                if (!mAntiAddictExecuteState) {
                    changeExecuteState(true);
                    if (mActivity != null) {
                        // The layout and view IDs are looked up by name in the host app's package
                        // at run time. The app must therefore ship a layout named
                        // yyb_pop_window_web_layout with views pop_window_webview and
                        // pop_window_close.
                        View popwindowView = View.inflate(mActivity, mActivity.getResources().getIdentifier("yyb_pop_window_web_layout", "layout", mActivity.getPackageName()), null);
                        WebView webView = popwindowView.findViewById(mActivity.getResources().getIdentifier("pop_window_webview", "id", mActivity.getPackageName()));
                        Button closeButton = popwindowView.findViewById(mActivity.getResources().getIdentifier("pop_window_close", "id", mActivity.getPackageName()));
                        // JavaScript is enabled, and a plain WebViewClient keeps link navigation
                        // inside this WebView for the page at ret.url.
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.setWebViewClient(new WebViewClient());
                        webView.loadUrl(ret.url);
                        // Fixed size of 1000 by 1000 pixels, centered below.
                        final PopupWindow popupWindow = new PopupWindow(popwindowView, 1000, 1000);
                        popupWindow.setTouchable(true);
                        // Outside touches do not dismiss the popup, so the close button stays the
                        // single exit and the execute flag is reset there.
                        popupWindow.setOutsideTouchable(false);
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //强制下线
                                if (modal == 1) {
                                    YSDKApi.logout();
                                    if (accountActionListener != null) {
                                        accountActionListener.onAccountLogout();
                                    }
                                }
                                // The popup is dismissed before the flag is cleared, so a new
                                // notice cannot open while this one is still showing.
                                popupWindow.dismiss();
                                changeExecuteState(false);
                            }
                        });
                        popupWindow.showAtLocation(popwindowView, Gravity.CENTER, 0, 0);

                        //上报弹窗事件
                        YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                    }
                }
                break;
        }
    }

    /**
     * Static helper for the shared flag, so the anonymous listeners and every instance see the
     * same state.
     */
    private static void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }

    /**
     * A non-null tag tells the dispatcher that this channel has a user center, which
     * openUserCenter provides.
     */
    @Override
    public String hasUserCenter() {
        return "ysdk";
    }

    @Override
    public void openUserCenter(final Activity activity, final IDispatcherCb callback) {
        super.openUserCenter(activity, callback);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("openUserCenter bbs");
                ImmersiveIconApi.getInstance().performFeature("bbs");
                callback.onFinished(0, null);
            }
        });
    }

    @Override
    public void initCfg() {
        super.initCfg();
        JSONObject json = getConfigJson();
        Log.d(">>>>>>read yyb json from assets" + json);
        ysdkConfig.qqAppId = json.optString("QQ_APP_ID", "errorId");
        ysdkConfig.qqAppKey = json.optString("QQ_APP_KEY", "errorKey");
        ysdkConfig.wxAppId = json.optString("WX_APP_ID", "errorId");
        ysdkConfig.wxAppKey = json.optString("WX_APP_KEY", "errorKey");
        ysdkConfig.rate = json.optInt("RATE", 10);
        gdtRate = json.optDouble("GDT_RATE", 1.0d);
        ysdkConfig.isTest = json.optBoolean("IS_TEST", true);
        Log.d(">>>>>read json file" + ysdkConfig.toString());
        Log.d(">>>>>GDT rate " + gdtRate);
    }

    @Override
    public void init(final Activity activity, boolean isDebug, IDispatcherCb cb) {
        Log.d("init : current thread is == " + Thread.currentThread());

        mActivity = activity;

        //截屏功能
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap caputureImage() {

                Bitmap imgBackTmp = null;
                try {
                    Log.d("caputureImage : current thread is == " + Thread.currentThread());

                    if (screenCaptureListener == null) {
                        Log.d("YSDK screenCaptureListener == null");
                    } else {
                        // 等待游戏通过 setScreenImageBack 返回截图，最多等待 IMG_BACK_TIME_LIMIT 秒
                        if (stillInCatchingScreen) {
                            Toast.makeText(activity, "截图中,请稍等...", Toast.LENGTH_LONG).show();
                        } else {
                            // Clears any earlier image and the wait count before asking the game,
                            // so an old image cannot satisfy this request.
                            imgBack = null;
                            imgBackTimeWaiting = 0;
                            stillInCatchingScreen = true;

                            screenCaptureListener.captureImage();
                            // Polls once a second. Traced: the count goes 0, 1, … 10 with a sleep
                            // after each check, and at 11 the loop breaks, so the longest wait is
                            // about 11 seconds.
                            while (imgBack == null) {
                                if (imgBackTimeWaiting > IMG_BACK_TIME_LIMIT) {
                                    break;
                                }
                                imgBackTimeWaiting++;
                                Thread.sleep(1000);
                            }

                            stillInCatchingScreen = false;
                            Log.d("截图等待时间： " + imgBackTimeWaiting);
                            // The image is read once into a local, so a later setScreenImageBack
                            // cannot change what this call returns.
                            imgBackTmp = imgBack;
                        }
                    }

                } catch (InterruptedException e) {
                    Log.d("caputureImage :  Exception == " + e.getMessage());
                    Log.d("截屏为null");
                }
                return imgBackTmp;
            }
        });

        // 分享回调
        Log.d("YSDK api regShareCallBack");
        // The share callbacks only log the share type, the extra info and, on error, the return
        // code and message; nothing is passed back to the game.
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet ret) {
                Log.d("分享成功！  分享路径：" + ret.shareType.name() + " 透传信息：" + ret.extInfo);
            }

            @Override
            public void onError(ShareRet ret) {
                Log.d("分享失败  分享路径：" + ret.shareType.name() + " 错误码：" + ret.retCode + " 错误信息：" + ret.retMsg + " 透传信息：" + ret.extInfo);
            }

            @Override
            public void onCancel(ShareRet ret) {
                Log.d("分享用户取消！  分享路径：" + ret.shareType.name() + " 透传信息：" + ret.extInfo);
            }
        });
        cb.onFinished(0, null);
    }

    @Override
    public void setScreenCapturer(IScreenCaptureCallback listener) {
        screenCaptureListener = listener;
    }

    @Override
    public void setScreenImageBack(Bitmap imgBack) {
        if (imgBackTimeWaiting > IMG_BACK_TIME_LIMIT) {
            this.imgBack = null;
        } else {
            this.imgBack = imgBack;
        }
    }

    @Override
    public void callImmersiveIconApi() {
        Log.d("YSDK callImmersiveIconApi");
        ImmersiveIconApi.getInstance().performFeature("transform");
    }

    @Override
    public void login(final Activity activity, final IDispatcherCb cb, IAccountActionListener accountActionListener) {
        //防抖实现
        if (!throttle(2)) {
            Log.d("YSDK 防抖动");
            return;
        }
        Log.d("YSDK login start");
        super.login(activity, cb, accountActionListener);
        // Registered before either branch, so login results from the dialog's YSDKApi.login reach
        // this call's cb.
        YSDKApi.setUserListener(new YSDKLoginCallback(activity, cb));

        // getPlatform reads the login record again each time, and flag 0 is needed for QQ or WX to
        // come back.
        if (getPlatform() == ePlatform.QQ || getPlatform() == ePlatform.WX) {
            UserLoginRet ret = new UserLoginRet();
            YSDKApi.getLoginRecord(ret);

            userInfo = new UserInfo();
            userInfo.uid = ret.open_id;
            if (getPlatform() == ePlatform.QQ) {
                // The session ID is the access token with a platform suffix, Base64 encoded
                // URL-safe and without line breaks. For example, token "abc" becomes "abc#QQ",
                // which encodes to "YWJjI1FR".
                userInfo.sessionID = Base64.encodeToString((ret.getAccessToken() + "#QQ").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            } else {
                userInfo.sessionID = Base64.encodeToString((ret.getAccessToken() + "#WX").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            }
            // Fixed placeholder; YSDK supplies no display name here.
            userInfo.name = "name";
            JSONObject json = JsonMaker.makeLoginResponse(userInfo.uid, userInfo.name, userInfo.sessionID, mGameChannelId, false, "");
            cb.onFinished(0, json);
            Log.d("userInfo = " + userInfo);
            Toast.makeText(activity, "授权成功", Toast.LENGTH_SHORT).show();
        } else {
            Log.d("YSDK dialog login");
            //未登录时弹窗选择QQ或微信登录
            final YybLoginDialog yybLoginDialog = new YybLoginDialog.Builder(activity)
                    .setQqLoginListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            YSDKApi.login(ePlatform.QQ);
                        }
                    }).setWxLoginListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            YSDKApi.login(ePlatform.WX);
                        }
                    }).setCancelable(true).create();
            final AlertDialog exitDialog = new AlertDialog.Builder(activity).setMessage("要退出游戏吗？")
                    .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }).setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            yybLoginDialog.show();
                        }
                    }).setCancelable(false).create();
            // The cancel listener is attached after both dialogs exist, because each dialog refers
            // to the other.
            yybLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    exitDialog.show();
                }
            });
            yybLoginDialog.show();
        }
    }

    @Override
    public boolean onLoginRsp(String response) {
        Log.d("onLoginRsp:" + response);
        try {
            JSONObject json = new JSONObject(response);
            int code = (Integer) json.get("code");
            if (code != 0) {
                YSDKApi.logout();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onLoginRsp(response);
    }

    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
        Log.d("ysdk logout");
        logoutCb = cb;
        YSDKApi.logout();
        cb.onFinished(22, null);
    }

    @Override
    public void buy(Activity activity, PayParam jhPayParam, IDispatcherCb cb) {
        super.buy(activity, jhPayParam, cb);
        Log.d("ysdk buy");
        payCb = cb;
        price = jhPayParam.getRealPayMoney();
        startPay(activity, jhPayParam.getOrderId(), jhPayParam.getRealPayMoney(), cb);
    }

    /**
     * Every payment result passes through here before reaching payCb. On code 0 it logs a PURCHASE
     * action worth price × gdtRate, for example 600 × 0.5 = 300.0, and then forwards the same code
     * and data to the game's callback.
     */
    IDispatcherCb payInnerCb = new IDispatcherCb() {
        @Override
        public void onFinished(int retCode, JSONObject data) {
            Log.d("dalan payInnerCb retCode = " + retCode);
            if (retCode == 0) {
                Log.d("GDTAction logAction PURCHASE == price = " + price);
                Log.d("GDTAction logAction PURCHASE == rate = " + gdtRate);
                JSONObject actionParam = new JSONObject();
                try {
                    actionParam.put("value", price * gdtRate);
                } catch (JSONException e) {
                    Log.d("GDTAction PURCHASE exception " + e.getMessage());
                }
                GDTAction.logAction("PURCHASE", actionParam);
            }
            payCb.onFinished(retCode, data);
        }
    };

    /**
     * Shows a non-cancelable progress dialog, posts the order's extra info, and decides from the
     * server's "ret" whether to recharge.
     */
    private void startPay(final Activity activity, final String orderId, final int realPayMoney, final IDispatcherCb cb) {
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, "请稍候……", true, false);
        getExtraInfo(orderId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The dialog is dismissed in both the success and the failure handler, so it never
                // stays on screen after the request ends.
                progressDialog.dismiss();
                Log.d("post request to junhai server for YSDK order information, junhai response:\n " + response);
                try {
                    int ret = response.getInt("ret");
                    // Any ret other than 1 starts a YSDK recharge. A ret of 1 is reported as
                    // success with a toast and no new recharge.
                    if (ret != 1) {
                        String zoneId = "1";
                        // Integer division comes before the rate. For example, 650 / 100 = 6, and
                        // 6 × 10 = 60, giving count "60"; any amount under 100 gives "0".
                        String count = realPayMoney / 100 * ysdkConfig.rate + "";
                        // Zone is fixed to "1". The order ID goes both to the recharge and to
                        // YSDKPayCallback, which re-posts it when the payment succeeds.
                        YSDKApi.recharge(zoneId, count, false, null, orderId, new YSDKPayCallback(orderId, payInnerCb));
                    } else {
                        Toast.makeText(activity, "有未完成订单，已完成消费", Toast.LENGTH_SHORT).show();
                        payInnerCb.onFinished(0, null);
                    }
                } catch (JSONException e) {
                    // A reply missing "ret" is only printed: the dialog is already gone, and no
                    // callback is sent.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressDialog.dismiss();
                Log.d("post request to junhai server for YSDK order information, OnFailure junhai response:\n " + responseString + "\n" + throwable.getMessage());
                // A failed HTTP request is reported as 11 through payInnerCb.
                payInnerCb.onFinished(11, null);
            }
        });
    }

    @Override
    public void exit(Activity activity, IDispatcherCb cb) {
        Log.d("ysdk exit");
        YSDKApi.setAntiAddictGameEnd();
        cb.onFinished(26, null);
    }

    @Override
    public void onCreate(Activity activity) {
        Log.d("ysdk onCreate");
        super.onCreate(activity);
        YSDKApi.onCreate(activity);
        YSDKApi.setBuglyListener(new YSDKBuglyCallback());
        YSDKApi.setAntiAddictListener(new YSDKAntiCallback());
        YSDKApi.handleIntent(activity.getIntent());
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        Log.d("ysdk onResume");
        // Each resume forwards to YSDK and logs a START_APP action, so it is counted once per
        // resume, not once per launch.
        YSDKApi.onResume(activity);
        Log.d("GDTAction onResume");
        GDTAction.logAction("START_APP");
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("ysdk onPause");
        super.onPause(activity);
        YSDKApi.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Log.d("ysdk onStop");
        super.onStop(activity);
        YSDKApi.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d("ysdk onDestroy");
        super.onDestroy(activity);
        YSDKApi.onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d("ysdk onRestart");
        super.onRestart(activity);
        YSDKApi.onRestart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d("ysdk onNewIntent");
        super.onNewIntent(activity, intent);
        // New intents go to YSDKApi.handleIntent, the same way onCreate passes the launch intent.
        YSDKApi.handleIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("ysdk onActivityResult");
        super.onActivityResult(activity, requestCode, resultCode, data);
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads a fresh login record on every call. A record with flag 0 gives its platform enum; any
     * other flag gives ePlatform.None.
     */
    public ePlatform getPlatform() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if (ret.flag == 0)
            return ePlatform.getEnum(ret.platform);
        else
            return ePlatform.None;
    }

    /**
     * Posts signed order data plus YSDK login tokens to the extra-info URL. The MD5 sign covers
     * channel_id, game_channel_id, game_id, order_sn, pay_sign and time, joined in that fixed key
     * order. The same time value is sent in the request, so the server can rebuild the sign.
     */
    protected void getExtraInfo(String orderId, JsonHttpResponseHandler handler) {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        String time = String.valueOf(TimeUtil.unixTime());
        String message = "channel_id=" + mChannelId + "&game_channel_id=" + mGameChannelId + "&game_id=" + SdkInfo.getInstance().getGameId() + "&order_sn=" + orderId + "&pay_sign=" + SdkInfo.getInstance().getPaySign() + "&time=" + time;
        String sign = Security.generateMD5String(message);
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("openid", ret.open_id);
        extraInfo.put("pf", ret.pf);
        extraInfo.put("pfkey", ret.pf_key);
        extraInfo.put("pay_token", ret.getPayToken());
        Log.d("getPlatform() = " + getPlatform());
        // Only QQ and WX add app_id, the session fields, platform and openkey. For any other
        // platform, extra_info carries just the common token fields.
        if (getPlatform() == ePlatform.QQ) {
            extraInfo.put("app_id", ysdkConfig.qqAppId);
            extraInfo.put("session_id", "openid");
            extraInfo.put("session_type", "kp_actoken");
            extraInfo.put("platform", "QQ");
            extraInfo.put("openkey", ret.getPayToken());
        } else if (getPlatform() == ePlatform.WX) {
            extraInfo.put("app_id", ysdkConfig.wxAppId);
            extraInfo.put("session_id", "hy_gameid");
            extraInfo.put("session_type", "wc_actoken");
            extraInfo.put("platform", "WX");
            extraInfo.put("openkey", ret.getAccessToken());
        }
        extraInfo.put("cancel_openkey", ret.getAccessToken());
        RequestParams params = new RequestParams();
        params.put("game_id", SdkInfo.getInstance().getGameId());
        params.put("channel_id", mChannelId);
        params.put("game_channel_id", mGameChannelId);
        params.put("order_sn", orderId);
        params.put("time", time);
        // The map is sent as one URL-encoded JSON string, not as separate form fields.
        params.put("extra_info", PostParamUtil.mapJsonURLEncodeString(extraInfo));
        params.put("sign", sign);
        // Asynchronous: the handler's callbacks run later, and this method returns at once.
        AsyncHttpClientInstance.post(UrlInfo.getExtraInfoUrl(), params, handler);
    }

    /**
     * Created by throttle when curSecond is 0 and cancelled by its own task once the interval has
     * passed.
     */
    private Timer mTimer;             // 防抖动定时器
    /**
     * Seconds since the last accepted call. While it is not 0, throttle refuses.
     */
    private int curSecond = 0;          // 当前时间
    private TimerTask mTimerTask;     // 防抖动定时器任务

    /**
     * Returns true and starts a one-second ticking timer when curSecond is 0; otherwise returns
     * false. Traced with interval 2: an accepted call ticks to 1 at once, to 2 and 3 about a
     * second apart, then resets to 0 at 3. Calls made within about two seconds are refused. Any
     * exception accepts the call.
     */
    private boolean throttle(final int intervalSecond) {
        try {
            if (curSecond == 0) {
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        curSecond += 1;
                        if (curSecond > intervalSecond) {
                            curSecond = 0;
                            mTimer.cancel();
                            mTimer = null;
                            mTimerTask.cancel();
                            mTimerTask = null;
                        }
                    }
                };
                // Delay 0, so the first tick runs at once and curSecond is non-zero almost
                // immediately.
                mTimer.schedule(mTimerTask, 0, 1000);
                return true;
            }
            // Resets an overrun count, but this call is still refused. The next call is accepted.
            if (curSecond > intervalSecond) {
                curSecond = 0;
            }
        } catch (Exception e) {
            Log.e("YSDK 定时器异常,直接登录");
            return true;
        }
        return false;
    }

    // 游戏数据上报和防沉迷开始
    @Override
    public void uploadUserData(Activity activity, UserUploadParam jhUserParam) {
        super.uploadUserData(activity, jhUserParam);
        Log.d("yyb uploadUserData");
        int action = jhUserParam.getActionType();
        String serverId = jhUserParam.getServerId();
        String serverName = jhUserParam.getServerName();
        String roleId = jhUserParam.getRoleId();
        String roleName = jhUserParam.getRoleName();
        int roleLevel = jhUserParam.getRoleLevel();
        long roleCtime = jhUserParam.getRoleCreateTime();
        long uplevelTime = jhUserParam.getRoleUpdateTime();


        switch (action) {
            case 1: {
                //防沉迷统计开始
                YSDKApi.setAntiAddictGameStart();
                YSDKApi.reportGameRoleInfo(serverId, serverName, roleId, roleName, roleCtime, roleLevel, uplevelTime, null);
                break;
            }
            case 2: {
                YSDKApi.reportGameRoleInfo(serverId, serverName, roleId, roleName, roleCtime, roleLevel, uplevelTime, null);
                break;
            }
            case 3: {
                YSDKApi.reportGameRoleInfo(serverId, serverName, roleId, roleName, roleCtime, roleLevel, uplevelTime, null);
                break;
            }
        }

    }

    @Override
    public void getPlayerInfo(Activity activity, IDispatcherCb dispatcherCb) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("age", "");
            jsonObject.put("is_adult", "");
            jsonObject.put("real_name_authentication", "");
            jsonObject.put("mobile", "");
            jsonObject.put("real_name", "");
            jsonObject.put("id_card", "");
            dispatcherCb.onFinished(43, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns YSDK login notices into dispatcher codes for the callback given to one login call:
     * flag 0 gives 0 with a login JSON, each listed failure flag gives 4, and any flag not listed
     * gives no callback.
     */
    protected class YSDKLoginCallback implements UserListener {
        private final IDispatcherCb loginCallback;
        private final Activity activity;

        public YSDKLoginCallback(Activity activity, IDispatcherCb cb) {
            loginCallback = cb;
            this.activity = activity;
        }

        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {
            Log.d(getClass().getSimpleName() + " OnRelationNotify called");
            if (userRelationRet.persons != null && userRelationRet.persons.size() > 0) {
                Log.e("relationRet.persons is good");
            } else {
                Log.e("relationRet.persons is bad");
                loginCallback.onFinished(4, null);
            }
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {

        }

        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            Log.d(getClass().getSimpleName() + " OnLoginNotify called : " + userLoginRet.flag);
            switch (userLoginRet.flag) {
                case 0: {
                    Log.d("YSDK login Success");
                    try {
                        Log.d("GDT 注册行为上报");
                        JSONObject actionParam = new JSONObject();
                        // Each successful login notice logs a REGISTER action keyed by open_id,
                        // even on repeat logins.
                        actionParam.put("outer_action_id", userLoginRet.open_id);
                        GDTAction.logAction("REGISTER", actionParam);
                    } catch (JSONException e) {
                        Log.d("GDT 注册上报失败");
                    }
                    userInfo = new UserInfo();
                    userInfo.uid = userLoginRet.open_id;
                    // The platform is read from the stored login record, not from this notice, to
                    // choose the session-ID suffix the same way login does.
                    if (getPlatform() == ePlatform.QQ) {
                        userInfo.sessionID = Base64.encodeToString((userLoginRet.getAccessToken() + "#QQ").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                    } else {
                        userInfo.sessionID = Base64.encodeToString((userLoginRet.getAccessToken() + "#WX").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                    }
                    // The login JSON is built the same way as the stored-record path in login, so
                    // the game gets the same format from both.
                    userInfo.name = "name";
                    JSONObject json = JsonMaker.makeLoginResponse(userInfo.uid, userInfo.name, userInfo.sessionID, mGameChannelId, false, "");
                    loginCallback.onFinished(0, json);
                    Log.d("userInfo = " + userInfo);
                    break;
                }
                case -1: {
                    Log.e("YSDK login failed");
                    loginCallback.onFinished(4, null);
                    break;
                }
                //手Q登录失败
                case 1001:
                case 1002:
                case 1003: {
                    Log.e("YSDK login failed");
                    Toast.makeText(activity, "QQ登录异常,请重新登录", Toast.LENGTH_LONG).show();
                    //退出登录
                    Log.d("YSDK logout directly");
                    // For these QQ flags, and for 2002 to 2004 below, the session is logged out
                    // and accountActionListener is notified before 4 is reported.
                    YSDKApi.logout();
                    // accountActionListener is the parent's field, set by the latest super.login
                    // call.
                    accountActionListener.onAccountLogout();
                    loginCallback.onFinished(4, null);
                    break;
                }
                case 1004: {
                    Log.e("YSDK login failed");
                    Toast.makeText(activity, "还没有安装QQ客户端哦，不能使用QQ登录", Toast.LENGTH_LONG).show();
                    loginCallback.onFinished(4, null);
                    break;
                }
                case 2000: {
                    Log.e("YSDK login failed");
                    Toast.makeText(activity, "还没有安装微信客户端哦，不能使用微信登录", Toast.LENGTH_LONG).show();
                    loginCallback.onFinished(4, null);
                    break;
                }
                //微信登录失败
                case 2002:
                case 2003:
                case 2004: {
                    Log.e("YSDK login failed");
                    Toast.makeText(activity, "微信登录失败,请重新登录", Toast.LENGTH_LONG).show();
                    //退出登录
                    Log.d("YSDK logout directly");
                    YSDKApi.logout();
                    accountActionListener.onAccountLogout();
                    loginCallback.onFinished(4, null);
                    break;
                }
                case 2001: {
                    Log.e("YSDK login failed");
                    Toast.makeText(activity, "手机微信版本太低，请升级后重试", Toast.LENGTH_LONG).show();
                    loginCallback.onFinished(4, null);
                    break;
                }
                case 1005: {
                    Log.e("YSDK login failed");
                    Toast.makeText(activity, "手机手Q版本太低，请升级后重试", Toast.LENGTH_LONG).show();
                    loginCallback.onFinished(4, null);
                    break;
                }
                case 3100: {
                    Log.e("YSDK login failed");
                    Toast.makeText(activity, "您尚未登录或者之前的登录已过期，请重试", Toast.LENGTH_LONG).show();
                    loginCallback.onFinished(4, null);
                    break;
                }
                case 3101: {
                    Log.e("YSDK login failed");
                    Toast.makeText(activity, "您的账号没有进行实名认证，请实名认证后重试", Toast.LENGTH_LONG).show();
                    loginCallback.onFinished(4, null);
                    break;
                }
            }
        }

    }

    /**
     * Turns YSDK payment notices into dispatcher codes for one order. The order ID is kept so a
     * successful payment can be re-posted to the server.
     */
    protected class YSDKPayCallback implements PayListener {
        private final String orderId;
        private final IDispatcherCb payCallback;

        public YSDKPayCallback(String orderId, IDispatcherCb cb) {
            this.orderId = orderId;
            this.payCallback = cb;
        }

        @Override
        public void OnPayNotify(PayRet ret) {
            // With ret 0, the pay state decides: -1 and 0 count as success, 2 gives 11, 1 gives
            // 12, and any other state gives no callback.
            if (ret.ret == 0) {
                switch (ret.payState) {
                    case -1:
                    case 0: {
                        Log.d("YSDK pay success or pay unknown");
                        // Re-posts the order's extra info with a default handler, so the server's
                        // reply is ignored and 0 is reported without waiting.
                        getExtraInfo(orderId, new JsonHttpResponseHandler());
                        payCallback.onFinished(0, null);
                        break;
                    }
                    case 2:
                        payCallback.onFinished(11, null);
                        break;
                    case 1:
                        payCallback.onFinished(12, null);
                        break;
                }
            } else {
                // With ret not 0, the flag decides: 3100 gives 11 plus a logout, 4001 gives 12,
                // and 4002 or any other flag gives 11.
                switch (ret.flag) {
                    case 3100:
                        Log.e("登陆态过期，请重新登陆：" + ret.toString());
                        payCallback.onFinished(11, null);
                        // The game's callback and account listener are notified before the YSDK
                        // logout.
                        accountActionListener.onAccountLogout();
                        YSDKApi.logout();
                        break;
                    case 4001:
                        Log.e("YSDK 支付失败，用户取消" + ret.toString());
                        payCallback.onFinished(12, null);
                        break;
                    case 4002:
                        Log.e("YSDK 支付失败，参数错误" + ret.toString());
                        payCallback.onFinished(11, null);
                        break;
                    default:
                        Log.e("YSDK 支付异常" + ret.toString());
                        payCallback.onFinished(11, null);
                        break;
                }
            }
        }
    }

    /**
     * Gives YSDK no extra crash message or data.
     */
    protected class YSDKBuglyCallback implements BuglyListener {
        @Override
        public String OnCrashExtMessageNotify() {
            return null;
        }

        @Override
        public byte[] OnCrashExtDataNotify() {
            return null;
        }
    }

    /**
     * Both notices run executeInstruction only when ret.ret is 0. The ruleFamily switches change
     * nothing, but ruleFamily must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    protected class YSDKAntiCallback implements AntiAddictListener {
        /**
         * 登录限制回调，ret.ret == 0 时执行防沉迷指令
         */
        @Override
        public void onLoginLimitNotify(AntiAddictRet ret) {
            if (ret.ret == 0) {
                //可以游戏
                String ruleFamily = ret.ruleFamily;

                switch (ruleFamily) {
                    case "xg_holiday_tip": {
                        break;
                    }
                    case "xg_work_noplay":
                        break;
                    case "xg_alltime_noplaytime": {
                        break;
                    }
                    case "xg_work_tip": {
                        break;
                    }
                    case "xg_holiday_noplay": {
                        break;
                    }
                }
                // The instruction's type and modal settings then decide what executeInstruction
                // shows.
                executeInstruction(ret);
            }
        }

        /**
         * 时长限制回调，ret.ret == 0 时执行防沉迷指令
         */
        @Override
        public void onTimeLimitNotify(AntiAddictRet ret) {
            if (ret.ret == 0) {
                //可以游戏
                String ruleFamily = ret.ruleFamily;

                switch (ruleFamily) {
                    case "xg_holiday_tip": {
                        break;
                    }
                    case "xg_work_noplay":
                        break;
                    case "xg_alltime_noplaytime": {
                        break;
                    }
                    case "xg_work_tip": {
                        break;
                    }
                    case "xg_holiday_noplay": {
                        break;
                    }
                }
                // Handled the same way as the login-limit notice, so each time-limit notice also
                // goes through the shared one-at-a-time flag.
                executeInstruction(ret);
            }
        }
    }
}
