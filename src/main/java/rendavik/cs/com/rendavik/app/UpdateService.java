/*
 * Started service that downloads the file named by the "url" extra into the public Downloads
 * folder on a worker thread, then hands it to the package installer. Each start stops itself by
 * its own startId when its thread ends, so an earlier download finishing does not stop the service
 * while a later start is still running.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.TextUtils;

import rendavik.cs.com.rendavik.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载游戏apk到公共下载目录并请求安装
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("url");
        // With no URL there is nothing to fetch, so this start ends at once.
        if (TextUtils.isEmpty(url)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String name = intent.getStringExtra("apkName");
        // Example: for .../files/game.apk with no apkName extra, the text after the last '/' gives
        // game.apk.
        final String apkName = TextUtils.isEmpty(name) ? url.substring(url.lastIndexOf('/') + 1) : name;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(dir, apkName);
                if (download(url, file)) {
                    install(file);
                }
                stopSelf(startId);
            }
        }).start();
        // NOT_STICKY means a killed process does not restart the service, so an interrupted
        // download is not resumed.
        return START_NOT_STICKY;
    }

    private boolean download(String url, File file) {
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(60000);
            // Any final status other than 200 is a failure; the output file has not been opened
            // yet, so nothing is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                L.e("tag", "下载失败：" + conn.getResponseCode());
                return false;
            }
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            return true;
        } catch (Exception e) {
            L.e("tag", "下载出错：" + e);
            // Removes a partly written file so a failed download leaves no truncated copy behind.
            file.delete();
            return false;
        }
    }

    private void install(File file) {
        // 以file://交给安装器，不经FileProvider
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because a Service has no activity task to start the installer in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
