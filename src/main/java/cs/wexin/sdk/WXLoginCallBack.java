/*
 * Callback for a finished user login carrying the user info, or a cancel.
 */
package cs.wexin.sdk;

public interface WXLoginCallBack {

    void onWxLoginSuccess(WXUserInfo wxUserInfo);

    void onCancel();
}
