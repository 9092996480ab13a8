/*
 * Stand-in for the SwiftPass pay SDK's RequestMsg: the payment request that CSPay fills.
 */
package com.switfpass.pay.bean;

public class RequestMsg {

    private double money;
    private String tokenId;
    private String outTradeNo;
    private String tradeType;

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
