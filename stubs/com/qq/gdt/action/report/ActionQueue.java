// Working replacement for the ad-action SDK's report queue (only the member the project calls), not the real SDK: hands each event on to ActionSender.
package com.qq.gdt.action.report;

import com.qq.gdt.action.ActionEvent;

public class ActionQueue {
    public static void enqueue(ActionEvent event) {
        ActionSender.send(event);
    }
}
