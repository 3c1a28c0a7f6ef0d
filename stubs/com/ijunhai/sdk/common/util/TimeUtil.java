// Working replacement for the channel SDK framework's time helper.
package com.ijunhai.sdk.common.util;

public class TimeUtil {
    public static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }
}
