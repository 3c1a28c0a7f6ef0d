// Working replacement for the channel SDK framework's server addresses, filled from the config asset.
package com.ijunhai.sdk.common.util;

public class UrlInfo {
    private static String extraInfoUrl;

    public static String getExtraInfoUrl() { return extraInfoUrl; }
    public static void setExtraInfoUrl(String url) { extraInfoUrl = url; }
}
