/*
 * Stand-in for the SwiftPass pay SDK's PayPlugin (a billing service, not rebuilt): unifiedH5Pay
 * keeps the request and opens no payment page, so nothing is ever paid.
 */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {

    private static RequestMsg lastRequest;

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        Log.i("PayPlugin", "unifiedH5Pay " + msg.getTradeType() + " token=" + msg.getTokenId() + " money=" + msg.getMoney());
        lastRequest = msg;
    }

    public static RequestMsg getLastRequest() {
        return lastRequest;
    }
}
