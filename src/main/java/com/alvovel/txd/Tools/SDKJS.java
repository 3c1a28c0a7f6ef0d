/*
 * Bridges a game page in a WebView to BYSDK. Methods marked @JavascriptInterface are called from
 * page script; they turn JSON text into string maps or arguments and forward them to
 * BYSDK.getInstance(). The other methods push results back by loading "javascript:AKSDK.…(…)" URLs
 * into the activity's mWebView. The latest constructed instance is kept in a static field so
 * SDK-side code can reach it through getInstance. Bridge methods run on the WebView's JavaScript
 * thread, so callbacks that touch the WebView either post to the UI thread themselves or expect
 * their caller to be on it.
 */
package com.alvovel.txd.Tools;

import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alvovel.txd.MainActivity;
import com.alvovel.txd.SDK.BYSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKJS {
    /**
     * Cached top inset of the screen cutout; null means not yet measured, so getDeviceInfo
     * measures again on its next call.
     */
    private Integer notchSize;

    private static String TAG = "";
    private MainActivity _activity;
    private WebView _webView;
    private static SDKJS instance;
    public SDKJS(WebView view, MainActivity activity) {
        this._activity = activity;
        this._webView = view;
        // Each construction replaces the static instance, so getInstance returns the most recently
        // built bridge, or null before any is built.
        instance = this;
    }
    public static SDKJS getInstance() {
        return instance;
    }

    @JavascriptInterface
    public void login(final String data) {
        // The data argument is not used; this only triggers BYSDK's Login.
        BYSDK.getInstance().Login();
    }

    /**
     * JSONObject.toString gives JSON text that is pasted in as a JavaScript object literal, e.g.
     * {"uid":"7"} yields javascript:AKSDK.loginCallBack(true,{"uid":"7"}). Posting to the UI
     * thread lets this be called from any thread.
     */
    public void LoginResult(final JSONObject data) {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                _activity.mWebView.loadUrl("javascript:AKSDK.loginCallBack(true,"+ data+")");
            }
        });
    }

    @JavascriptInterface
    public void logMessage(String message) {
        Log.i(TAG, message);
    }

    @JavascriptInterface
    public  void enterToGame(final String data) {
        try {
            // getString coerces numbers to strings, so {"roleLevel":5} gives "5". A missing key or
            // malformed text throws JSONException, which is only printed, and enterGame is then
            // not called at all.
            JSONObject jsonObject = new JSONObject(data);
            Map<String, String> map = new HashMap<>();
            map.put("serverId", jsonObject.getString("serverId"));
            map.put("roleId", jsonObject.getString("roleId"));
            map.put("serverName", jsonObject.getString("serverName"));
            map.put("roleName", jsonObject.getString("roleName"));
            map.put("careerLevel", jsonObject.getString("careerLevel"));
            map.put("roleLevel", jsonObject.getString("roleLevel"));
            map.put("roleCreateTime", jsonObject.getString("roleCreateTime"));
            map.put("roleUpdateTime", jsonObject.getString("roleUpdateTime"));
            BYSDK.getInstance().enterGame(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public   void createRole(final String data) {
        try {
            // The same eight keys as enterToGame are all required; if any one fails, createRole is
            // never reached.
            JSONObject jsonObject = new JSONObject(data);
            Map<String, String> map = new HashMap<>();
            map.put("serverId", jsonObject.getString("serverId"));
            map.put("serverName", jsonObject.getString("serverName"));
            map.put("roleId", jsonObject.getString("roleId"));
            map.put("roleName", jsonObject.getString("roleName"));
            map.put("roleLevel", jsonObject.getString("roleLevel"));
            map.put("careerLevel", jsonObject.getString("careerLevel"));
            map.put("roleCreateTime", jsonObject.getString("roleCreateTime"));
            map.put("roleUpdateTime", jsonObject.getString("roleUpdateTime"));
            BYSDK.getInstance().createRole(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public   void levelUpdate(final String data) {
        try {
            // The same eight required fields apply; levelUp is reached only when every one is
            // present.
            JSONObject jsonObject = new JSONObject(data);
            Map<String, String> map = new HashMap<>();
            map.put("serverId", jsonObject.getString("serverId"));
            map.put("serverName", jsonObject.getString("serverName"));
            map.put("roleId", jsonObject.getString("roleId"));
            map.put("roleName", jsonObject.getString("roleName"));
            map.put("careerLevel", jsonObject.getString("careerLevel"));
            map.put("roleLevel", jsonObject.getString("roleLevel"));
            map.put("roleCreateTime", jsonObject.getString("roleCreateTime"));
            map.put("roleUpdateTime", jsonObject.getString("roleUpdateTime"));

            BYSDK.getInstance().levelUp(map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public  void pay(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.get("").toString().equals("1")) {
                // Both the "order" and "extra" objects must exist and hold every field read below.
                // Any missing one throws JSONException, which is only logged, so no pay request is
                // made.
                JSONObject orderinfo = jsonObject.getJSONObject("order");
                JSONObject extrainfo = jsonObject.getJSONObject("extra");

                String callback_url = orderinfo.getString("callback_url");
                String order_id = orderinfo.getString("order_id");
                String pay_money = orderinfo.getString("pay_money");
                String product_count = orderinfo.getString("product_count");
                String product_id = orderinfo.getString("product_id");
                String product_name = orderinfo.getString("product_name");
                String server_id = orderinfo.getString("server_id");
                // Several fields are renamed on the way: uid_in_game becomes role_id and
                // user_name_in_game becomes role_name, while from extra, desc becomes product_desc
                // and rgrade becomes role_lv.
                String role_id = orderinfo.getString("uid_in_game");
                String role_name = orderinfo.getString("user_name_in_game");

                String product_desc = extrainfo.getString("desc");
                String role_lv = extrainfo.getString("rgrade");
                String user_id = extrainfo.getString("user_id");

                Map<String, String> map = new HashMap<String,String>();
                map.put("callback_url",callback_url);
                map.put("pay_money",pay_money);
                map.put("order_id",order_id);
                map.put("product_count",product_count);
                map.put("product_id",product_id);
                map.put("product_name",product_name);
                map.put("product_desc",product_desc);
                map.put("server_id",server_id);
                map.put("role_id",role_id);
                map.put("role_name",role_name);
                map.put("role_lv",role_lv);
                map.put("user_id",user_id);

                BYSDK.getInstance().pay(map);
            }
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        // Logged whether or not the order was forwarded.
        Log.i(TAG, "pay");
    }

    @JavascriptInterface
    public void loginSuccess(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // code is compared through its string form, so both 0 and "0" count as success. A
            // missing code, loginInfo, uid or token, or unparsable text, ends in loginFail through
            // the catch.
            if (jsonObject.get("code").toString().equals("0")) {
                JSONObject loginInfo = jsonObject.getJSONObject("loginInfo");
                String uid = loginInfo.getString("uid");
                String token = loginInfo.getString("token");
                BYSDK.getInstance().loginSuccess(uid,token);
            } else {
                BYSDK.getInstance().loginFail();
            }
        } catch (JSONException e) {
            BYSDK.getInstance().loginFail();
        }
    }

    @JavascriptInterface
    public void openUrl(String data) {
        // Only null is filtered; an empty string is still passed to openURL.
        if(data != null ) {
            BYSDK.getInstance().openURL(data);
        }
    }

    @JavascriptInterface
    public   void getPlayerInfo() {
        BYSDK.getInstance().getPlayerInfo();
    }

    @JavascriptInterface
    public  void logout() {
        BYSDK.getInstance().logout();
    }

    /**
     * Wraps result in a JSONObject and pastes its JSON text in as the argument of
     * AKSDK.logoutResult. loadUrl is called directly, so the caller must already be on the UI
     * thread.
     */
    public void logoutResult(final Integer result) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("", result);
            _activity.mWebView.loadUrl("javascript:AKSDK.logoutResult("+jsonObject+")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls loadUrl directly, so the same UI-thread rule as logoutResult applies.
     */
    public void gameLogout() {
        _activity.mWebView.loadUrl("javascript:AKSDK.gameLogout()");
    }

    /**
     * Always reports result 1 to the page through logoutResult, so it inherits that method's
     * UI-thread rule.
     */
    public void sdkLogout() {
        Map<String,Object> result = new HashMap<String,Object>();
        result.put("",1);
        logoutResult(1);
    }

    /**
     * The JSON text of data becomes the callback argument; nothing is posted to the UI thread
     * here.
     */
    public void callBackPlayInfo(JSONObject data) {
        _activity.mWebView.loadUrl("javascript:AKSDK.getPlayerInfoCallback("+data+")");
    }

     @JavascriptInterface
    public void getDeviceInfo(){
         // Measures only on the first call or after a failed measurement; later calls reuse the
         // cached value and just resend it.
         if (notchSize == null) {
             if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {  //安卓P以上，使用系统自带的方法
                 Log.i(TAG, "系统在安卓P以上  " + Build.VERSION.SDK_INT + "    " + Build.BRAND + "     " + Build.DEVICE);
                 try {
                     // getRootWindowInsets is null while the decor view is not attached to a
                     // window, so this chain throws NullPointerException. The catch leaves
                     // notchSize null, and the next call retries.
                     DisplayCutout displayCutout = _activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                     notchSize = displayCutout == null ? 0 : displayCutout.getSafeInsetTop();   //无刘海时为0
                     Log.d(TAG, "获取到刘海高度为     " + notchSize);
                 } catch (NullPointerException e) {
                     e.printStackTrace();
                 }

             } else {                                                //安卓p 以下使用方法匹配
                 Log.i(TAG, "系统在安卓P以下  " + Build.VERSION.SDK_INT + "    " + Build.BRAND + "     " + Build.DEVICE);
                 // Below that API level, the height comes from vendor-specific checks in
                 // NotchManager, chosen by Build.BRAND.
                 switch (Build.BRAND) {
                     case  "HUAWAI" :                                   //匹配华为
                         // 判断是否刘海屏
                         if (NotchManager.hasNotchInScreenAtHuawei(_activity)) {
                             notchSize = NotchManager.getNotchSizeAtHuawei(_activity);
                         }
                     case "OPPO" :                                     //匹配OPPO
                         if (NotchManager.hasNotchInScreenAtOppo(_activity)) {
                             notchSize = NotchManager.getNotchSizeAtOppo();
                         }
                     case "VIVO" :                                     //匹配VIVO
                         if (NotchManager.hasNotchInScreenAtVivo(_activity)) {
                             notchSize = NotchManager.getNotchSizeAtVivo(_activity);
                         }
                     default:
                         // Any path that left notchSize unset ends with 0 here, so this branch
                         // never leaves it null.
                         if (notchSize == null) {
                             notchSize = 0;
                         }
                         break;
                 }
                 Log.i(TAG, ""+ Build.BOARD + "     " + Build.DEVICE);
             }
         }

         final JSONObject json = new JSONObject();
         try {
             // org.json removes a key when it is put with null, so if measurement failed above,
             // the page receives {} rather than a notchSize field.
             json.put("notchSize",notchSize);
         } catch (JSONException e) {
             e.printStackTrace();
         }

         Log.i(TAG,"匹配刘海高度为" + notchSize);

         // Posted to the UI thread because this bridge method runs on the WebView's JavaScript
         // thread, and WebView methods must be called on the UI thread.
         _activity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 _activity.mWebView.loadUrl("javascript:AKSDK.getDeviceInfoCallback("+json+")");
             }
         });
    }
}
