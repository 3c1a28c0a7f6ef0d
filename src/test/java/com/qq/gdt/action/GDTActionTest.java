/*
 * Tests GDTAction through the ActionManager singleton and the GDTActionSender log tag, which
 * records each action sent. It covers init from the application compared with init from elsewhere,
 * logging an action, and reporting activation on first start. Tests clear the gdt_action shared
 * preferences to create a first start.
 */
package com.qq.gdt.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvovel.txd.Launched;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GDTActionTest {
    /**
     * Takes the second space-separated word of each sender log line: send PURCHASE {...} gives
     * PURCHASE.
     */
    static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GDTActionSender")) {
            out.add(item.msg.split(" ")[1]);
        }
        return out;
    }

    static SharedPreferences prefs() {
        return ActionManager.getInstance().getContext().getSharedPreferences("gdt_action", Context.MODE_PRIVATE);
    }

    @Test
    public void initRunsFromTheApplicationAndTellsWhyItFailsElsewhere() throws Exception {
        // Launching the app runs application startup, which must leave the manager initialized.
        new Launched();
        assertTrue(ActionManager.getInstance().isInitialized());
        Field initialized = ActionManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The static flag is cleared so init runs again, and the finally block sets it back.
        initialized.set(null, false);
        List<String> why = new ArrayList<>();
        GDTAction.InitListener listener = new GDTAction.InitListener() {
            public void onSuccess() { why.add("ok"); }
            public void onFailure(String message) { why.add(message); }
        };
        try {
            Context context = RuntimeEnvironment.getApplication();
            // From the test's application context, init is refused with a message naming
            // Application; an empty set id or key is refused with a message naming that parameter.
            GDTAction.init(context, "1100000000", "AAECAwQFBgcICQoLDA0ODw==", listener);
            GDTAction.init(context, "", "AAECAwQFBgcICQoLDA0ODw==", listener);
            GDTAction.init(context, "1100000000", "", listener);
            // Each refused call reports once through onFailure, three messages in all, and none of
            // them initializes the manager.
            assertEquals(3, why.size());
            assertTrue(why.get(0).contains("Application"));
            assertTrue(why.get(1).contains("userActionSetId"));
            assertTrue(why.get(2).contains("appKey"));
            assertFalse(ActionManager.getInstance().isInitialized());
        } finally {
            initialized.set(null, true);
        }
    }

    @Test
    public void logActionSendsPurchaseAndRefusesAnEmptyType() throws Exception {
        new Launched();
        ShadowLog.clear();
        GDTAction.logAction("PURCHASE", new JSONObject().put("value", 600));
        // An empty type is dropped, so only the purchase reaches the sender.
        GDTAction.logAction("", null);
        assertEquals(1, ShadowLog.getLogsForTag("GDTActionSender").size());
        assertEquals("send PURCHASE {\"value\":600}", ShadowLog.getLogsForTag("GDTActionSender").get(0).msg);
    }

    @Test
    public void firstStartReportsActivationOnceWithinTheStartInterval() throws Exception {
        // Clearing the preferences makes the launch below a first start.
        prefs().edit().clear().commit();
        ShadowLog.clear();
        new Launched();
        assertTrue(sent().contains("ACTIVATE_APP"));
        assertTrue(sent().contains("START_APP"));
        // The stored report time is what holds back later START_APP sends.
        assertTrue(prefs().getLong("last_report_time", 0) > 0);
        ShadowLog.clear();
        // Within the interval after launch, a second START_APP is not sent.
        GDTAction.logAction("START_APP");
        assertTrue(sent().isEmpty());
        prefs().edit().clear().commit();
        // With the report time cleared again, reportEvent(false, ...) sends START_APP alone,
        // without ACTIVATE_APP.
        ActionManager.getInstance().reportEvent(false, new JSONObject().put("audience_type", 1));
        assertEquals("[START_APP]", sent().toString());
    }
}
