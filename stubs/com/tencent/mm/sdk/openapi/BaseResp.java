/*
 * Stand-in for the WeChat SDK's BaseResp: the error code and transaction that WXEntryActivity reads.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

    public static class ErrCode {
        public static final int ERR_OK = 0;
        /**
         * Unlike the WeChat SDK, where these codes are -2 and -4.
         */
        public static final int ERR_USER_CANCEL = 1;
        public static final int ERR_AUTH_DENIED = 2;
    }

    public int errCode;
    public String transaction;

    public abstract int getType();
}
