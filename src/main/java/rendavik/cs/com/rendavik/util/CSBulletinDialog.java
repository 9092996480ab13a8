/*
 * Shows a bulletin popup whose body is an HTML fragment (ext4) rendered in a WebView under a
 * title, with a close icon and one action button. The view fields are bound in findViewById, and
 * processLogic then configures the WebView, loads the fragment and starts the countdown that
 * reveals the close icon, so it relies on those fields already being set. The action button either
 * dismisses the dialog or opens CSExitWebview with the bulletin's url, title and fragment. The
 * back key is swallowed, so only the two buttons react.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.app.CSExitWebview;

/**
 * Function:公告弹窗
 */

public class CSBulletinDialog extends BaseDialog {


    private TextView mTitle;
    private TextView mBulletin;
    private ImageView mClose;
    /**
     * Delay in seconds before the close icon is made visible; a negative value starts no
     * countdown, so the icon keeps the visibility the layout gives it.
     */
    private int colseTime = 0;
    //浏览器视图
    private WebView webView;

    private String url;
    private String title;
    private String ext4;
    private String btName;

    /**
     * Passes the width factor 1.0F to BaseDialog and stores the bulletin data that findViewById
     * and processLogic read later.
     */
    public CSBulletinDialog(Context context, String title, String url, String ext4, String btname, int time) {
        super(context, 1.0F);
        this.ext4 = ext4;
        this.url = url;
        this.title = title;
        this.btName = btname;
        this.colseTime = time;
    }

    /**
     * Leaves url, title, ext4, btName and colseTime at their defaults.
     */
    public CSBulletinDialog(Context context, boolean matchParent) {
        super(context, matchParent);
    }

    private Button btnGo;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cs_bulletin_close:
                dismiss();
                break;
            // With no url the button acts as a plain close; otherwise the dialog stays open while
            // the activity starts, and ext4 travels under the "data" extra.
            case R.id.btn_click://点击查看跳转或关闭
                if (url == null || url.equals("")) {
                    dismiss();
                    return;
                }
                Intent intent = new Intent(getContext(), CSExitWebview.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("data", ext4);
                getContext().startActivity(intent);
                break;
        }
    }

    @Override
    protected void findViewById() {
        mTitle = (TextView) findViewById(R.id.txt_bulletin_title);
        mBulletin = (TextView) findViewById(R.id.txt_bulletin);
        btnGo = (Button) findViewById(R.id.btn_click);
        mClose = (ImageView) findViewById(R.id.cs_bulletin_close);
        webView = (WebView) findViewById(R.id.wb_notice);
        mTitle.setText(title + "公告");
        L.e("ext4", ext4);

        if (btName == null || btName.equals("")) {
            btnGo.setText("我知道了");
        } else {
            btnGo.setText(btName);
        }


    }

    @Override
    protected void processLogic() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 可以运行js
        settings.setLoadWithOverviewMode(true);//自适应
        // 支持缩放
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置 缓存模式
        settings.setAllowFileAccess(true); // 设置可以访问文件

        settings.setUseWideViewPort(true);  // 设置自适应
        settings.setSupportMultipleWindows(true);   // 设置多窗口


        settings.setBlockNetworkImage(false);//开启图片显示
        webView.setVerticalScrollBarEnabled(true);  // 设置滚动条
        webView.setHorizontalScrollBarEnabled(true); // 设置滚动条
        L.e("url", url);

        Log.e("tag", "返回html:" + ext4);

        // Fragments containing "img" load unchanged; any other text is wrapped in a padded grey
        // div at 18px, so plain text gets spacing and a background while image markup keeps its
        // own layout.
        if (ext4.contains("img")) {
            Log.e("tag", "image");
            webView.loadDataWithBaseURL(null, ext4, "text/html", "UTF-8", null);
        } else {
            Log.e("tag", "样式：" + ext4);
            webView.loadDataWithBaseURL(null, "<style>body{margin:0; padding:6px;}</style> <div style=\"background:#f0f0f0; font-size: 18px;\">"
                    + ext4 + "</div>", "text/html", "UTF-8", null);
        }


        // Both the total and the interval are colseTime * 1000 ms, so onTick does no work and only
        // onFinish matters; for example 5 gives 5000 ms before the close icon appears, and 0 shows
        // it at once.
        if (colseTime >= 0) {

            new CountDownTimer(colseTime * 1000, colseTime * 1000) {
                @Override
                public void onTick(long arg0) {
                }

                @Override
                public void onFinish() {
                    mClose.setVisibility(View.VISIBLE);
                }
            }.start();
        }
    }


    @Override
    protected void setListener() {
        mClose.setOnClickListener(this);
        btnGo.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cs_dialog_bulletin);

    }

    /**
     * Consuming the back key's ACTION_DOWN keeps the dialog from being closed with back; other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
