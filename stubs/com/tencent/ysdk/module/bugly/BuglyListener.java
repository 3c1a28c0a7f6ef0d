// Stand-in for the store's sign-in and billing SDK, not the real SDK (not rebuilt).
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
