// Working replacement for the ad-action SDK's util helper (only the members the project calls), not the real SDK.
package com.qq.gdt.action.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ActionTimeStore {
    private static final String PREFS = "gdt_action";
    private static final String KEY_LAST_REPORT = "last_report_time";
    private static final String KEY_LAST_ACTIVE = "last_active_time";
    private static final long ACTIVATE_MIN_INTERVAL = 12 * 60 * 60 * 1000L;
    private static final long START_MIN_INTERVAL = 30 * 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getLastReportTime(Context context) {
        return prefs(context).getLong(KEY_LAST_REPORT, 0);
    }

    public static long getLastActiveTime(Context context) {
        return prefs(context).getLong(KEY_LAST_ACTIVE, 0);
    }

    public static void setLastReportTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_REPORT, time).apply();
    }

    public static void setLastActiveTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_ACTIVE, time).apply();
    }

    public static long getActivateMinInterval(Context context) {
        return ACTIVATE_MIN_INTERVAL;
    }

    public static long getStartMinInterval(Context context) {
        return START_MIN_INTERVAL;
    }
}
