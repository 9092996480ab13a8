/*
 * Handles the WeChat SDK's callback after a login or share request. For a successful login it
 * exchanges the returned code for an open id and access token, then posts the open id to a login
 * server to obtain an account, and reports the result through the callback held by the CSWXSDK
 * singleton. Control enters through onCreate, which hands the intent to the shared static iwxapi;
 * the SDK then calls onResp. Each network step is a new WXHttpRequestAsyTask whose callback starts
 * the next step. The profile request and the account request are started separately, and both
 * write into the same WXUserInfo object.
 */
package com.jalvadex.pockettoycatcherydd.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;

import cs.wexin.sdk.CSWXSDK;
import cs.wexin.sdk.ConfigUtils;
import cs.wexin.sdk.HttpRequestCallBack;
import cs.wexin.sdk.WXHttpRequestAsyTask;
import cs.wexin.sdk.WXLoginCallBack;
import cs.wexin.sdk.WXUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private WXLoginCallBack callBack;

    //登陆
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    //分享
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    /**
     * The static iwxapi is null when initWXSDK never ran in this process, so the activity closes
     * at once instead of dispatching.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("tag","回调页面");
        // 进程被回收后重启时没有发起登录的页面可回调
        if (CSWXSDK.iwxapi == null) {
            finish();
            return;
        }
        // The SDK parses the launching intent and calls onReq or onResp on this activity.
        CSWXSDK.iwxapi.handleIntent(getIntent(), this);
    }

    //登录失败：通知回调并关闭页面
    private void loginFailed() {
        CSWXSDK.getIntance().getWXCallBack().onCancel();
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Dispatches first on the error code, then on the response type, which is compared against the
     * login (1) and share (2) constants.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("tag","微信响应："+baseResp.transaction);
        Log.e("tag", "错误码 : " + baseResp.errCode);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:

                        Log.e("tag","微信成功登录返回");
                        // The token field of the auth response carries the one-time code that is
                        // sent as the "code" parameter below.
                        String code = ((SendAuth.Resp) baseResp).token;
                        Log.e("tag","code=="+code);
                        final WXUserInfo userInfo =new WXUserInfo();
                        Map<String,Object> map = new HashMap<String,Object>();
                        // Each loadProConfig call reads the assets file again, and it returns null
                        // when all three configured keys are empty.
                        map.put("appid",ConfigUtils.loadProConfig(this).getWXAppId());
                        map.put("secret", ConfigUtils.loadProConfig(this).getWXSecret());
                        map.put("code", code);
                        map.put("grant_type", "authorization_code");
                        Log.e("tag","请求参数："+map.keySet());
                        // This is the first step of the chain: a network failure after all retries
                        // reaches onCancel, and a reply that lacks openid or access_token throws
                        // JSONException. Both paths end in loginFailed.
                        WXHttpRequestAsyTask.newInstance().doPost("https://api.weixin.qq.com/sns/oauth2/access_token?", map, new HttpRequestCallBack() {

                            @Override
                            public void onResponse(String resultString) {
                                Log.e("tag","微信登录成功："+resultString);
                                try {
                                    JSONObject json = new JSONObject(resultString);
                                    // getString throws when the key is absent, for example in an
                                    // error reply, and the catch below turns that into
                                    // loginFailed.
                                    final String openId = json.getString("openid");
                                    String access_token = json.getString("access_token");
                                    userInfo.setAccess_token(access_token);
                                    userInfo.setOpenId(openId);
                                    // The profile is fetched only when both values are non-empty.
                                    // Its reply only fills nickname and headimgurl, its parse
                                    // errors are only logged, and its onCancel does nothing, so a
                                    // profile failure never changes the login outcome.
                                    if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(access_token)){
                                        Map<String,Object> wxUserInfo = new HashMap<String, Object>();
                                        wxUserInfo.put("access_token",access_token);
                                        wxUserInfo.put("openid",openId);
                                        WXHttpRequestAsyTask.newInstance().doPost("https://api.weixin.qq.com/sns/userinfo?", wxUserInfo, new HttpRequestCallBack() {
                                            @Override
                                            public void onResponse(String resultString) {
                                                try {
                                                    Log.e("tag","获取微信个人信息："+resultString);
                                                    JSONObject wxjson = new JSONObject(resultString);
                                                    userInfo.setNickname(wxjson.getString("nickname"));
                                                    userInfo.setHeadimgurl(wxjson.getString("headimgurl"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                                    }
                                    // The account request uses the open id as both the openid and
                                    // the password fields. Success requires LOGIN_ACCOUNT in the
                                    // reply; a missing key or a failed request reports onCancel
                                    // through loginFailed.
                                    if (!TextUtils.isEmpty(openId)) {
                                        Map<String, Object> userMap = new HashMap<String, Object>();
                                        userMap.put("type", "wx");
                                        userMap.put("openid", openId);
                                        userMap.put("password", openId);
                                        WXHttpRequestAsyTask.newInstance().doPost("https://login.example/api/get_openid" +
                                                ".php?", userMap, new HttpRequestCallBack() {
                                            @Override
                                            public void onResponse(String resultString) {
                                                Log.e("tag","账号："+resultString);
                                                try {
                                                    JSONObject json = new JSONObject(resultString);
                                                    userInfo.setAccount(json.getString("LOGIN_ACCOUNT"));
                                                    userInfo.setPassword(openId);
                                                    // Success is reported and the activity closes only
                                                    // after the account reply is parsed.
                                                    CSWXSDK.getIntance().getWXCallBack().onWxLoginSuccess(userInfo);
                                                    finish();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    loginFailed();
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                loginFailed();
                                            }
                                        });
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    loginFailed();
                                }

                            }

                            @Override
                            public void onCancel() {
                                loginFailed();
                            }
                        });
                        break;
                    // A successful share only closes the activity; no callback is notified.
                    case RETURN_MSG_TYPE_SHARE:
                        //微信分享回调
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            // A cancelled share just closes the activity, while a cancelled login also notifies
            // the login callback's onCancel.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (RETURN_MSG_TYPE_SHARE == baseResp.getType()) {
                    Log.e("tag", "分享失败");
                    finish();
                } else {
                    Log.e("tag", "登录失败");
                    loginFailed();
                }
                break;
            // Handled the same way as a user cancel.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (RETURN_MSG_TYPE_SHARE == baseResp.getType()) {
                    Log.e("tag", "分享失败");
                    finish();
                } else {
                    Log.e("tag", "登录失败");
                    loginFailed();
                }
                break;
            // Other error codes neither finish the activity nor notify any callback.
            default:
                break;
        }
    }
}
