/*
 * Reads the assets properties file on every call and copies three keys into a new ConfigInfo. It
 * returns null and shows a toast only when all three values are empty.
 */
package cs.wexin.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigUtils {

    public static ConfigInfo loadProConfig(Context context){
        Properties pro = new Properties();
        try {
            // A missing file is only logged; the properties stay empty, every default becomes "",
            // and so the method returns null.
            InputStream is = context.getAssets().open("h5game.properties");
            pro.load(is);
            is.close();
        } catch (IOException e) {
            Log.e("tag", "找不到配置文件");
        }
        ConfigInfo configInfo = new ConfigInfo();
        configInfo.setQQAppId(pro.getProperty("QQ_AppId", ""));
        configInfo.setWXAppId(pro.getProperty("WX_AppId", ""));
        // The value is read from the key spelled "WX_AppSecert", so the file must use that
        // spelling.
        configInfo.setWXSecret(pro.getProperty("WX_AppSecert", ""));
        // A config passes when any one key is set. For example, a file with only QQ_AppId yields a
        // non-null config with empty WeChat values.
        if(TextUtils.isEmpty(configInfo.getQQAppId()) && TextUtils.isEmpty(configInfo.getWXAppId()) && TextUtils.isEmpty(configInfo.getWXSecret())){
            Toast.makeText(context,"初始化失败,请检查是否配置QQ_AppId,WX_AppId,WX_AppSecert",Toast.LENGTH_LONG).show();
            configInfo = null;
        }else{
            Log.e("tag","配置信息:"+configInfo.toString());
        }
        return  configInfo;
    }
}
