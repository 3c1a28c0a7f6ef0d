/*
 * Public entry point for the action SDK. init forwards to ActionManager's singleton, and logAction
 * runs an action through initialization, permission and validation checks before routing it. A
 * start-app action goes to reportEvent so its interval rules apply, while every other action is
 * queued under its mapped name.
 */
package com.qq.gdt.action;

import android.content.Context;

import com.qq.gdt.action.report.ActionQueue;
import com.qq.gdt.action.util.ActionLog;
import com.qq.gdt.action.util.ActionNameMapper;
import com.qq.gdt.action.util.ActionValidator;
import com.qq.gdt.action.util.PermissionChecker;

import org.json.JSONObject;

public class GDTAction {
    public interface InitListener {

        void onSuccess();

        void onFailure(String message);
    }

    /**
     * 初始化GDTAction
     *
     * @param context          必须在android.app.Application的onCreate方法中调用
     * @param userActionSetId  用户行为数据源ID，不能为空
     * @param appSecretKey     不能为空
     */
    public static void init(Context context, String userActionSetId, String appSecretKey) {
        GDTAction.init(context, userActionSetId, appSecretKey, null);
    }

    /**
     * 初始化GDTAction
     *
     * @param context         必须在android.app.Application的onCreate方法中调用
     * @param userActionSetId 用户行为数据源ID，不能为空
     * @param appSecretKey    不能为空
     * @param initListener    可以为null，接收SDK初始化的结果
     */
    public static void init(Context context, String userActionSetId, String appSecretKey, InitListener initListener) {
        ActionManager.getInstance().initialize(context, userActionSetId, appSecretKey, initListener);
    }

    /**
     * 上报用户行为数据
     *
     * @param actionType 用户行为数据上报事件类型
     */
    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    /**
     * 上报用户行为数据
     *
     * @param actionType  用户行为数据上报事件类型
     * @param actionParam 可以为null
     */
    public static void logAction(String actionType, JSONObject actionParam) {
        // Only this check logs; later failing checks return silently and the action is dropped.
        if (!ActionManager.getInstance().isInitialized()) {
            ActionLog.error("GDTAction未进行初始化，请先调用GDTAction的init方法成功初始化SDK后，再调用其他数据上报方法！");
            return;
        }
        if (!PermissionChecker.canReport(ActionManager.getInstance().getContext(), false)) {
            return;
        }
        if (!ActionValidator.isValidActionType(actionType)) {
            return;
        }

        if (!ActionValidator.isValidActionParam(actionParam)) {
            return;
        }

        String gdtActionName = ActionValidator.toGdtActionName(actionType);
        // Routed with adAction false, so the stored intervals decide and events are queued rather
        // than sent directly.
        if (ActionValidator.isStartAppAction(gdtActionName)) {
            ActionManager.getInstance().reportEvent(false, actionParam);
        } else {
            // Other actions skip the interval logic and go straight into the queue.
            ActionQueue.enqueue(new ActionEvent(ActionNameMapper.mapActionName(gdtActionName), actionParam));
        }
    }
}
