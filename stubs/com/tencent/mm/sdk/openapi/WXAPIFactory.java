/*
 * Stand-in for the WeChat SDK's WXAPIFactory (a sign-in service, not rebuilt). Its IWXAPI keeps the
 * request that the app sends and opens nothing; handleIntent turns the intent that starts
 * WXEntryActivity (extras EXTRA_TYPE, EXTRA_ERR_CODE, EXTRA_CODE, EXTRA_TRANSACTION) into the
 * response that the handler's onResp reads.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

    public static final String EXTRA_TYPE = "wx_resp_type";
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    public static final String EXTRA_CODE = "wx_auth_code";
    public static final String EXTRA_TRANSACTION = "wx_transaction";

    /**
     * Both appId and checkSignature are ignored here, while the WeChat SDK binds the returned API
     * to that app ID.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI();
    }

    public static class LocalWXAPI implements IWXAPI {
        private BaseReq lastReq;

        public BaseReq getLastReq() {
            return lastReq;
        }

        @Override
        public boolean registerApp(String appId) {
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastReq = req;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.token = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
