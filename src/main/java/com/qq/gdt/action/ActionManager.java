/*
 * Holds process-wide state for reporting user actions. A lazily created singleton stores the
 * application context, the action-set id, the app key and a key derived from it, and a static flag
 * records whether setup finished. initialize validates its inputs step by step and registers an
 * activity lifecycle tracker; it must succeed before anything reports. reportEvent decides from
 * timestamps kept by ActionTimeStore whether to emit ACTIVATE_APP and START_APP events, sending
 * them directly or queueing them. recordLastActive supplies the last-active timestamp that this
 * decision reads.
 */
package com.qq.gdt.action;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.qq.gdt.action.report.ActionQueue;
import com.qq.gdt.action.report.ActionSender;
import com.qq.gdt.action.util.ActionLog;
import com.qq.gdt.action.util.ActionTimeStore;
import com.qq.gdt.action.util.ApplicationCheck;
import com.qq.gdt.action.util.EmptyChecker;
import com.qq.gdt.action.util.KeyBuilder;
import com.qq.gdt.action.util.PermissionChecker;

import java.util.Random;

import javax.crypto.SecretKey;

import org.json.JSONObject;

public class ActionManager {

    private static volatile ActionManager instance;
    /**
     * Static, and set only at the end of a fully successful initialize, so any failed check leaves
     * the SDK uninitialized and initialize may be called again.
     */
    private static volatile boolean initialized = false;

    private volatile Context context;

    private volatile String userActionSetId;

    private volatile String appKey;

    private volatile SecretKey secretKey;

    /**
     * The volatile field plus the second null check inside the lock let concurrent first calls
     * share one instance without locking on later calls.
     */
    public static ActionManager getInstance() {
        if (instance == null) {
            synchronized (ActionManager.class) {
                if (instance == null) {
                    instance = new ActionManager();
                }
            }
        }
        return instance;
    }

    private void notifySuccess(GDTAction.InitListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void notifyFailure(GDTAction.InitListener listener, String errorMessage) {
        if (listener != null) {
            listener.onFailure(errorMessage);
        }
    }

    private void registerLifecycleCallbacks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Lifecycle callbacks can only be registered on an Application. Any other application
            // context is only logged, and initialization still succeeds.
            if (context.getApplicationContext() instanceof Application) {
                ((Application) context.getApplicationContext())
                        .registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
            } else {
                ActionLog.error("init方法传入的Context对象不是Application的实例，无法监测App的激活和启动状态");
            }
        }
    }

    // 约1%的概率返回true
    private static boolean shouldSample() {
        return new Random().nextInt(100) == 1;
    }

    /**
     * Checks run in order, and the first failure logs, tells the listener and returns. Fields
     * assigned before that failure, such as context or userActionSetId, stay set. The listener may
     * be null.
     */
    public synchronized void initialize(Context context, String userActionSetId, String appKey,
            GDTAction.InitListener initListener) {
        if (initialized) {
            ActionLog.warn("GDTAction已经初始化过，不需要再次初始化");
            return;
        }
        if (context == null) {
            String warnMsg = "GDTAction初始化失败，init方法的context参数不能为null";
            ActionLog.error(warnMsg);
            notifyFailure(initListener, warnMsg);
            return;
        }
        this.context = context.getApplicationContext();
        if (EmptyChecker.isEmpty(userActionSetId)) {
            String warnMsg = "GDTAction初始化失败，init方法的userActionSetId参数不能为空";
            ActionLog.error(warnMsg);
            notifyFailure(initListener, warnMsg);
            return;
        }
        this.userActionSetId = userActionSetId;
        if (EmptyChecker.isEmpty(appKey)) {
            String warnMsg = "GDTAction初始化失败，init方法的appKey参数不能为空";
            ActionLog.error(warnMsg);
            notifyFailure(initListener, warnMsg);
            return;
        }
        this.appKey = appKey;
        if (!PermissionChecker.hasRequiredPermissions(this.context)) {
            String warnMsg = "GDTAction初始化失败，请确保AndroidManifest.xml文件中添加了SDK需要的所有权限";
            ActionLog.error(warnMsg);
            notifyFailure(initListener, warnMsg);
            return;
        }
        try {
            // KeyBuilder may throw any exception, and its message goes to the listener; string
            // concatenation turns a null message into the text null.
            this.secretKey = KeyBuilder.buildKey(appKey);
        } catch (Exception e) {
            ActionLog.error("" + e.getMessage());
            notifyFailure(initListener, "" + e.getMessage());
            return;
        }
        // The call-site check runs last, after the key has been built.
        if (!ApplicationCheck.isCalledInApplicationOnCreate()) {
            String warnMsg = "GDTAction初始化失败，init方法必须在'android.app.Application'类的onCreate方法中调用！";
            ActionLog.error(warnMsg);
            notifyFailure(initListener, warnMsg);
            return;
        }
        registerLifecycleCallbacks();
        initialized = true;
        ActionLog.info("");
        notifySuccess(initListener);
    }

    // 按时间间隔决定是否上报激活和启动事件；adAction为true时两者都按抽样决定并立即发送
    public void reportEvent(boolean adAction, JSONObject customParamObject) {
        // Example, with minInterval 600000 and startAppInterval 30000: last report 20 minutes ago
        // and last active 1 minute ago give needActivate false (60000 < 600000) but
        // needStartReport true (1200000 > 30000 and 60000 >= 30000).
        long now = System.currentTimeMillis();
        long activateInterval = now - ActionTimeStore.getLastReportTime(context);
        long startInterval = now - ActionTimeStore.getLastActiveTime(context);
        long minInterval = ActionTimeStore.getActivateMinInterval(context);
        long startAppInterval = ActionTimeStore.getStartMinInterval(context);
        boolean needActivate = activateInterval >= minInterval && startInterval >= minInterval;
        boolean needStartReport = activateInterval > startAppInterval && startInterval >= startAppInterval;
        // For ad actions the timestamps are ignored, and one sample decides both events together.
        if (adAction) {
            needStartReport = shouldSample();
            needActivate = needStartReport;
        }

        int audienceType = customParamObject == null ? 0 :
                customParamObject.optInt("audience_type", 0);
        // An audience_type of 1 suppresses only the activation event; a null parameter object
        // counts as 0.
        if (needActivate && audienceType != 1) {
            ActionEvent activateEvent = new ActionEvent("ACTIVATE_APP", customParamObject);
            if (adAction) {
                ActionSender.send(activateEvent);
            } else {
                ActionQueue.enqueue(activateEvent);
            }
        }
        if (needStartReport) {
            ActionEvent startEvent = new ActionEvent("START_APP", customParamObject);
            if (adAction) {
                ActionSender.send(startEvent);
            } else {
                ActionQueue.enqueue(startEvent);
            }

            // The report time is stored only when a start event is emitted, so an activation on
            // its own leaves activateInterval growing.
            ActionTimeStore.setLastReportTime(context, now);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }

    public String getUserActionSetId() {
        return userActionSetId;
    }

    public String getAppKey() {
        return appKey;
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }

    /**
     * Passes adAction true, so events are sampled and sent at once rather than queued.
     */
    public void checkAndActivate() {
        if (PermissionChecker.canReport(context, true)) {
            reportEvent(true, null);
        }
    }

    /**
     * This timestamp feeds startInterval in reportEvent.
     */
    public void recordLastActive() {
        ActionTimeStore.setLastActiveTime(context, System.currentTimeMillis());
    }
}
