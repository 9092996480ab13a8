/*
 * Stand-in for the WeChat SDK's IWXAPI (a sign-in service, not rebuilt): the calls that CSWXSDK and
 * WXEntryActivity make.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
