// Working replacement for the ad-action SDK's util helper (only the members the project calls), not the real SDK.
package com.qq.gdt.action.util;

import android.util.Log;

public class ActionLog {
    private static final String TAG = "GDTAction";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
