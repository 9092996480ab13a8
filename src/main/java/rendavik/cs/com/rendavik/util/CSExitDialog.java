/*
 * Exit dialog that asks the server for a promotional page and shows it in a WebView above an exit
 * button and a close icon. processLogic posts the page request, and its callback stores the
 * returned text and url in fields that the WebView's touch listener reads later. Any touch on the
 * WebView opens the stored url, or a fixed fallback address, in an external browser. The exit
 * button hands the decision to the CSExitCallback, which must be set through setExiCallback before
 * that button is pressed; the close icon only dismisses.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSExitCallback;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSExitDialog extends BaseDialog {

    private Button btnExit;
    private ImageView ivClose;
    private CSExitCallback callback;
    private WebView webView;
    /**
     * Kept separately from the dialog context so the touch listener can start the browser activity
     * from it.
     */
    private Activity mActivity;
    /**
     * Filled by the server response; until it arrives, or if the response lacks it, touches open
     * the fallback address.
     */
    private String url;
    private String text;

    public void setExiCallback(CSExitCallback exiCallback) {
        this.callback = exiCallback;
    }

    public CSExitDialog(Activity activity) {
        super(activity, 1.0f);
        this.mActivity = activity;
    }

    @Override
    protected void findViewById() {
        btnExit = (Button) findViewById(R.id.btn_exit);
        ivClose = (ImageView) findViewById(R.id.iv_exit_close);
        webView = (WebView) findViewById(R.id.wv_exit);
        // Each ACTION_DOWN launches the browser, and returning false lets the WebView still
        // receive the event.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //弹出浏览器
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        if (!TextUtils.isEmpty(url)) {
                            intent.setData(Uri.parse(url));
                        } else {
                            intent.setData(Uri.parse("https://m.portal.example/"));
                        }
                        mActivity.startActivity(intent);
                        break;
                }
                return false;
            }
        });
    }
    // 加载浏览器组件
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // 证书有误时不继续加载
            super.onReceivedSslError(view, handler, error);
        }


    };
    @Override
    protected void processLogic() {
        // Shared WebView settings are applied first, and the scroll bar and zoom settings below
        // then change them for this page.
        WebViewUtils.getIntance().webviewSetting(webView);
            //隐藏滑动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        //隐藏缩放按钮

        webView.getSettings().setBuiltInZoomControls(true); // 启用内置缩放
        webView.getSettings().setDisplayZoomControls(false); // 隐藏缩放按钮
        webView.setWebViewClient(webViewClient);

        Map<String,Object> map=new HashMap<>();
        map.put("page","game");
        map.put("postfix","sdk_game_quit");
        try {
            // The Chinese page name is URL-encoded before posting, while the other two values are
            // plain ASCII.
            map.put("name", URLEncoder.encode("SDK游戏退出","utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        CSHttpRequestAsyTask.newInstance().doPost(Constants.URL_PAGE_EXIT_GAME, map, new CSMasterHttpCallBack() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onResponse(String content) {

                try {
                    if(TextUtils.isEmpty(content)){
                        return;
                    }
                    // The first and last characters of the body are cut off before parsing, so a
                    // reply like [{"ext4":"x","url":"y"}] becomes {"ext4":"x","url":"y"}. A
                    // missing key throws JSONException, and the catch below then leaves the page
                    // blank.
                    JSONObject jb=new JSONObject(content.substring(1,content.length()-1));
                    text = jb.getString("ext4");
                    url = jb.getString("url");
                    L.e("tag", "tuichu:" + content);
                    // An empty ext4 leaves the WebView unloaded but keeps the url for the touch
                    // listener.
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    // Same branching as the bulletin: image markup loads as is, and text is
                    // wrapped in a padded grey div at 30px.
                    if (text.contains("img")) {
                        Log.e("tag", "加载图片：" + text);
                        webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
                    } else {
                        webView.loadDataWithBaseURL(null, "<style>body{margin:0; padding:6px;}</style> <div style=\"background:#f0f0f0; font-size: 30px;\">"
                                + text + "</div>", "text/html", "UTF-8", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    protected void setListener() {
        btnExit.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cs_exit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_exit_close) {
            this.dismiss();
        } else if (v.getId() == R.id.btn_exit) {
            // The dialog does not dismiss itself here; closing or exiting is left to the callback.
            callback.onExit();
        }
    }
}
