/*
 * Plain holder for the QQ and WeChat app ids and keys plus a rate and a test flag; toString prints
 * every field, the keys included.
 */
package prj.chameleon.ysdk;

public class YSDKChannelConfig {
    public String qqAppId;
    public String qqAppKey;
    public String wxAppId;
    public String wxAppKey;
    public int rate;
    public boolean isTest;

    @Override
    public String toString() {
        return "YSDKChannelConfig{qqAppId=" + qqAppId + ", qqAppKey=" + qqAppKey + ", wxAppId=" + wxAppId
                + ", wxAppKey=" + wxAppKey + ", rate=" + rate + ", isTest=" + isTest + "}";
    }
}
