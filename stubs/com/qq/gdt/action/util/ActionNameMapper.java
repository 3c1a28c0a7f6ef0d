// Working replacement for the ad-action SDK's util helper (only the members the project calls), not the real SDK.
package com.qq.gdt.action.util;

public class ActionNameMapper {
    // the names used here (REGISTER, PURCHASE, START_APP, ACTIVATE_APP) are reported as they are
    public static String mapActionName(String gdtActionName) {
        return gdtActionName;
    }
}
