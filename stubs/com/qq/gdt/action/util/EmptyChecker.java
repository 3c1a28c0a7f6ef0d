// Working replacement for the ad-action SDK's util helper (only the members the project calls), not the real SDK.
package com.qq.gdt.action.util;

public class EmptyChecker {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
