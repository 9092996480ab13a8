/*
 * Singleton that loads app ids from the assets config, creates the WeChat API handle and a Tencent
 * QQ instance, and starts logins on both. initWXSDK must run first, because wxLogin checks the
 * config through the activity stored there and sends through the static iwxapi. The WeChat login
 * callback is stored here and later read by WXEntryActivity when the response arrives. QQ login
 * wraps the caller's callback in a QQBaseUiListener, and the host activity must forward
 * onActivityResult so the Tencent SDK can deliver its result to that listener.
 */
package cs.wexin.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class CSWXSDK {

    private  static  CSWXSDK mCSWXSDK = null;
    private  Activity mActivity;
    /**
     * Public and static so the callback activity can reach it without the singleton; it stays null
     * until initWXSDK loads a config.
     */
    public static IWXAPI iwxapi;
    private ConfigInfo configInfo;
    private QQBaseUiListener qqBaseUiListener;
    private Tencent tencent;

    private WXLoginCallBack mCallBack;


    /**
     * The instance is created lazily, and the check is repeated inside the class lock so two
     * threads racing past the first check create only one instance.
     */
    public static CSWXSDK getIntance(){
        if(mCSWXSDK==null){
            synchronized (CSWXSDK.class){
                if(mCSWXSDK==null){
                    mCSWXSDK = new CSWXSDK();
                }
            }
        }
        return mCSWXSDK;
    }

    private void setWXCallBack(WXLoginCallBack callBack){
        this.mCallBack =callBack;
    }
    public WXLoginCallBack getWXCallBack(){
        return  this.mCallBack;
    }

    /**
     * 初始化SDK
     */
    public void initWXSDK(Activity activity) {
        this.mActivity = activity;
        // isInit reloads the config and stores it in configInfo, and the handles are created only
        // when that config is non-null.
        if (isInit(activity)) {
            //微信
            iwxapi = WXAPIFactory.createWXAPI(activity, configInfo.getWXAppId(), false);
            iwxapi.registerApp(configInfo.getWXAppId());
            Log.e("tag","app:"+iwxapi);
            //QQ
            tencent=Tencent.createInstance(configInfo.getQQAppId(), activity.getApplicationContext());
        }
    }

    //微信登录
    public void wxLogin(WXLoginCallBack callBack){
        // Does nothing when the config can't be loaded. Each call replaces the stored callback, so
        // only the latest login's callback is notified.
        if (isInit(mActivity)) {
            setWXCallBack(callBack);
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "cswx_xkx";
            iwxapi.sendReq(req);
        }
    }
    //QQ登录
    public void QQLogin(final Activity activity, final QQLoginCallBack callBack){
        if (isInit(activity)) {
            qqBaseUiListener =new QQBaseUiListener(new HttpRequestCallBack() {
                @Override
                public void onResponse(String response) {
                    // getQQLoginInfo returns null when any expected field is missing, so the
                    // caller may receive null here.
                    callBack.onResponse(JSonUtils.getQQLoginInfo(response));
                }
                @Override
                public void onCancel() {
                    callBack.onCancel();
                }
            });
            tencent.login(activity,"all", qqBaseUiListener);
        }
    }

    /**
     * Passes the result to the listener created by the most recent QQLogin call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqBaseUiListener);
    }

    public void QQLogout(Activity activity){
        tencent.logout(activity);
    }

    /**
     * Besides the check, this call also refreshes configInfo, which initWXSDK reads right after
     * it.
     */
    private boolean isInit(Activity activity) {
        configInfo = ConfigUtils.loadProConfig(activity);
        return  configInfo != null;
    }

}
