/*
 * Static readers for device, network, package and manifest data. Several of them return a fallback
 * instead of throwing: an empty string for a missing device id or meta-data key, 0 when the
 * version code cannot be read, a fixed text for an unknown carrier, and none when there is no
 * connection.
 */
package rendavik.cs.com.rendavik.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class DevicesUtil {

    /**
     * 有READ_PHONE_STATE权限时取设备号，否则取ANDROID_ID；不抛异常
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            // The permission is checked first, so without it no telephony call is made and the
            // ANDROID_ID fallback is used.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A SecurityException or any other failure here is caught and logged, leaving imei
                // null so the fallback below runs.
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            L.e("tag", "获取设备号失败:" + e);
        }
        // An empty result triggers the fallback just as null does, so a blank device id is also
        // replaced.
        if (TextUtils.isEmpty(imei)) {
            try {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                L.e("tag", "获取ANDROID_ID失败:" + e);
            }
        }
        // Null becomes an empty string, so callers never receive null.
        return imei == null ? "" : imei;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 分辨率，如 1080x1920
     */
    public static String getDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first and follows the current orientation, so landscape gives the larger
        // number first.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 运营商
     */
    public static String getCarrierType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager or an empty operator code gives the fixed unknown text.
        String operator = tm == null ? null : tm.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return "未知";
        }
        // Listed codes map to one of three carrier names; any other code is returned unchanged, so
        // the result is either a name or the raw code.
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "中国移动";
            case "46001":
            case "46006":
            case "46009":
                return "中国联通";
            case "46003":
            case "46005":
            case "46011":
                return "中国电信";
            default:
                return operator;
        }
    }

    /**
     * 网络类型：wifi、mobile 或 none
     */
    public static String buildNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getVersionCode(Context context) {
        try {
            // If the app's own package cannot be found, 0 is returned.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getPackgeName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * AndroidManifest中application的meta-data，没有时返回空串
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Values are read with get and turned into text with String.valueOf, so integer or
            // boolean meta-data come back as strings, e.g. an integer 100 gives "100".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.e("tag", "读取meta-data失败:" + key);
        }
        return "";
    }
}
