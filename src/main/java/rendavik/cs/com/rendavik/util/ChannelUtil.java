/*
 * Reads per-build identifiers: game ids from the bundled h5game.properties asset, and a channel
 * name taken from a marker entry inside the installed APK. Each method returns an empty string
 * instead of failing when its source is missing.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {

    /**
     * 读取配置文件
     */
    public static String loadConfig(Context context) {
        // If the asset cannot be opened, the empty Properties makes the default "" the result.
        Properties pro = new Properties();
        try {
            InputStream is = context.getAssets().open("h5game.properties");
            pro.load(is);
            is.close();
        } catch (IOException e) {
            Log.e("tag", "找不到配置文件");
        }
        return pro.getProperty("gameId", "");
    }

    /**
     * 获取渠道号
     */
    public static String getChannelId(Context context) {
        // sourceDir is the path of the installed APK, which is opened as a zip so its entry names
        // can be scanned.
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = null;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);//读取apk文件内容
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Only the first entry with this prefix is used; if there is none, ret stays null
                // and the result is "".
                if (entryName.startsWith("META-INF/mtchannel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String channelName = "";
        if (ret != null) {
            String[] split = ret.split("_");
            if (split != null && split.length >= 2) {
                // Takes everything after the first underscore, so "META-INF/mtchannel_abc_1"
                // yields "abc_1"; a name with no underscore splits into one part and gives "".
                channelName = ret.substring(split[0].length() + 1);
                Log.e("nel","渠道："+channelName);
            }
        }
        return channelName;
    }

    /**
     * 读取配置文件
     */
    public static String loadGameConfig(Context context) {
        Properties pro = new Properties();
        try {
            InputStream is = context.getAssets().open("h5game.properties");
            pro.load(is);
            is.close();
        } catch (IOException e) {
            Log.e("tag", "找不到配置文件");
        }
        // Same asset as loadConfig, but reads the "game" key instead of "gameId".
        return pro.getProperty("game", "");
    }

}
