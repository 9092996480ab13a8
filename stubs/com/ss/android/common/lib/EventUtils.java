/*
 * Stand-in for the Toutiao analytics SDK's EventUtils (an analytics service, not rebuilt): it sends
 * no event and logs each one under the tag "TeaAgent".
 */
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {

    private static final String TAG = "TeaAgent";

    public static void setLogin(String method, boolean isSuccess) {
        Log.i(TAG, "login " + method + " " + isSuccess);
    }

    public static void setRegister(String method, boolean isSuccess) {
        Log.i(TAG, "register " + method + " " + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        // Only isSuccess and currencyAmount reach the log; the SDK reports the other arguments
        // too.
        Log.i(TAG, "purchase " + isSuccess + " " + currencyAmount);
    }
}
