/*
 * Immutable pair of an action name and its JSON parameters, holding the object it was given.
 */
package com.qq.gdt.action;

import org.json.JSONObject;

public class ActionEvent {
    private final String name;
    private final JSONObject params;

    public ActionEvent(String name, JSONObject params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public JSONObject getParams() {
        return params;
    }
}
