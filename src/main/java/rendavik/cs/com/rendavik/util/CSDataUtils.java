/*
 * Reports device details to the activation endpoint once per installation, using the stored
 * "data_active" flag as the once-only guard. The flag turns true only when the server responds, so
 * a cancelled request leaves it false and the next call retries.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.util.Log;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CSDataUtils {

    public static void active(Context context, String gameId, String device_imei, String referer) {
        Boolean isActive = (Boolean) SharedPreferenceUtil.getPreference(context, "data_active", false);
        if (!isActive) {
            // The first ten digits of the 13-digit millisecond clock are the whole seconds, sent
            // as "time" and also fed into the signature.
            String data_time = (System.currentTimeMillis() + "").substring(0, 10);
            String data_sign_prefix = "YOUR_SIGN_KEY";
            // The MD5 signature covers prefix, gameId, device_imei, referer and time concatenated
            // in that order, so changing any of these values or the order changes the sign.
            String data_sign = MD5.getMD5(data_sign_prefix + gameId + device_imei + referer + data_time);

            String device_model = null;
            String device_carrier = null;
            String device_os = null;
            String device_resolution = null;
            String device_network = null;
            // If encoding fails partway, the fields not yet assigned stay null and are posted as
            // null; device_os is the only field sent without URL encoding.
            try {
                device_model = URLEncoder.encode(DevicesUtil.getPhoneModel(), "UTF-8");
                device_carrier = URLEncoder.encode(DevicesUtil.getCarrierType(context), "UTF-8");
                device_os = DevicesUtil.getSysVersion();
                device_resolution = URLEncoder.encode(DevicesUtil.getDisplay(context), "UTF-8");
                device_network = URLEncoder.encode(DevicesUtil.buildNetworkState(context), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("game", gameId);
            params.put("ad_param", "");
            params.put("device_model", device_model);
            params.put("sign", data_sign);
            params.put("do", "device_data");
            params.put("device_carrier", device_carrier);
            params.put("device_os", device_os);
            params.put("platform", 3);
            params.put("device_imei", device_imei);
            params.put("device_resolution", device_resolution);
            params.put("time", data_time);
            params.put("device_network", device_network);
            params.put("referer", referer);


            CSHttpRequestAsyTask.newInstance().doPost(Constants.URL_ACTIVE, params, new CSMasterHttpCallBack() {
                @Override
                public void onCancel() {
                    Log.e("tag", "激活失败");
                }

                @Override
                public void onResponse(String response) {
                    Log.e("tag", "激活成功" + response);
                    // Only this success path stores the flag, so later calls skip the request
                    // entirely.
                    SharedPreferenceUtil.savePreference(context, "data_active", true);
                }
            });
        }
    }
}
