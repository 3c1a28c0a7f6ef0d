// Working replacement for the ad-action SDK's util helper (only the members the project calls), not the real SDK.
package com.qq.gdt.action.util;

import java.util.Base64;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class KeyBuilder {
    // appKey: Base64 text of a 16, 24 or 32 byte AES key; a bad Base64 text throws IllegalArgumentException too
    public static SecretKey buildKey(String appKey) {
        byte[] raw = Base64.getDecoder().decode(appKey);
        if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
            throw new IllegalArgumentException("appKey must be the Base64 of a 16, 24 or 32 byte AES key, got " + raw.length + " bytes");
        }
        return new SecretKeySpec(raw, "AES");
    }
}
