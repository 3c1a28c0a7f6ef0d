/*
 * A lazily created shared instance whose logging method discards every message.
 */
package com.alvovel.txd.Tools;

public class BYTools {
    private static BYTools byTools = null;
    public BYTools() {

    }
    public static BYTools getInstance(){

        if(byTools == null){
            byTools = new BYTools();
        }
        return byTools;
    }
    public void BYLog(String message){
        return;
    }
}
