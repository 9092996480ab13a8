/*
 * Long-press handler for a WebView: when the press hits an image, it fetches the image URL on a
 * worker thread, writes the bytes to the public Pictures folder and asks the media scanner to
 * index them, then toasts the result on the UI thread. The static saveToGallery is also called
 * directly by CopyCard to store a rendered card.
 */
package rendavik.cs.com.rendavik.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;
import rendavik.cs.com.rendavik.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 长按网页图片保存到相册
 */
public class ImageDowload implements View.OnLongClickListener {

    private Activity mActivity;
    private WebView mWebView;

    public ImageDowload(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = mWebView.getHitTestResult();
        // Returning false for non-image hits leaves the long press to the WebView's default
        // handling.
        if (result == null || (result.getType() != WebView.HitTestResult.IMAGE_TYPE
                && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            return false;
        }
        // For image hits, getExtra holds the image's URL.
        final String imgUrl = result.getExtra();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = download(imgUrl);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, saved ? "图片已保存到相册" : "图片保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
        // True consumes the long press, since the save has already been started.
        return true;
    }

    private boolean download(String imgUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
            conn.setConnectTimeout(20000);
            // Non-200 answers count as failure and nothing is saved.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            byte[] data = CSHttpRequestAsyTask.readStream(conn.getInputStream());
            // The name is the URL's last path segment, e.g. pic.jpg for .../a/pic.jpg?x=1; a
            // segment without a dot is replaced by the current milliseconds plus .png.
            String name = Uri.parse(imgUrl).getLastPathSegment();
            if (name == null || !name.contains(".")) {
                name = System.currentTimeMillis() + ".png";
            }
            return saveToGallery(mActivity, name, data);
        } catch (Exception e) {
            L.e("tag", "图片下载失败：" + e);
            return false;
        }
    }

    /**
     * 写入公共图片目录并通知媒体库
     */
    public static boolean saveToGallery(Context context, String name, byte[] data) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The mkdirs result is ignored; if the folder still cannot be written, opening the
            // stream throws and false is returned.
            dir.mkdirs();
            File file = new File(dir, name);
            // A file that already has this name is overwritten.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
            // The scan broadcast makes the new file appear in gallery apps without waiting for a
            // rescan.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            L.e("tag", "保存图片失败：" + e);
            return false;
        }
    }
}
