/*
 * Connects a WebView payment page to Alipay and to WeChat payment through the pay plugin library:
 * the page's JavaScript calls doAliPay or doWXPay with an order JSON, which is posted to the order
 * server, and the reply is passed to mHandler. For Alipay, the handler runs the SDK's PayTask on a
 * worker thread and handles its result as a second message. For WeChat, it copies the reply into
 * fields, and GetPrepayIdTask turns them into XML via getParams, posts it to the gateway and opens
 * the H5 pay plugin with the returned token. The fields filled by the WXPAY message are the state
 * the task reads, so the task must start only after that parse.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.switfpass.pay.service.GetPrepayIdResult;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;

import rendavik.cs.com.rendavik.beans.PayResult;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.hlr.IBaseHlr;
import rendavik.cs.com.rendavik.http.MyHandler;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.L;
import rendavik.cs.com.rendavik.util.SignsUtils;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSPay {
    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries the Alipay SDK result string, and ALIPAY
     * and WXPAY carry the order server's JSON reply for each channel.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int ALIPAY = 2;
    private static final int WXPAY = 3;
    /**
     * Signed order string for the Alipay SDK, taken from the reply's query key.
     */
    private String query;
    private int aliPayAmount;
    private int wxAmount;
    /**
     * These order fields are filled from the WXPAY reply and later read by getParams and
     * GetPrepayIdTask, so they describe only the most recent WeChat order.
     */
    private String order_id;
    private String body;
    private String mch_create_ip;
    private String order_name;
    private String mch_id;
    private String nonce_str;
    private String notify_url;
    private String out_trade_no;
    private String service;
    private String payamount;
    private String version;
    private String wxsign;
    private String amount;
    private String mchId;
    private String discount_amount;
    private CSPayDialog dialog;
    private Activity activity;
    private Activity mainActivity;
    private WebView mWebView;
    /**
     * Static, so it is shared by every CSPay instance; getParams sets it from order_id and
     * onPostExecute reads it as the out trade number.
     */
    static String payOrderNo;
    ProgressDialog mProgressDialog;
    private IBaseHlr mIBaseHrl;
    private String weixinkey;
    private String param;

    /**
     * Keeps the activity only in mainActivity, leaving activity and mWebView unset.
     */
    public CSPay(Activity activity) {
        this.mainActivity = activity;
    }

    public CSPay(Activity activity, WebView webView) {
        this.activity = activity;
        this.mWebView = webView;
    }

    /**
     * Sets the activity that the payment callbacks finish and the WebView whose page is told to
     * close its pay window.
     */
    public CSPay(CSPayDialog dialog, final WebView webView, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
        this.mWebView = webView;
    }


    /**
     * Messages from the HTTP callbacks and from the Alipay worker thread are passed through this
     * handler, so the toasts, WebView calls and finish() run from handleMessage rather than inside
     * those callbacks.
     */
    Handler mHandler = new MyHandler<Activity>(activity) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // PayResult parses the raw string returned by PayTask.pay, and only its status
                    // decides the outcome.
                    PayResult payResult = new PayResult(String.valueOf(msg.obj));
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        ToutiaoSDKUtil.collectToutiaoPay(true);
                        // The page's closePayWindows function is invoked through post, which
                        // queues the call on the WebView's thread.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:closePayWindows()");
                            }
                        });
                        if (activity != null) {
                            activity.finish();
                        }
                    } else {
                        // Any status other than 9000, including a pending one, is reported as a
                        // failure and closes the activity.
                        ToutiaoSDKUtil.collectToutiaoPay(false);
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                    break;
                case ALIPAY:
                    try {
                        L.e("tag", "请求返回值：" + msg.obj);
                        JSONObject json = new JSONObject(String.valueOf(msg.obj));
                        // If the JSON cannot be parsed or has no "query" key, query is null and
                        // no earlier order is paid again.
                        query = json.getString("query");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        query = null;
                    }
                    if (query != null) {
                        // Copied into a final local because the runnable reads it later on another
                        // thread, after query may have been overwritten by a newer reply.
                        final String payInfo = query;
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // PayTask.pay blocks until the Alipay flow ends, which is why it
                                // runs on a new thread; its result string comes back to this
                                // handler as an SDK_PAY_FLAG message.
                                PayTask alipay = new PayTask(activity);
                                String result = alipay.pay(payInfo, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                L.e("tag", "支付宝结果：" + result);
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Toast.makeText(activity, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WXPAY:
                    try {
                        L.e("tag", "微信支付返回数据：" + msg.obj);
                        JSONObject js = new JSONObject(String.valueOf(msg.obj));
                        // getString throws when a key is missing, so any absent field jumps to the
                        // catch, which shows an error toast and finishes the activity; order_id is
                        // read twice, the second time strictly.
                        body = js.getString("body");
                        mch_create_ip = js.getString("mch_create_ip");
                        order_id = js.optString("order_id");
                        order_name = js.getString("order_name");
                        mch_id = js.getString("mch_id");
                        nonce_str = js.getString("nonce_str");
                        notify_url = js.getString("notify_url");
                        out_trade_no = js.getString("out_trade_no");
                        service = js.getString("service");
                        payamount = js.getString("total_fee");
                        version = js.getString("version");
                        wxsign = js.getString("sign");
                        amount = js.getString("amount");
                        mchId = js.getString("mchId");
                        order_id = js.getString("order_id");
                        discount_amount = js.getString("discount_money");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("tag", e.toString());
                        Toast.makeText(activity, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                        activity.finish();
                        break;
                    }
                    if (notify_url == null && order_id == null && order_name == null) {
                        Toast.makeText(activity, "获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                        activity.finish();
                        break;
                    }
                    L.e("tag", "发送微信支付请求");

                    // The task builds its request from the fields just parsed, so it starts only
                    // after every getString above has succeeded; the report on the next line is
                    // made when the task starts, not when payment completes.
                    new GetPrepayIdTask(activity).execute();
                    ToutiaoSDKUtil.collectToutiaoPay(true);

            }
        }
    };

    /**
     * 支付宝支付
     *
     * @param json
     */
    @JavascriptInterface
    public void doAliPay(String json) {
        L.e("tag", "支付宝传进来的参数：" + json);
        // The device IMEI goes into the order as uni.
        String imie = DevicesUtil.getIMEI(activity);
        try {
            Map<String, Object> data = new HashMap<>();
            // Expects total_fee, sid, game, extra_info, userID and gid; bad JSON or any missing
            // key ends in the catch below with only a log line, so the page gets no reply.
            JSONObject js = new JSONObject(json);
            aliPayAmount = js.getInt("total_fee");
            data.put("_server", js.getString("sid"));//服务器号
            data.put("uni", imie);
            data.put("amount", js.getString("total_fee"));
            data.put("game", js.getString("game"));
            // URL-encoded as UTF-8 before it goes into the form, so a value such as "a b&c" is
            // sent as "a+b%26c".
            data.put("extra_info", URLEncoder.encode(js.getString("extra_info"), "utf-8"));
            data.put("paymode", "1");
            data.put("json", "1");
            data.put("new_sign", "1");
            // Constants.ISH5PAGESDK picks which product id the order server gets: one for the H5
            // page build and one for the game page build.
            if (Constants.ISH5PAGESDK) {
                data.put("pid", Constants.H5PAGE_ALIPAYID);
            } else {
                data.put("pid", Constants.GAMEPAGE_ALIPAYID);
            }
            data.put("username", js.getString("userID"));
            data.put("gid", js.getString("gid"));
            L.e("tag", "请求参数：" + data.toString());
            // doPost sends the form asynchronously, and onResponse hands the reply to mHandler
            // instead of parsing it here.
            CSMasterAsyTask.newInstance().doPost(Constants.ALIPAYURL, data, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    // The reply counts as JSON only if it contains a brace; any other reply shows
                    // the request-too-frequent toast, and no payment starts.
                    if (response.contains("{")) {
                        L.e("tag", "支付宝成功返回：" + response);
                        Message message = new Message();
                        message.obj = response;
                        message.what = ALIPAY;
                        mHandler.sendMessage(message);
                    } else {
                        Toast.makeText(activity, "订单请求频繁，请等待十秒后重试", Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            L.e("tag", "请求报错：" + e.toString());
        }

    }

    /**
     * 微信支付
     *
     * @param json
     */
    @JavascriptInterface
    public void doWXPay(String json) {
        Log.e("tag", "微信js传进来参数:" + json);
        String imie = DevicesUtil.getIMEI(activity);
        try {
            // Same order fields as the Alipay request, plus device_info and the URL-encoded
            // package and app names; both requests go to Constants.ALIPAYURL with paymode 1.
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject jb = new JSONObject(json);
            wxAmount = jb.getInt("total_fee");
            map.put("uni", imie);
            map.put("username", jb.getString("userID"));
            if (Constants.ISH5PAGESDK) {
                map.put("pid", Constants.H5PAGE_WXID);
            } else {
                map.put("pid", Constants.GAMEPAGE_WXID);
            }
            map.put("amount", jb.getString("total_fee"));
            map.put("_server", jb.getString("sid"));
            // As in the Alipay request, free text is URL-encoded as UTF-8 before it goes into the
            // form map.
            map.put("extra_info", URLEncoder.encode(jb.getString("extra_info"), "utf-8"));
            map.put("json", "1");
            map.put("paymode", "1");
            map.put("game", jb.getString("game"));
            map.put("gid", jb.getString("gid"));
            map.put("device_info", "AND_SDK");
            // Package and app names are URL-encoded for the form post (an app name "My Game" is
            // sent as "My+Game"), while getParams puts the same names into the XML unencoded.
            map.put("mch_app_id", URLEncoder.encode(DevicesUtil.getPackgeName(activity), "utf-8"));
            map.put("mch_app_name", URLEncoder.encode(DevicesUtil.getAppName(activity), "utf-8"));

            CSMasterAsyTask.newInstance().doPost(Constants.ALIPAYURL, map, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    Log.e("tag", "微信返回：" + response);
                    if (response.contains("{")) {
                        Message message = new Message();
                        message.obj = response;
                        message.what = WXPAY;
                        mHandler.sendMessage(message);
                    } else {
                        // A non-JSON reply that mentions recharge being closed gets its own toast,
                        // and any other gets the rate-limit toast; in both cases the activity is
                        // finished, unlike on the Alipay path.
                        if (response.contains("游戏服充值已经关闭")) {
                            Toast.makeText(activity, "游戏服充值已经关闭", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "订单请求频繁，请等待十秒后重试", Toast.LENGTH_SHORT).show();
                        }
                        if (activity != null) {
                            activity.finish();
                        }

                    }
                }

                @Override
                public void onCancel() {
                }
            });

        } catch (Exception e) {
            Log.e("tag", "请求报错：" + e.toString());
        }


    }

    /**
     * Signs content with SignsUtils and the key held in pkcs8; getSignType returns the fixed RSA
     * type string that goes with such a signature.
     */
    private String sign(String content) {
        Log.e("tag", "支付宝签名");
        return SignsUtils.sign(content, pkcs8);
    }

    private String pkcs8;

    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Builds the gateway's XML request body from the fields filled by the WXPAY message;
     * GetPrepayIdTask.doInBackground calls it, so those fields must be set before the task starts.
     */
    public String getParams() {


        Map<String, String> params = new HashMap<String, String>();
        params.put("body", this.body);
        params.put("service", this.service);
        params.put("version", this.version);
        params.put("mch_id", this.mch_id);
        params.put("notify_url", this.notify_url);
        params.put("nonce_str", this.nonce_str);
        // Publishes order_id to the static payOrderNo, which onPostExecute later uses as the out
        // trade number; AsyncTask runs doInBackground before onPostExecute, so the value is set in
        // time.
        payOrderNo = order_id;
        params.put("out_trade_no", out_trade_no);
        params.put("mch_create_ip", mch_create_ip);
        params.put("total_fee", this.payamount);
        params.put("device_info", "AND_SDK");
        params.put("mch_app_id", DevicesUtil.getPackgeName(activity));
        params.put("mch_app_name", DevicesUtil.getAppName(activity));
        // The sign value is taken unchanged from the order server's reply; nothing here computes
        // it.
        params.put("sign", wxsign);
        String xml = XmlUtils.toXml(params);
        return xml;
    }

    /**
     * Runs the gateway request off the main thread: onPreExecute shows a progress dialog,
     * doInBackground posts the XML and parses the XML reply into a map, and onPostExecute hands
     * the token to the H5 pay plugin when the status is 0.
     */
    public class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {

        private ProgressDialog dialog;
        /**
         * Shadows the outer activity field; the handler passes the outer one in, so both hold the
         * same Activity.
         */
        private Activity activity;
        private String accessToken;
        BluetoothAdapter mBluetoothAdapter;

        public GetPrepayIdTask(String accessToken) {
            this.accessToken = accessToken;
        }

        public GetPrepayIdTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(activity, "提示", "正在获取预支付订单...");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // A null result means the gateway returned nothing or its reply could not be parsed as
            // XML; the progress dialogs are closed and no payment starts.
            if (result == null) {
                Log.e("tag", "获取prepayid失败，原因%s");
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                return;
            }

            // Status "0" is the success case; the token_id from the reply, the WeChat amount
            // parsed with parseDouble (for example "6.00" becomes 6.0) and payOrderNo make up the
            // request passed to unifiedH5Pay.
            if (result.get("status").equalsIgnoreCase("0")) {
                Log.e("tag", "获取prepayid成功" + result.toString());
                RequestMsg msg = new RequestMsg();
                // The money is the order's amount from the WeChat reply.
                msg.setMoney(Double.parseDouble(amount));
                msg.setTokenId(result.get("token_id"));
                msg.setOutTradeNo(payOrderNo);
                msg.setTradeType(MainApplication.PAY_WX_WAP);
                PayPlugin.unifiedH5Pay(activity, msg);
            } else {
                Log.e("tag", "获取prepayid失败，原因%s");
            }

        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            // The gateway address is fixed here rather than taken from Constants.
            String url = "https://paya.swiftpass.cn/pay/gateway";
            String entity = getParams();
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


            Log.e("tag", "doInBackground, url = " + url);
            Log.e("tag", "doInBackground, entity = " + entity);

            GetPrepayIdResult result = new GetPrepayIdResult();

            Log.e("tag", "获取preid失败：" + result.errMsg + ",code==" + result.errCode);

            // Util.httpPost sends the XML body; a null or empty reply makes the task return null,
            // which onPostExecute treats as failure.
            byte[] buf = Util.httpPost(url, entity);
            if (buf == null || buf.length == 0) {
                return null;
            }

            // Decoded with the platform's default charset, which is UTF-8 on Android.
            String content = new String(buf);
            Log.e("tag", "doInBackground, content = " + content);

            result.parseFrom(content);

            Map<String, String> map = null;
            try {
                // XmlUtils.parse turns the reply's elements into a key-value map, which
                // onPostExecute reads for status and token_id; any parse error yields null.
                map = XmlUtils.parse(content);
            } catch (Exception e) {
                map = null;
            }
            return map;
        }
    }

    /**
     * Lets the page's JavaScript close the hosting activity.
     */
    @JavascriptInterface
    public void closePayUI() {
        activity.finish();
    }
}
