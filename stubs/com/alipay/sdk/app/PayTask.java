/*
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt): pay() opens nothing and
 * answers unpaid (resultStatus 6001, cancelled by the user) unless a test's own call to
 * setResultStatus has set another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "6001";
    private static String resultStatus = UNPAID;
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the status that the next payments answer; null restores unpaid.
     */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? UNPAID : status;
    }

    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    /**
     * Returns at once and shows nothing, unlike the SDK, which opens Alipay's payment screen;
     * showLoading is ignored.
     */
    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        String memo = "9000".equals(resultStatus) ? "" : "用户取消";
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + ("9000".equals(resultStatus) ? orderInfo : "") + "}";
    }
}
