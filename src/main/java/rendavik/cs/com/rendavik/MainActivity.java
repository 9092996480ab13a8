/*
 * Hosts the H5 game in a full-screen WebView and connects it to the login, channel and SDK
 * helpers. onCreate asks for the phone-state permission and reads the device id. It then loads the
 * game id from config and stops early if it is empty; otherwise it configures the WebView,
 * publishes the channel id, reports activation, attaches the clients and starts the login flow.
 * Lifecycle callbacks forward resume and pause to ToutiaoSDKUtil and the WebView. onActivityResult
 * sends image-chooser results to WebViewUpload and treats other results that carry data as payment
 * outcomes.
 */
package rendavik.cs.com.rendavik;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.app.GameWebviewClient;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSExitCallback;
import rendavik.cs.com.rendavik.impl.ImageDowload;
import rendavik.cs.com.rendavik.util.CSDataUtils;
import rendavik.cs.com.rendavik.util.CSExitDialog;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.L;
import rendavik.cs.com.rendavik.util.LoginUtils;
import rendavik.cs.com.rendavik.util.ScrnFitUtil;
import rendavik.cs.com.rendavik.util.ThirdPartyLoginUtils;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtil;
import rendavik.cs.com.rendavik.util.WebViewUpload;
import rendavik.cs.com.rendavik.util.WebViewUtils;

/**
 *
 * H5 主activity
 */
public class MainActivity extends Activity {

    protected Activity mContext;  //活动上下文

    /**
     * A new dialog is stored here on each back press in dialog mode, so onDestroy can dismiss the
     * last one shown.
     */
    private CSExitDialog exitDialog;
    private String gameId;

    private ImageView iv_welcome;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;

    /**
     * Request code sent with the phone-state permission request; onRequestPermissionsResult does
     * not compare against it.
     */
    final int REQUEST_PHONE_STATE =1;


    /**
     * Spacer at the top of the layout; scrnFitConf sets its height to the notch height.
     */
    private TextView tv_fit;
    private String device_imei;
    private String referer;                 //渠道号


    private WebView contentWebView = null;  //webview

    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
     * the first press always shows the hint.
     */
    private long exitTime = 0;


    /**
     * Kept as a field because onActivityResult hands picked images back to this client.
     */
    private WebViewUpload chromeClient;
    private String channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The request is asynchronous, so getIMEI below runs before the user answers;
        // onRequestPermissionsResult reads the id again afterwards.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager
                .PERMISSION_GRANTED){
           ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.READ_PHONE_STATE },
                    REQUEST_PHONE_STATE );
        }
        ThirdPartyLoginUtils.initSDK(this);   //自动初始化各个SDK
        device_imei = DevicesUtil.getIMEI(this); //获取imei
        Log.e("tag", "设备号：" + device_imei);


        mContext = this;
        //去掉标题栏并保持屏幕常亮
        setTranslucentStatus();

        // Must come after setTranslucentStatus, because requestWindowFeature throws once content
        // has been set.
        setContentView(R.layout.activity_main);

        contentWebView = (WebView) this.findViewById(R.id.webview);
        iv_welcome = (ImageView) findViewById(R.id.iv_welcome);
        tv_fit = (TextView) findViewById(R.id.tv_fit);

        gameId = ChannelUtil.loadConfig(this);
        L.e("tag", "gameid:" + gameId);
        // With no game id, the activity stays on the bare layout: no WebView settings, clients,
        // activation or login are set up.
        if (TextUtils.isEmpty(gameId)) {
            Toast.makeText(this, "游戏id不能为空,请在配置中填写", Toast.LENGTH_LONG).show();
            return;
        }
        WebViewUtils.getIntance().webviewSetting(contentWebView);
        referer = ChannelUtil.getChannelId(this);
        // Stored in a static field so other helpers can read the channel id.
        Constants.CHANNID = referer;
        L.e("tag", "渠道id:" + referer);
        ToutiaoSDKUtil.initToutiao(this, referer);      //初始化头条
        CSDataUtils.active(this, gameId, device_imei, referer);   //激活接口上传

        //设置webviewclient重载
        contentWebView.setWebViewClient(new GameWebviewClient(this));
        //设置链接等功能
        this.chromeClient = new WebViewUpload(this);
        contentWebView.setWebChromeClient(chromeClient);

        contentWebView.setOnLongClickListener(new ImageDowload(this, contentWebView));

        //app启动入口（授权登录）
        LoginUtils.getIntance().startLogin(this, iv_welcome, contentWebView, device_imei, referer);

        //适配顶部
        scrnFitConf();

    }

    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("tag", "onResume");
        ToutiaoSDKUtil.toutiaoResume(this);  //头条sdk回调
        contentWebView.onResume();
        if (contentWebView != null) {
            contentWebView.resumeTimers();
        }
    }


    @Override
    public void onStop() {
        Log.e("tag", "stop");
        super.onStop();
    }

    /**
     * 去掉标题栏并保持屏幕常亮
     */
    private void setTranslucentStatus() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses always return true, so the platform never finishes the activity by itself;
        // other keys return whatever default handling returns.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (Constants.ISH5PAGESDK) {
                // Double-press rule, for example: a press at 10000 ms with exitTime 0 gives a gap
                // over 2000, so the hint shows and exitTime becomes 10000. A second press at 11500
                // gives a gap of 1500, so the activity finishes.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出游戏",
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            } else {
                // Only the dialog's onExit callback finishes the activity; closing the dialog any
                // other way leaves the game running.
                exitDialog = new CSExitDialog(this);
                exitDialog.setExiCallback(new CSExitCallback() {
                    @Override
                    public void onExit() {
                        finish();
                    }
                });
                exitDialog.show();
            }

        } else {

            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-reads the device id after any permission answer, whatever the request code or result.
        device_imei = DevicesUtil.getIMEI(this); //获取imei
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView; the dialog is dismissed so its window does not outlive the
        // activity.
        if (contentWebView != null) {
            contentWebView.destroy();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }




    //微信支付回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("tag", "微信支付activity回调");

        // Results for the image chooser go to WebViewUpload. Any other result with data is read as
        // a payment result, where only a resultCode extra equal to success (in any case) counts as
        // paid.
        if (requestCode == WebViewUpload.REQUEST_CODE) { //选择头像回调
            if (chromeClient != null) {
                chromeClient.uploadImgFromSysPhotos(resultCode, data);
            }
        } else if (data != null) {
            String respCode = data.getStringExtra("resultCode");
            if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
                ToutiaoSDKUtil.collectToutiaoPay(true);   //头条支付回调
            } else {
                // A failed or missing code shows the cancel toast only when Constants.LOGIN_TYPE
                // is 0; otherwise nothing is shown.
                if (Constants.LOGIN_TYPE == 0) {
                    Toast.makeText(this, "支付取消", Toast.LENGTH_LONG).show();
                }
            }
        }
        // Runs for every result, including the image-chooser one, so the login SDKs see each
        // callback.
        ThirdPartyLoginUtils.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onPause() {
        Log.e("tag", "onPause");
        super.onPause();
        ToutiaoSDKUtil.toutiaoPause(this);
        contentWebView.onPause();
    }

    //根据手机适配顶部
    private void scrnFitConf() {

        // Without a notch, the spacer keeps the visibility set in the layout. With a notch, a
        // height of 0 or less hides the spacer.
        if (ScrnFitUtil.isExistBang(this)) {
            int height = ScrnFitUtil.gainBangHeight(this);
            if (height > 0) {
                // The cast requires the spacer's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_fit.getLayoutParams();
                params.height = height;
                tv_fit.setLayoutParams(params);
                tv_fit.setVisibility(View.VISIBLE);
                Log.e("tag", "height:" + height);
            } else {
                tv_fit.setVisibility(View.GONE);
            }
        }

    }
}
