// Stand-in for the store's sign-in and billing SDK, not the real SDK (not rebuilt).
package com.tencent.ysdk.module.AntiAddiction.model;

public class AntiAddictRet {
    public int ret;
    public int type;
    public int modal;
    public String title;
    public String content;
    public String url;
    public String ruleFamily;
}
