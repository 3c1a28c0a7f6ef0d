// Working replacement for the channel SDK framework's game info, filled from the config asset.
package com.ijunhai.sdk.common.util;

public class SdkInfo {
    private static final SdkInfo instance = new SdkInfo();
    private String gameId;
    private String paySign;

    public static SdkInfo getInstance() { return instance; }
    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public String getPaySign() { return paySign; }
    public void setPaySign(String paySign) { this.paySign = paySign; }
}
