// Working replacement for the ad-action SDK's util helper (only the members the project calls), not the real SDK.
package com.qq.gdt.action.util;

import android.app.Application;

public class ApplicationCheck {
    // true when the onCreate of an android.app.Application subclass is on the current thread's stack
    public static boolean isCalledInApplicationOnCreate() {
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            if (!"onCreate".equals(e.getMethodName())) {
                continue;
            }
            try {
                Class<?> c = Class.forName(e.getClassName(), false, ApplicationCheck.class.getClassLoader());
                if (c != Application.class && Application.class.isAssignableFrom(c)) {
                    return true;
                }
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        return false;
    }
}
