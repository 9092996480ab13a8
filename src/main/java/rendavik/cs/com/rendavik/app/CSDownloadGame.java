/*
 * Takes a download link from page JavaScript and derives a file name for the package. It deletes
 * any file with that name in the public Downloads folder, then starts UpdateService with the link
 * and the name. A background thread starts the service and reads the name from the apkName field.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import rendavik.cs.com.rendavik.util.L;

import java.io.File;
import java.util.Random;

/**
 * 游戏下载
 */

public class CSDownloadGame {
    private Activity activity;

    public CSDownloadGame(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shared between getGameUrl and the thread it starts; the thread reads it when it runs, so a
     * later call can change it first.
     */
    String apkName;


    @JavascriptInterface
    public void getGameUrl(final String downUrl) {
        L.e("tag", "downUrl:" + downUrl);
        if (!TextUtils.isEmpty(downUrl)) {
            try {
                if (downUrl.contains("php")) {
                    apkName = new Random().nextInt(100) + "game.apk";
                    String[] strArr = downUrl.split("&");
                    for (String s : strArr) {
                        if (s.contains("url")) {
                            apkName = s.split("/")[s.split("/").length - 1];
                        }
                    }

                } else {
                    apkName = downUrl.split("/")[downUrl.split("/").length - 1];
                }
            } catch (Exception e) {
                Log.e("tag", "游戏下载出错");
                Random random = new Random();
                apkName = random.nextInt(100) + "game.apk";
            }
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File file = new File(path, apkName);
            // A file with the same name is deleted first, so the download does not collide with an
            // older copy.
            if (file.exists()) {
                file.delete();
                Log.e("tag", "存在文件");
            } else {
                Log.e("tag", "不存在文件");
            }
            Toast.makeText(activity, "正在下载", Toast.LENGTH_LONG).show();
            //启动下载线程
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Intent it = new Intent(activity, UpdateService.class);
                            it.putExtra("url", downUrl);
                            it.putExtra("apkName", apkName);
                            activity.startService(it);
                        }
                    }
            ).start();

        }

    }
}
