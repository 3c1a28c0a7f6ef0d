// Plain stand-in for the ad-action SDK's sender to the ad server, not the real SDK: it logs the event and sends nothing.
package com.qq.gdt.action.report;

import android.util.Log;

import com.qq.gdt.action.ActionEvent;

public class ActionSender {
    private static final String TAG = "GDTActionSender";

    public static void send(ActionEvent event) {
        Log.i(TAG, "send " + event.getName() + " " + event.getParams());
    }
}
