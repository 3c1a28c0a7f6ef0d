// Working replacement for the ad-action SDK's util helper (only the members the project calls), not the real SDK.
package com.qq.gdt.action.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public class PermissionChecker {
    // true when the app's manifest declares INTERNET and ACCESS_NETWORK_STATE
    public static boolean hasRequiredPermissions(Context context) {
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested == null) {
                return false;
            }
            List<String> list = Arrays.asList(requested);
            return list.contains(Manifest.permission.INTERNET)
                    && list.contains(Manifest.permission.ACCESS_NETWORK_STATE);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canReport(Context context, boolean isActivation) {
        if (context == null) {
            ActionLog.error("cannot report " + (isActivation ? "activation" : "action") + ": context is null");
            return false;
        }
        if (!hasRequiredPermissions(context)) {
            ActionLog.error("cannot report " + (isActivation ? "activation" : "action") + ": INTERNET or ACCESS_NETWORK_STATE not declared");
            return false;
        }
        return true;
    }
}
