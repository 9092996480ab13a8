/*
 * WebViewClient for the game page that keeps http and https navigation inside the WebView and
 * passes any other scheme to the system as a view intent.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import rendavik.cs.com.rendavik.util.L;

/**
 * 游戏主webview的client：http(s)在webview内打开，其它协议交给对应的应用
 */
public class GameWebviewClient extends WebViewClient {

    private Activity mActivity;

    public GameWebviewClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        L.i("tag", "game:" + url);
        // The prefix test is case-sensitive, so only lowercase http: and https: stay in the
        // WebView.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            view.loadUrl(url);
            return true;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mActivity, "未安装相应的应用", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
