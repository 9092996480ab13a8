/*
 * Base for dialogs without a title bar. Subclasses supply the layout, views, logic and listeners
 * through four hooks, which onCreate calls in that order. After the content is built, onCreate
 * makes the window transparent, undimmed and centered. It sizes the window either to the full
 * screen metrics or, by orientation, to a scaled box. The String overloads look up layout, view
 * and style ids by name through ResourceUtil.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import rendavik.cs.com.rendavik.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    private float mScale;
    private boolean mMatchParent;

    /**
     * Leaves mScale at 0; the scale is read only when isMatchParent is false.
     */
    public BaseDialog(Context context, boolean isMatchParent) {
        super(context, R.style.NotAnimationDialogStyle);
        this.mMatchParent = isMatchParent;
    }

    /**
     * This constructor and the next leave mMatchParent false, so sizing always uses the scale.
     */
    public BaseDialog(Context context, float scale) {
        super(context, R.style.NotAnimationDialogStyle);
        this.mScale = scale;
    }

    public BaseDialog(Context context, float scale, String style) {
        super(context, ResourceUtil.getStyleId(context, style));
        this.mScale = scale;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Must come before initView, because a window feature cannot be requested after loadLayout
        // has set the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initView();

        /** 设置window背景，默认取系统背景
         * */
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (mMatchParent) {
            lp.width = CommonUtil.getWidthMetrics(this.getContext());
            lp.height = CommonUtil.getHeightMetrics(this.getContext());
        } else {
            // Portrait sizes the width from the screen width and derives the height from it.
            // Landscape sizes the height from the screen height and sets the width to half the
            // width metrics.
            int orientation = CommonUtil.getScreenDirection(this.getContext());
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int width = CommonUtil.getScreenWidth(this.getContext());
                if (width >= 720) {
                    lp.width = CommonUtil.dip2px(this.getContext(), 420 * mScale);
                } else if (width >= 480) {
                    lp.width = CommonUtil.dip2px(this.getContext(), 380 * mScale);
                } else {
                    lp.width = CommonUtil
                            .getWidthMetrics(this.getContext()) * 9 / 10;
                }
                // Height is the width times 16/15 times mScale, so in the dp branches the scale
                // counts twice. A 1260 px width at scale 0.9 gives 1260 * 16/15 * 0.9 = 1209 px.
                lp.height = (int) (lp.width * (16 / 15F) * mScale);
            } else {
                int height = CommonUtil.getScreenHeight(this.getContext());
                if (height >= 720) {
                    lp.height = CommonUtil.dip2px(this.getContext(), 420 * mScale);
                } else if (height >= 480) {
                    lp.height = CommonUtil.dip2px(this.getContext(), 380 * mScale);
                } else {
                    // Below 480 the height is 22/25 of the height metrics times mScale; 400 px at
                    // scale 1 gives 352.
                    lp.height = (int) (CommonUtil.getHeightMetrics(this
                            .getContext())
                            * (22 / 25F)
                            * mScale);
                }
                lp.width = CommonUtil.getWidthMetrics(this.getContext()) * 8 / 16;
            }
        }
        lp.gravity = Gravity.CENTER;
        // The screen behind the dialog is not darkened.
        window.setDimAmount(0.0f);
        window.setAttributes(lp);
        // Touching outside the window does not close the dialog.
        this.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        loadLayout();
        findViewById();
        processLogic();
        setListener();
    }

    /**
     * Looks up the layout id from its name through ResourceUtil, then sets it as the content.
     */
    public void setContentView(String layoutResID) {
        int layoutId = ResourceUtil.getLayoutId(getContext(), layoutResID);
        super.setContentView(layoutId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * 加载布局文件
     */
    protected abstract void loadLayout();

    /**
     * 加载控件
     */
    protected abstract void findViewById();

    /**
     * Looks up the id from its name, then returns whatever the superclass finds for that id.
     */
    public View findViewById(String resID) {
        return super.findViewById(ResourceUtil.getId(getContext(), resID));
    }

    /**
     * 处理逻辑
     */
    protected abstract void processLogic();

    /**
     * 加载ClickListener
     */
    protected abstract void setListener();

}
