/*
 * Stand-in for the SwiftPass pay SDK's GetPrepayIdResult: reads the gateway's XML reply into its
 * error fields.
 */
package com.switfpass.pay.service;

import com.switfpass.pay.utils.XmlUtils;

import java.util.Map;

public class GetPrepayIdResult {

    public String errCode;
    public String errMsg;

    public void parseFrom(String content) {
        try {
            Map<String, String> map = XmlUtils.parse(content);
            errCode = map.get("status");
            errMsg = map.get("message");
        } catch (Exception e) {
            errCode = "-1";
            errMsg = e.toString();
        }
    }
}
