/*
 * Holds the QQ app id, the WeChat app id and the WeChat secret; when ConfigUtils fills it, an
 * absent key becomes an empty string.
 */
package cs.wexin.sdk;

public class ConfigInfo {
    private String QQAppId;
    private String WXAppId;
    private String WXSecret;

    public String getQQAppId() {
        return QQAppId;
    }

    public void setQQAppId(String QQAppId) {
        this.QQAppId = QQAppId;
    }

    public String getWXAppId() {
        return WXAppId;
    }

    public void setWXAppId(String WXAppId) {
        this.WXAppId = WXAppId;
    }

    public String getWXSecret() {
        return WXSecret;
    }

    public void setWXSecret(String WXSecret) {
        this.WXSecret = WXSecret;
    }
}
