/*
 * Static pass-throughs to the CSWXSDK singleton, covering its init, two logins, logout and
 * activity-result handling; the arguments are forwarded unchanged.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;

import cs.wexin.sdk.CSWXSDK;
import cs.wexin.sdk.QQLoginCallBack;
import cs.wexin.sdk.WXLoginCallBack;

public class ThirdPartyLoginUtils {

    private static final boolean is_open_login = false;

    /**
     * activity is passed straight to initWXSDK.
     */
    public static void initSDK(final Activity activity) {
        CSWXSDK.getIntance().initWXSDK(activity);
    }

    public static void QQLogin(final Activity activity, QQLoginCallBack callBack) {
        CSWXSDK.getIntance().QQLogin(activity, callBack);
    }

    public static void qqLogout(Activity activity) {
        CSWXSDK.getIntance().QQLogout(activity);
    }

    public static void WXLogin(WXLoginCallBack callBack) {
        CSWXSDK.getIntance().wxLogin(callBack);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        CSWXSDK.getIntance().onActivityResult(requestCode, resultCode, data);
    }

}
