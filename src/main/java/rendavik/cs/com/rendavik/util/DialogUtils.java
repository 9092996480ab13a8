/*
 * Shows and dismisses a non-cancelable loading dialog with an animated image and a message.
 * showProgress records its activity in a static field that dismiss checks later, so dismiss always
 * tests the activity of the most recent showProgress call, whichever dialog is passed.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rendavik.cs.com.rendavik.R;

public class DialogUtils {

    /**
     * Shared by all calls and overwritten by each showProgress.
     */
    private static Activity mActivity;

    /**
     * 进度条
     */
    public static Dialog showProgress(Activity activity, String msg, DialogInterface.OnDismissListener listener) {
        mActivity = activity;
        // inflate the layout
        final View v = LayoutInflater.from(activity).inflate(R.layout.cs_loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView loadingImage = (ImageView) v.findViewById(R.id.im_loding);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        // 加载动画
        Animation loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.cs_loading_animation);

        loadingImage.startAnimation(loadingAnimation);
        tipTextView.setText(msg);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(activity, R.style.cs_loading_dialog);// 主题
        // A dim amount of 0 leaves the content behind the loading dialog undimmed.
        loadingDialog.getWindow().setDimAmount(0);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        // The caller's listener runs whenever the dialog is dismissed, including through dismiss
        // below.
        loadingDialog.setOnDismissListener(listener);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * 销毁dialog
     */
    public static void dismiss(Dialog dialog) {
        // Does nothing when no showProgress has run, the recorded activity is finishing, or the
        // dialog is null; otherwise it dismisses only a dialog that is still showing.
        if (mActivity == null || mActivity.isFinishing() || dialog == null) ;
        else if (dialog.isShowing()) {
            dialog.dismiss();
        }

    }
}
