/*
 * Fetches a game login address from a server and loads it into a WebView, replacing the welcome
 * image with the page once an address is known. startLogin posts a form to
 * Constants.URL_GET_GAMEURL while a progress dialog is shown. The callback either builds a fresh
 * login URL from the JSON reply and caches it under "loginUrl", or, when the server answers "[]",
 * falls back to that cached URL. Both successful paths call addBridges so the loaded page can
 * reach the Java objects it registers. The appId from the reply is kept in the singleton and also
 * saved to preferences.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.app.CSContact;
import rendavik.cs.com.rendavik.app.CSDownloadGame;
import rendavik.cs.com.rendavik.app.CSQQPay;
import rendavik.cs.com.rendavik.app.CopyCard;
import rendavik.cs.com.rendavik.app.JSUtils;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {

    private static LoginUtils loginUtils;
    private static Object[] objects = new Object[0];

    /**
     * Returns the shared instance, creating it on the first call that finds the field still null.
     */
    public static LoginUtils getIntance() {
        if (loginUtils == null) {
            synchronized (objects) {
                loginUtils = new LoginUtils();
            }
        }
        return loginUtils;
    }

    /**
     * Set from the "ext3" field of the last reply that parsed; the same value is persisted under
     * the "appId" key.
     */
    private String appId;
    /**
     * Kept in a field because the request finishes asynchronously, and both onResponse and
     * onCancel must close the dialog opened here.
     */
    private Dialog progressDialog;

    /**
     * Returns at once; all view changes happen in the callback. device_imei and referer are
     * appended to the URL as given, while carrier and model are URL-encoded first.
     */
    public void startLogin(final Activity context, final ImageView iv_welcome, final WebView contentWebView, final String device_imei, final String referer) {
        Map<String, Object> map = new HashMap<>();
        map.put("do", "filter_data");
        map.put("name", "%E6%B8%B8%E6%88%8F%E5%90%AF%E5%8A%A8HA2");
        map.put("postfix", "aclick2");
        try {

            // If encoding fails, the "map[title]" entry is simply missing from the posted form.
            map.put("map[title]", URLEncoder.encode(context.getPackageName(),"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The dismiss listener is empty, so closing the dialog runs nothing here and does not stop
        // the request.
        progressDialog = DialogUtils.showProgress(context, "数据加载ing...", new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
        CSHttpRequestAsyTask.newInstance().doPost(Constants.URL_GET_GAMEURL, map, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // Closing the dialog first means every branch below, including the error ones,
                // leaves no progress dialog on screen.
                DialogUtils.dismiss(progressDialog);
                if (response != null) {
                    // A literal "[]" means the server returned no entry, so the URL saved by an
                    // earlier successful run is reused and the game can still open.
                    if (response.equals("[]")) {
                        String saveUrl = (String) SharedPreferenceUtil.getPreference(context, "loginUrl", "");
                        // "" is the default passed to getPreference, so an empty value also means
                        // nothing has been saved yet.
                        if (saveUrl != null && !saveUrl.equals("")) {
                            L.e("tag", "保存url:" + saveUrl);
                            addBridges(context, contentWebView, saveUrl);
                            contentWebView.loadUrl(saveUrl);
                            iv_welcome.setVisibility(View.GONE);
                            contentWebView.setVisibility(View.VISIBLE);

                        }else {
                            // Neither the server nor the cache supplied a URL, so the welcome
                            // image stays and the user is asked to retry.
                            Toast.makeText(context, "请求失败，请检查网络重试!", Toast.LENGTH_LONG).show();
                            iv_welcome.setVisibility(View.VISIBLE);
                            contentWebView.setVisibility(View.GONE);
                        }
                    } else {
                        JSONObject jsonObject = null;
                        try {
                            // The login event is recorded before parsing, so it is sent even when
                            // the JSON below fails.
                            ToutiaoSDKUtil.collectToutiaoLogin("mobile");
                            iv_welcome.setVisibility(View.GONE);
                            contentWebView.setVisibility(View.VISIBLE);
                            // The reply is a JSON array holding one object; dropping the first and
                            // last character turns "[{...}]" into "{...}". With two elements the
                            // result is "{...},{...}", and that parse fails with JSONException.
                            String result = response.substring(1, response.length() - 1);
                            L.e("tag", result);
                            jsonObject = new JSONObject(result);
                            String loginUrl = "";
                            // getString throws JSONException when "ext4" is absent, which sends
                            // control to the catch that restores the welcome image.
                            Log.e("tag", jsonObject.getString("ext4"));
                            appId = jsonObject.getString("ext3");
                            SharedPreferenceUtil.savePreference(context, "appId", appId);
                            try {
                                String device_carrier = URLEncoder.encode(DevicesUtil.getCarrierType(context), "utf-8");
                                String device_model = URLEncoder.encode(DevicesUtil.getPhoneModel(), "utf-8");
                                // The two URLs differ only in the trailing "&platform=3", which is
                                // added when ISH5PAGESDK is false. Parameters are joined with "&",
                                // so "ext4" is expected to carry a query string already.
                                if (Constants.ISH5PAGESDK) {
                                    loginUrl = jsonObject.getString("ext4") + "&device_imei="
                                            + device_imei + "&referer=" + referer + "&lm=" + referer + "&device_carrier="
                                            + device_carrier + "&device_model=" + device_model + "&device_network="
                                            + DevicesUtil.buildNetworkState(context) + "&device_os=android&game=" + ChannelUtil.loadConfig(context);
                                } else {
                                    loginUrl = jsonObject.getString("ext4") + "&device_imei="
                                            + device_imei + "&referer=" + referer + "&lm=" + referer + "&device_carrier="
                                            + device_carrier + "&device_model=" + device_model + "&device_network="
                                            + DevicesUtil.buildNetworkState(context) + "&device_os=android&game=" + ChannelUtil.loadConfig(context)+"&platform=3";
                                }
                            } catch (UnsupportedEncodingException e) {
                                // On this path loginUrl stays "", and that empty string is then
                                // loaded and saved.
                                e.printStackTrace();
                            }
                            contentWebView.loadUrl(loginUrl);

                            Log.e("tag", "登录链接：" + loginUrl);
                            // Saved only after a successful parse, so the "[]" fallback replays
                            // the most recently built URL.
                            SharedPreferenceUtil.savePreference(context, "loginUrl", loginUrl);

                            addBridges(context, contentWebView, loginUrl);
                        } catch (JSONException e) {
                            // A malformed reply is handled the same way as a failed request: a
                            // toast, the welcome image shown again and the WebView hidden.
                            e.printStackTrace();
                            Toast.makeText(context, "请求失败，请检查网络重试!", Toast.LENGTH_LONG).show();
                            iv_welcome.setVisibility(View.VISIBLE);
                            contentWebView.setVisibility(View.GONE);
                        }

                    }
                } else {
                    Toast.makeText(context, "请求失败，请检查网络重试!", Toast.LENGTH_LONG).show();
                    iv_welcome.setVisibility(View.VISIBLE);
                    contentWebView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling only closes the dialog; both views keep their current visibility.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }
        });
    }

    //给游戏页注册js接口
    private void addBridges(Activity context, WebView contentWebView, String loginUrl) {
        // Exposes Java objects to page script under fixed names. Contact and DownloadGame are
        // added only when ISH5PAGESDK is false, and only JSUtils receives the login URL.
        contentWebView.addJavascriptInterface(new CopyCard(context), "PrtScFun");
        contentWebView.addJavascriptInterface(new CSQQPay(context), "QQPay");
        contentWebView.addJavascriptInterface(new JSUtils(context, contentWebView, loginUrl), "AndroidUtils");
        if (!Constants.ISH5PAGESDK) {
            contentWebView.addJavascriptInterface(new CSContact(context), "Contact");
            contentWebView.addJavascriptInterface(new CSDownloadGame(context), "DownloadGame");
        }
    }
}
