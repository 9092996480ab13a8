/*
 * Script-callable bridge that opens a payment dialog for a link passed from the page.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import rendavik.cs.com.rendavik.util.L;

/**
 * 网页支付入口：打开支付弹窗
 */
public class CSQQPay {

    private Activity mActivity;

    public CSQQPay(Activity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void pay(final String payUrl) {
        L.e("tag", "支付链接：" + payUrl);
        // JavaScript interface calls arrive on a background thread, so the dialog is posted to the
        // UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CSPayDialog(mActivity, payUrl).show();
            }
        });
    }
}
