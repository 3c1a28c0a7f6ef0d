// Working replacement for the channel SDK framework's channel base class.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ijunhai.sdk.common.util.SdkInfo;
import com.ijunhai.sdk.common.util.UrlInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.api.IScreenCaptureCallback;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserInfo;
import prj.chameleon.entity.UserUploadParam;

public abstract class SingleSDK {
    protected UserInfo userInfo;
    protected String mChannelId;
    protected String mGameChannelId;
    protected IAccountActionListener accountActionListener;
    private Activity activity;

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    protected JSONObject getConfigJson() {
        try (InputStream in = activity.getAssets().open("config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("config.json", e);
        }
    }

    public void initCfg() {
        JSONObject json = getConfigJson();
        mChannelId = json.optString("channel_id");
        mGameChannelId = json.optString("game_channel_id");
        SdkInfo.getInstance().setGameId(json.optString("game_id"));
        SdkInfo.getInstance().setPaySign(json.optString("pay_sign"));
        UrlInfo.setExtraInfoUrl(json.optString("extra_info_url"));
    }

    public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

    public abstract String hasUserCenter();

    public void openUserCenter(Activity activity, IDispatcherCb callback) {
    }

    public abstract void setScreenCapturer(IScreenCaptureCallback listener);

    public abstract void setScreenImageBack(Bitmap imgBack);

    public abstract void callImmersiveIconApi();

    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        this.accountActionListener = accountActionListener;
    }

    public boolean onLoginRsp(String response) {
        try {
            return new JSONObject(response).optInt("code", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    public abstract void logout(Activity activity, IDispatcherCb cb);

    public void buy(Activity activity, PayParam payParam, IDispatcherCb cb) {
    }

    public void uploadUserData(Activity activity, UserUploadParam userParam) {
    }

    public abstract void getPlayerInfo(Activity activity, IDispatcherCb cb);

    public abstract void exit(Activity activity, IDispatcherCb cb);

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
