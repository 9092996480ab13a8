/*
 * Stand-in for the WeChat SDK's SendAuth: the login request and its response with the auth code.
 */
package com.tencent.mm.sdk.openapi;

public class SendAuth {

    /** The response type that WXEntryActivity takes for a login. */
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String token;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
