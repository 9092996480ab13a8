/*
 * Wraps the TeaAgent and EventUtils analytics calls so each one does nothing unless the assets
 * file "h5game.properties" sets today_is_switch to exactly "true". initToutiao stores its context
 * in mContext. The login, register and pay methods read that field, so they need initToutiao to
 * have run first. getConfigInfo reopens and parses the file on every call, and the guards call it
 * up to three times.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import rendavik.cs.com.rendavik.beans.TodayConfigInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ToutiaoSDKUtil {

    /**
     * Channel used when initToutiao receives an empty or null one.
     */
    private static final String defautChannel = "H5_9377";
    /**
     * Set only by initToutiao; getConfigInfo dereferences it for the event methods.
     */
    private static Context mContext;

    public static void initToutiao(Context context, String channel) {
        mContext = context;
        // A missing key yields null, which isEmpty treats as switched off.
        if (TextUtils.isEmpty(getConfigInfo(context).getIs_switch()) || !getConfigInfo(context).getIs_switch().equals("true"))
            return;
        L.e("tag", "初始化头条");
        if (TextUtils.isEmpty(channel)) {
            channel = defautChannel;
        }
        // Integer.valueOf throws NumberFormatException when today_appId is absent (default "") or
        // not numeric, so a config with the switch on needs a numeric id.
        TeaAgent.init(TeaConfigBuilder.create(context)
                .setAppName(getConfigInfo(context).getAppName())
                .setChannel(channel)
                .setAid(Integer.valueOf(getConfigInfo(context).getAppId())).createTeaConfig());

        TeaAgent.setDebug(false);
    }

    public static void collectToutiaoLogin(String method) {
        if (TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()) || !getConfigInfo(mContext).getIs_switch().equals("true"))
            return;
        L.e("tag", "统计头条登录");
        EventUtils.setLogin(method, true);
    }

    public static void collectToutiaoRegister(String method) {
        if (TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()) || !getConfigInfo(mContext).getIs_switch().equals("true"))
            return;
        L.e("tag", "统计头条注册");
        EventUtils.setRegister(method, true);
    }

    public static void toutiaoResume(Context context) {
        if (TextUtils.isEmpty(getConfigInfo(context).getIs_switch()) || !getConfigInfo(context).getIs_switch().equals("true"))
            return;
        L.e("tag", "头条onResume");
        TeaAgent.onResume(context);
    }

    public static void toutiaoPause(Context context) {
        if (TextUtils.isEmpty(getConfigInfo(context).getIs_switch()) || !getConfigInfo(context).getIs_switch().equals("true"))
            return;
        L.e("tag", "头条onPause");
        TeaAgent.onPause(context);
    }

    public static void collectToutiaoPay(boolean is_success) {
        if (TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()) || !getConfigInfo(mContext).getIs_switch().equals("true"))
            return;
        L.e("tag", "头条支付人数统计");
        // Only the success flag and a count of 1 are reported; every other purchase field is null
        // or 0.
        EventUtils.setPurchase(null, null, null, 0, null, null, is_success, 1);
    }

    /**
     * 获取assets下的今日头条表配置
     */
    public static TodayConfigInfo getConfigInfo(Context context) {
        // The caller gets a new object on every call, built from a fresh read of the file.
        TodayConfigInfo sdkConfigInfo = new TodayConfigInfo();
        /*
         * 属性文件流
         */
        InputStream is;
// 实例化属性文件对象
        Properties pro = new Properties();
        try {
            is = context.getAssets().open("h5game.properties");
// 文件的读取
            pro.load(is);
            is.close();
            sdkConfigInfo.setAppId(pro.getProperty("today_appId", ""));
            sdkConfigInfo.setAppName(pro.getProperty("today_appName", ""));
            // Unlike the two keys above there is no default here, so a missing key gives null.
            sdkConfigInfo.setIs_switch(pro.getProperty("today_is_switch"));
        } catch (IOException e) {
            // On IOException none of the setters run, so the returned object keeps its initial
            // field values.
            Log.e("tag", "找不到今日头条sdk.properties配置文件");
        }
        return sdkConfigInfo;
    }

}
