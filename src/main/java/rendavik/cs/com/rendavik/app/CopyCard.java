/*
 * Script-callable bridge that puts the app name, an account and a password into an off-screen card
 * layout, draws it to a PNG, saves it through ImageDowload.saveToGallery and toasts the outcome.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.impl.ImageDowload;
import rendavik.cs.com.rendavik.util.CommonUtil;
import rendavik.cs.com.rendavik.util.DevicesUtil;

import java.io.ByteArrayOutputStream;

/**
 * 账号密码截图保存到相册
 */
public class CopyCard {

    private Activity mActivity;

    public CopyCard(Activity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void screenShot(final String account, final String password) {
        // The view and Toast work run on the UI thread, since script calls arrive on a background
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.cs_screenshot, null);
                ((TextView) view.findViewById(R.id.tv_title)).setText(DevicesUtil.getAppName(mActivity));
                ((TextView) view.findViewById(R.id.tv_account)).setText(account);
                ((TextView) view.findViewById(R.id.tv_password)).setText(password);
                // The card is laid out at a fixed width of 300dp, e.g. 300 * 2.0 + 0.5 = 600.5,
                // which gives 600 px at density 2.0; the height is unbounded so the card grows to
                // fit its text.
                int width = CommonUtil.dip2px(mActivity, 300);
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                // Math.max keeps the height at least 1, because createBitmap rejects a zero
                // height.
                Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                // The millisecond timestamp in the name makes each save a new file instead of
                // overwriting an earlier card.
                boolean saved = ImageDowload.saveToGallery(mActivity, "account_" + System.currentTimeMillis() + ".png", bos.toByteArray());
                Toast.makeText(mActivity, saved ? "账号密码已保存到相册" : "保存失败，请截图保存", Toast.LENGTH_LONG).show();
            }
        });
    }
}
