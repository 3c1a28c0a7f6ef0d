/*
 * Receives activity lifecycle callbacks and passes the app's moves to the foreground and to the
 * background on to the given ActionManager. Only the start and stop callbacks do any work.
 */
package com.qq.gdt.action;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// 统计处于started状态的Activity数：0->1 回到前台时检查激活，1->0 进入后台时记录最后活跃时间
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final ActionManager manager;
    /**
     * Number of activities between start and stop, changed only by the lifecycle callbacks below.
     */
    private int started;

    public ActivityLifecycleTracker(ActionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the first start after zero calls
        // checkAndActivate.
        if (started++ == 0) {
            manager.checkAndActivate();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The positive check keeps the count from going below zero when a stop arrives for an
        // activity whose start was not seen.
        if (started > 0 && --started == 0) {
            manager.recordLastActive();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
