// Working replacement for the ad-action SDK's util helper (only the members the project calls), not the real SDK.
package com.qq.gdt.action.util;

import java.util.Locale;

import org.json.JSONObject;

public class ActionValidator {
    public static boolean isValidActionType(String actionType) {
        if (EmptyChecker.isEmpty(actionType)) {
            ActionLog.error("actionType must not be empty");
            return false;
        }
        return true;
    }

    // the params are optional (logAction(type) passes null), so null or any JSONObject is accepted
    public static boolean isValidActionParam(JSONObject actionParam) {
        return true;
    }

    public static String toGdtActionName(String actionType) {
        return actionType.trim().toUpperCase(Locale.ROOT);
    }

    public static boolean isStartAppAction(String gdtActionName) {
        return "START_APP".equals(gdtActionName);
    }
}
