/*
 * Stand-in for the SwiftPass pay SDK's MainApplication (a billing service, not rebuilt): the trade
 * type constant that CSPay hands to PayPlugin.
 */
package com.switfpass.pay;

public class MainApplication {

    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
