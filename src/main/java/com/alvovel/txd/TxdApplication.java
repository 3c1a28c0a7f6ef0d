/*
 * Sets up GDT user-action reporting at application start, with the action set id and secret key
 * read from the bundled config.json asset.
 */
package com.alvovel.txd;

import android.app.Application;
import android.util.Log;

import com.qq.gdt.action.GDTAction;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 应用入口：GDTAction 必须在 Application 的 onCreate 中初始化
 */
public class TxdApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try (InputStream is = getAssets().open("config.json")) {
            // The \A delimiter makes next() return the whole stream as one token; optString gives
            // an empty string for a missing key.
            JSONObject config = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
            GDTAction.init(this, config.optString("GDT_USER_ACTION_SET_ID"), config.optString("GDT_APP_SECRET_KEY"));
        } catch (Exception e) {
            // Any failure, such as a missing asset or malformed JSON, is only logged, so startup
            // goes on.
            Log.e("TxdApplication", "GDTAction init failed", e);
        }
    }
}
