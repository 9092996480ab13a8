/*
 * Gathers device details and an error message into a map of form fields and posts it to the log
 * endpoint through CSMasterAsyTask. It then ends the process with System.exit(0) whatever the
 * outcome. The device values are read once, in the constructor. buildLogParams adds the game id
 * from metadata, the channel id and the URL-encoded message. Only the first getInstance call
 * builds the object; later calls return that same instance and ignore their arguments.
 */
package rendavik.cs.com.rendavik.log;

import android.content.Context;
import android.util.Log;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.util.DevicesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CSMasterLogTrackInfo {
    public static final String KEY_METHOD_UNKNOWN_CRASH = "unknownCrash";
    private String gid;
    /**
     * Fixed value sent as field#[platform] on every report.
     */
    private String platform = "3";
    private Context context;
    private String device_model;
    private String device_resolution;
    private String device_carrier;
    private String device_network;
    private String device_imei;
    private String device_os;
    private String content;
    private String sdkver;
    private static CSMasterLogTrackInfo logTrackInfo;
    /**
     * An empty array used only as the lock object in getInstance.
     */
    private static Object[] objects = new Object[0];

    private CSMasterLogTrackInfo(Context context, String methodname, String errMsg, ArrayList<Object> args) {
        this.context = context;
        this.device_model = DevicesUtil.getPhoneModel();
        this.device_resolution = DevicesUtil.getDisplay(context);
        this.device_carrier = DevicesUtil.getCarrierType(context);
        this.device_network = DevicesUtil.buildNetworkState(context);
        // If the IMEI lookup throws, the placeholder XXXX is stored instead, so the report can
        // still be built.
        try {
            this.device_imei = DevicesUtil.getIMEI(context);
        } catch (Exception e) {
            this.device_imei = "XXXX";
        }
        this.device_os = DevicesUtil.getSysVersion();
        this.content = buildErrMsg(errMsg, args);
    }

    public static CSMasterLogTrackInfo getInstance(Context context, String methodname, String errMsg,
                                                   ArrayList<Object> args) {
        if (logTrackInfo == null) {
            synchronized (objects) {
                logTrackInfo = new CSMasterLogTrackInfo(context, methodname, errMsg, args);
            }
        }
        return logTrackInfo;
    }

    private String buildErrMsg(String errMsg, ArrayList<Object> args) {
        // With null or empty args the message goes out unchanged.
        if (args == null || args.size() == 0) {
            return errMsg;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(errMsg);
        // Each argument follows a tab; errMsg boom with args [1, x] gives boom, tab, 1, tab, x.
        for (Object object : args) {
            sb.append("\t");
            sb.append(object.toString());
        }
        return sb.toString();
    }

    public Map<String, Object> buildLogParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The game id is read from the application metadata key GAME_ID each time the map is
        // built, not cached.
        params.put("field#[gid]", DevicesUtil.getMetaData(context, "GAME_ID"));
        params.put("name", "sdk_log");
        params.put("field#[referer]", Constants.CHANNID);
        params.put("field#[device_imei]", device_imei);
        params.put("field#[device_model]", device_model);
        params.put("field#[device_resolution]", device_resolution);
        params.put("field#[device_os]", device_os);
        params.put("field#[device_carrier]", device_carrier);
        params.put("field#[device_network]", device_network);
        params.put("field#[platform]", platform);
        try {
            // Only content is URL-encoded here. UTF-8 is always available in Java, so in practice
            // the catch does not run and the key is always present.
            params.put("field#[content]", URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("return_json", "1");
        Log.e("tag", "上传日志信息：" + params.toString());
        return params;
    }

    /**
     * Every path ends the process: the onResponse callback, onCancel after failed attempts, or an
     * exception thrown while starting the request.
     */
    public void commit() {
        try {
            CSMasterAsyTask.newInstance().doPost(Constants.URL_COMMIT_LOG, buildLogParams(),
                    new CSMasterHttpCallBack() {
                        @Override
                        public void onResponse(String result) {
                            System.exit(0);
                            Log.e("tag", "提交日志成功:" + result);
                        }

                        @Override
                        public void onCancel() {
                            Log.e("tag", "提交日志失败");
                            System.exit(0);
                        }
                    });
        } catch (Exception e){
            Log.e("tag","请求日志提交接口报错"+e.toString());
            System.exit(0);
        }
    }

}
