/*
 * Bridges page script to native login. A page call runs a ThirdPartyLoginUtils flow, and on
 * success the constructor's WebView loads a login URL carrying the returned token, the configured
 * app id and the constructor's page URL. Constants.LOGIN_TYPE is static state shared between
 * QQLogin, which writes it, and switchAccount, which reads it. todayCollectRegister reports a
 * registration through ToutiaoSDKUtil.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cs.wexin.sdk.ConfigUtils;
import cs.wexin.sdk.QQInfo;
import cs.wexin.sdk.QQLoginCallBack;
import cs.wexin.sdk.WXLoginCallBack;
import cs.wexin.sdk.WXUserInfo;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.ThirdPartyLoginUtils;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网页js交互方法
 */

public class JSUtils {

    private Activity mActivity;
    /**
     * This page address is sent back URL-encoded as the _9377_forward parameter of both login
     * URLs.
     */
    private String loginUrl;
    private WebView mWebview;

    public JSUtils(Activity activity, WebView webview, String url) {
        this.mActivity = activity;
        this.loginUrl = url;
        this.mWebview = webview;
    }

    @JavascriptInterface
    public void todayCollectRegister() {
        Log.e("tag", "头条注册");
        ToutiaoSDKUtil.collectToutiaoRegister("mobile");
    }

    @JavascriptInterface
    public void QQLogin() {
        // 1 表示QQ登录
        Constants.LOGIN_TYPE = 1;
        ThirdPartyLoginUtils.QQLogin(mActivity, new QQLoginCallBack() {
            @Override
            public void onResponse(QQInfo response) {
                Constants.LOGIN_TYPE = 1;

                try {
                    // Only loginUrl is encoded, so it survives as a single parameter: "a?b=1&c=2"
                    // becomes "a%3Fb%3D1%26c%3D2". The token and app id are appended as they are.
                    String url = "https://login.h5game.example/api/qq.php?_qq_action=login&access_token=" + response.getAccess_token() + "&appid=" +
                            ConfigUtils.loadProConfig(mActivity).getQQAppId() + "&_9377_forward=" +
                            URLEncoder.encode(loginUrl, "utf-8");
                    mWebview.loadUrl(url);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported, so this catch exists only to satisfy the checked
                    // exception.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                Log.e("tag", "登录失败");
            }
        });
    }

    @JavascriptInterface
    public void WXLogin() {
        Log.e("tag", "微信登录");
        // WXLogin does not touch LOGIN_TYPE, so a value left by an earlier QQLogin still applies
        // in switchAccount.
        ThirdPartyLoginUtils.WXLogin(new WXLoginCallBack() {
            @Override
            public void onWxLoginSuccess(WXUserInfo wxUserInfo) {
                try {
                    String url = "https://login.h5game.example/api/wx_login.php?_wx_action=login" +
                            "&access_token=" + wxUserInfo.getAccess_token()
                            + "&openid=" + wxUserInfo.getOpenId()
                            + "&appid=" + ConfigUtils.loadProConfig(mActivity).getWXAppId()
                            + "&scope=snsapi_userinfo&mini=0" + "&_9377_forward=" + URLEncoder.encode(loginUrl, "utf-8");
                    mWebview.loadUrl(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                Log.e("tag", "登录失败");
            }
        });
    }

    @JavascriptInterface
    public void switchAccount() {
        // A QQ logout happens only when LOGIN_TYPE is 1; for any other value the method does
        // nothing.
        if (Constants.LOGIN_TYPE == 1) {
            ThirdPartyLoginUtils.qqLogout(mActivity);
        }

    }
}
