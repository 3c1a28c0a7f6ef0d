// Stand-in for the store's sign-in and billing SDK, not the real SDK (not rebuilt).
package com.tencent.ysdk.module.share.impl;

public class ShareRet {
    public enum ShareType { QQFriend, QZone, WXFriend, WXTimeline }

    public ShareType shareType;
    public String extInfo;
    public int retCode;
    public String retMsg;
}
