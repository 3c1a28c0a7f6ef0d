/*
 * Connects the game's main activity and its script bridge (SDKJS) to a channel SDK reached through
 * the static ChannelInterface API. A lazily created singleton keeps the MainActivity given to
 * initBYSDK, and every other method forwards to ChannelInterface with that activity, so initBYSDK
 * has to run first. Results arrive through IDispatcherCb callbacks, which are turned into calls on
 * SDKJS (login data, logout result, player info) or on the activity (InGame, finish). The
 * role-event methods share one pattern: string map entries are parsed into a UserUploadParam
 * tagged with a numeric action type. Activity lifecycle and system callbacks are passed straight
 * through.
 */
package com.alvovel.txd.SDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.alvovel.txd.MainActivity;
import com.alvovel.txd.Tools.SDKJS;
import com.ijunhai.sdk.common.util.SdkInfo;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.cbinding.AccountActionListener;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;

public class BYSDK{
    private static String TAG = "BYSDK";
    private static BYSDK instance;
    /**
     * Creates the instance on the first call and returns the same one afterwards; the stored
     * activity lives on this instance, so callers must go through getInstance to see what
     * initBYSDK set.
     */
    public static BYSDK getInstance() {
        if(instance == null){
            instance = new BYSDK();
        }
        return  instance;
    }

    /**
     * Set only by initBYSDK; every other method dereferences it, so calling them before
     * initialisation throws NullPointerException.
     */
    private MainActivity _activity;

    public void initBYSDK(final MainActivity activity) {
        this._activity = activity;

		/*
		 * 在启动 Activity 中加ChannelInterface.onCreate()
		 */
        ChannelInterface.onCreate(_activity);
		/*
		 * 初始化渠道SDK，成功后进入游戏
		 */
        ChannelInterface.init(_activity, true, new IDispatcherCb() {

            @Override
            public void onFinished(int messageId, JSONObject messageData) {
                // A message id of 0 is treated as a successful init and is the only path into the
                // game; any other id leaves the game waiting, and nothing here retries.
                if(messageId==0){
                    inGame();
                }
            }
        });
    }

    public void inGame(){
        // Hands control back to the activity once the channel SDK is ready.
        _activity.InGame();
    }

    public void Login() {
        ChannelInterface.login(
                _activity,
                new IDispatcherCb() {
                    @Override
                    public void onFinished(int messageId, JSONObject messageData) {
                        // Only code 0 counts as a login; every other code is sent to the script as
                        // a logout.
                        if (messageId == 0) {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("channel_id",ChannelInterface.getChannelID());
                                data.put("game_id",SdkInfo.getInstance().getGameId());
                                data.put("game_channel_id",ChannelInterface.getGameChannelId());
                                // The uid is URL-decoded as UTF-8 while session_id is passed
                                // through as is; for example "a%40b" becomes "a@b", and a '+'
                                // becomes a space.
                                data.put("uid", URLDecoder.decode(messageData.getString("uid"),"utf-8"));
                                data.put("session_id",messageData.getString("session_id"));
                                SDKJS.getInstance().LoginResult(data);
                            } catch (Exception e) {
                                Log.i(TAG, "登陆回调信息解析失败");
                                e.printStackTrace();
                            }
                        }else{
                            SDKJS.getInstance().gameLogout();
                        }
                    }
                },
                new AccountActionListener() {

                    /**
                     * 帐号登出回调，通知游戏登出
                     */
                    @Override
                    public void onAccountLogout() {
                        // Fires when the account is logged out from the SDK side, outside any
                        // logout() call, so the script is told directly.
                        SDKJS.getInstance().gameLogout();
                    }
                });
    }

    public void logout(){
        ChannelInterface.logout(_activity, new IDispatcherCb() {
            @Override
            public void onFinished(int resultCode, JSONObject resultData){
                // 22: logout succeeded
                if (22 == resultCode) {
                    // Collapses the SDK result into 1 for success and 0 for every other code.
                    SDKJS.getInstance().logoutResult(1);
                } else {
                    SDKJS.getInstance().logoutResult(0);
                }
            }
        });
    }

    public void pay(final Map<String, String> json) {
        Log.i("pay","");
        // The map is read inside the Runnable, so the caller must not change it before the UI
        // thread runs this.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                // A missing or non-numeric product_count, and likewise pay_money below, makes
                // parseInt throw inside run(), and buy is never reached.
                int productCount = Integer.parseInt(json.get("product_count"));
                String productName = json.get("product_name");

                PayParam param = new PayParam();
                param.setRealPayMoney(Integer.parseInt(json.get("pay_money")));
                param.setOrderId(json.get("order_id"));
                param.setRoleId(json.get("role_id"));
                param.setRoleName(json.get("role_name"));
                param.setServerId(json.get("server_id"));
                param.setProductID(json.get("product_id"));
                param.setProductCount(productCount);
                param.setProductName(productName);
                // Joins count and name with no separator: a count of 10 and a name of "Gold" give
                // "10Gold".
                param.setPayInfo(productCount + productName);
                param.setNotifyUrl(json.get("callback_url"));
                ChannelInterface.buy(_activity, param, new IDispatcherCb() {
                    @Override
                    public void onFinished(int messageId, JSONObject messageData) {
                        // The purchase result is only logged; nothing is reported to the script,
                        // so delivery has to be confirmed by some other route, such as the
                        // callback_url set above.
                        if (messageId == 0) {
                            Log.i(TAG, "sdk返回支付成功");
                        } else {
                            Log.i(TAG, "sdk返回支付失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 登录成功
     * @param uid
     * @param token
     */
    public void loginSuccess(String uid,String token) {
        // Builds {"code":0,"loginInfo":{"uid":...,"token":...}} and hands it to the SDK as a
        // string.
        JSONObject loginJson = new JSONObject();
        try {
            loginJson.put("code", 0);
            JSONObject loginInfoJson = new JSONObject();
            // Both values are URL-decoded first, so "x%2By" arrives as "x+y" and a bare '+'
            // arrives as a space.
            uid = URLDecoder.decode(uid,"utf-8");
            token = URLDecoder.decode(token,"utf-8");

            loginInfoJson.put("uid", uid);
            loginInfoJson.put("token", token);

            loginJson.put("loginInfo", loginInfoJson);
            ChannelInterface.onLoginRsp(loginJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // If decoding or JSON building fails, the login is rolled back with the same logout
            // handling and result codes as logout().
            ChannelInterface.logout(_activity, new IDispatcherCb() {

                @Override
                public void onFinished(int resultCode, JSONObject resultData) {
                    // 22: logout succeeded
                    if (22 == resultCode) {
                        SDKJS.getInstance().logoutResult(1);
                    } else {
                        SDKJS.getInstance().logoutResult(0);
                    }
                }
            });
        }
    }

    /**
     * 登陆失败
     */
    public void loginFail(){
        JSONObject loginJson = new JSONObject();
        try {
            // A failed login carries only code 1 and no loginInfo object.
            loginJson.put("code", 1);
            ChannelInterface.onLoginRsp(loginJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建角色
     * @param map
     */
    public void createRole(Map<String, String> map) {
        // The keys here are camelCase, unlike pay(); a missing roleLevel, careerLevel or time key
        // makes the parse calls below throw NumberFormatException, and no upload happens.
        UserUploadParam param = new UserUploadParam();
        param.setServerId(map.get("serverId"));
        param.setServerName(map.get("serverName"));
        param.setRoleId(map.get("roleId"));

        param.setRoleLevel(Integer.parseInt(map.get("roleLevel")));
        param.setCareer_level(Integer.parseInt(map.get("careerLevel")));

        param.setRoleName(map.get("roleName"));

        param.setRoleCreateTime(Long.parseLong(map.get("roleCreateTime")));
        param.setRoleUpdateTime(Long.parseLong(map.get("roleUpdateTime")));

        // 2: create role
        param.setActionType(2);
        // Uploaded with action type 2; enterGame and levelUp send the same fields with types 1 and
        // 3.
        ChannelInterface.uploadUserData(_activity, param);
    }

    /**
     * 角色进入游戏
     * @param map
     */
    public void enterGame(Map<String, String> map) {
        // Same fields and parse rules as createRole; only the action type differs.
        UserUploadParam param = new UserUploadParam();
        param.setServerId(map.get("serverId"));
        param.setServerName(map.get("serverName"));
        param.setRoleId(map.get("roleId"));
        param.setRoleName(map.get("roleName"));

        param.setRoleLevel(Integer.parseInt(map.get("roleLevel")));
        param.setCareer_level(Integer.parseInt(map.get("careerLevel")));

        param.setRoleCreateTime(Long.parseLong(map.get("roleCreateTime")));
        param.setRoleUpdateTime(Long.parseLong(map.get("roleUpdateTime")));

        // 1: enter game
        param.setActionType(1);
        ChannelInterface.uploadUserData(_activity, param);
    }

    /**
     * 角色升级
     * @param map
     */
    public void levelUp(Map<String, String> map) {
        // Same fields and parse rules as createRole; only the action type differs.
        UserUploadParam param = new UserUploadParam();
        param.setServerId(map.get("serverId"));
        param.setServerName(map.get("serverName"));
        param.setRoleId(map.get("roleId"));
        param.setRoleName(map.get("roleName"));

        param.setRoleLevel(Integer.parseInt(map.get("roleLevel")));
        param.setCareer_level(Integer.parseInt(map.get("careerLevel")));

        param.setRoleCreateTime(Long.parseLong(map.get("roleCreateTime")));
        param.setRoleUpdateTime(Long.parseLong(map.get("roleUpdateTime")));

        // 3: level up
        param.setActionType(3);
        ChannelInterface.uploadUserData(_activity, param);
    }

    /**
     * 玩家信息
     */
    public void getPlayerInfo(){
        Log.i(TAG, "GetInfoRun");
        ChannelInterface.getPlayerInfo(_activity, new IDispatcherCb() {
            @Override
            public void onFinished(int resultCode, JSONObject jsonObject) {
                Log.i(TAG, "run");
                try {
                    // retCode is written into the object the SDK returned, whatever the result, so
                    // the script has to check retCode before it trusts the other fields.
                    jsonObject.put("retCode", resultCode);
                    Log.i(TAG, resultCode + "");
                    //call js
                    SDKJS.getInstance().callBackPlayInfo(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 通过反射调用 ImmersiveIconApi 的 "transform" 功能，参数未使用
     * @param url
     */
    public void openURL(final String url) {

        // Runs on the UI thread and reaches the target class by name through reflection, so the
        // build needs no compile-time dependency on it.
        _activity.runOnUiThread(new Runnable()  {
            @Override
            public void run() {
                try{
                    Class<?> immersiveIconApiClass = Class.forName("com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi");
                    // getInstance is invoked with a null receiver because it is static.
                    Object immersiveIconApi = immersiveIconApiClass.getDeclaredMethod("getInstance").invoke(null);
                    // Looks up a public method that takes one String and calls it with the fixed
                    // feature name; the url argument is never passed on.
                    immersiveIconApiClass.getMethod("performFeature", new Class<?>[] { String.class }).invoke(immersiveIconApi, "transform");
                }catch (Exception e){
                    e.printStackTrace();

                }
            }
        });

    }

    //生命周期释放等Act回调======================================================================
    public void onStart() {
        // This and the hooks below pass the stored activity to the SDK, not the activity the
        // system calls back on.
        ChannelInterface.onStart(_activity);
    }

    public void onResume() {
        ChannelInterface.onResume(_activity);
    }

    public void onPause() {
        ChannelInterface.onPause(_activity);
    }

    public void onStop() {
        ChannelInterface.onStop(_activity);
    }
    public void onDestroy() {
        ChannelInterface.onDestroy(_activity);
    }

    public void onRestart() {
        ChannelInterface.onRestart(_activity);
    }

    public void exit(){
        ChannelInterface.exit(_activity, new IDispatcherCb() {
            @Override
            public void onFinished(int resultCode, JSONObject resultData){
                // Only codes 25 and 26 are handled; every other code falls to default and nothing
                // happens.
                switch(resultCode){
                    // 25: the channel shows its own exit UI
                    case 25:
                        Log.d(TAG, "channel has exit ui");
                        // optInt returns 33 when "content" is missing or not a number, so both
                        // that case and an explicit 33 keep the game running.
                        int id = resultData.optInt("content", 33);
                        if(id != 33) {
                            _activity.finish();
                            // finish alone would leave the process alive; System.exit(0) ends it
                            // right after.
                            System.exit(0);
                        }
                        break;
                    // 26: the game shows its own exit dialog
                    case 26:
                        // "继续游戏" only closes the dialog; "退出游戏" closes it and ends the process the
                        // same way as the channel exit path.
                        new AlertDialog.Builder(_activity).setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                _activity.finish();
                                System.exit(0);
                            }
                        }).setMessage("确定要退出游戏吗?").create().show();
                        break;
                    default:
                }

            }
        });
    }

    /**
     * Does nothing, so the back key is not passed to the channel SDK.
     */
    public void onBackPressed(Activity activity) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results on so the SDK can finish flows it started, such as login or
        // payment screens.
        ChannelInterface.onActivityResult(_activity, requestCode, resultCode, data);

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed on with the stored activity for any runtime permission
        // requests the SDK makes.
        ChannelInterface.onRequestPermissionsResult(_activity, requestCode, permissions, grantResults);
    }

    public void onNewIntent(Intent intent) {
        ChannelInterface.onNewIntent(_activity, intent);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        ChannelInterface.onWindowFocusChanged(_activity,hasFocus);
    }

    public void onSaveInstanceState(Bundle outState) {
        ChannelInterface.onSaveInstanceState(_activity, outState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        ChannelInterface.onConfigurationChanged(_activity, newConfig);
    }
}
