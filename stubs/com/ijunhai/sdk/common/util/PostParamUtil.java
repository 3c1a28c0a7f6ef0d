// Working replacement for the channel SDK framework's post parameter helper.
package com.ijunhai.sdk.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class PostParamUtil {
    public static String mapJsonURLEncodeString(Map<String, Object> map) {
        try {
            return URLEncoder.encode(new JSONObject(map).toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
