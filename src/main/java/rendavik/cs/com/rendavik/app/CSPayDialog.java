/*
 * Shows a payment page in a WebView inside a dialog and hands certain app links off to other apps.
 * The constructor stores the host activity and the page URL. loadLayout sets cs_pay_dialog,
 * findViewById finds and configures the WebView, and processLogic loads the URL. Each navigation
 * the page starts then goes through webViewClient, which may dismiss the dialog, and the dismiss
 * listener destroys the WebView and clears the field.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.util.BaseDialog;
import rendavik.cs.com.rendavik.util.CommonUtil;
import rendavik.cs.com.rendavik.util.L;

public class CSPayDialog extends BaseDialog {

    /**
     * Host activity: the source of the window flags, orientation and status bar height, and the
     * context used to start other apps and show toasts.
     */
    private Activity mActivity;
    private String url;

    public CSPayDialog(Activity mActivity, String url) {
        super(mActivity, true);
        this.mActivity = mActivity;
        this.url = url;

    }

    /**
     * Set in findViewById and nulled by the dismiss listener, so any use after dismissal finds
     * null.
     */
    private WebView webView;

    private RelativeLayout rl_paybar;
    private ImageView ivclose;
    private TextView tvpayhint;

    @Override
    protected void findViewById() {
        // Needs the content view from loadLayout to be in place first; otherwise the lookup
        // returns null and webviewSetting fails on it.
        webView = (WebView) findViewById(R.id.wv_pay);
        webviewSetting();
    }

    @Override
    protected void processLogic() {
        // loadUrl itself does not pass through shouldOverrideUrlLoading; only navigations the page
        // starts afterwards do.
        webView.loadUrl(url);
    }

    @Override
    protected void setListener() {
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Child views are removed before destroy, and the field is then cleared, so a
                // later processLogic call would find null.
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        });
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cs_pay_dialog);
    }

    @Override
    public void onClick(View v) {
    }

    private CSPay csPay;

    private void webviewSetting() {
        // JavaScript must be on for page scripts and for the Pay bridge added below to work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        //地理位置
        webView.getSettings().setGeolocationEnabled(true);
        //支持通过JS打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Colour 0 is fully transparent, so the dialog background shows until the page paints.
        webView.setBackgroundColor(0);

        webView.setWebViewClient(webViewClient);
        // Page scripts reach the CSPay object as window.Pay; it receives this dialog, the WebView
        // and the activity.
        webView.addJavascriptInterface(new CSPay(this, webView, mActivity), "Pay");

        // Only landscape changes anything; the mask test reads just the host's FLAG_FULLSCREEN bit
        // and ignores its other flags.
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The dialog has its own window, so the host's fullscreen flag has to be set again
                // for the status bar to stay hidden over the dialog.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams contaparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                contaparams.setMargins(0, 0, 0, CommonUtil.getStatusBarHeight(mActivity));
                // 横屏非全屏时底部留出状态栏高度
                webView.setLayoutParams(contaparams);
            }

        }

    }

    /**
     * shouldOverrideUrlLoading always returns true, so the WebView never follows a link by itself;
     * a URL goes somewhere only if this code reloads it or hands it off.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.i("tag", "pay:" + url);
            // The dialog closes first, and the scheme checks below still run for the same URL.
            if (url.contains("last_server.php")) {
                CSPayDialog.this.dismiss();
            }

            // Example: "alipays:x" matches the first prefix and is sent out as ACTION_VIEW.
            // dismiss comes after startActivity inside the try, so the dialog closes only if the
            // start succeeds.
            if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("qq")
                    || url.startsWith("mqqapi:")) {
                try {
                    mActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    CSPayDialog.this.dismiss();
                } catch (Exception e) {
                    // startActivity throws when no app handles the URL; the dialog then stays
                    // open.
                    Toast.makeText(mActivity, "not found alipay", Toast.LENGTH_SHORT).show();
                }
            } else {

                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String msg = "";
                        if (url.startsWith("weixin://")) {
                            msg = "not found Weixin";
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                }

            }

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts any load that has a certificate error instead of proceeding with
            // it.
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

}
