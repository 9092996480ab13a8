/*
 * Applies one fixed set of WebSettings to a WebView. It turns on JavaScript, DOM storage,
 * databases, file access, zoom, wide viewport and multiple windows, and from API 17 lets media
 * play without a user gesture. getIntance returns a shared instance with no state of its own.
 */
package rendavik.cs.com.rendavik.util;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import rendavik.cs.com.rendavik.common.Constants;

public class WebViewUtils {

    private static WebViewUtils webViewUtils;
    private static Object[] objects = new Object[0];

    public static WebViewUtils getIntance() {
        if (webViewUtils == null) {
            synchronized (objects) {
                webViewUtils = new WebViewUtils();
            }
        }
        return webViewUtils;
    }
    public void webviewSetting(WebView contentWebView){
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setDomStorageEnabled(true);
        contentWebView.getSettings().setAllowFileAccess(true);
        contentWebView.getSettings().setBuiltInZoomControls(true);
        contentWebView.getSettings().setAppCacheEnabled(true);
        contentWebView.getSettings().setDatabaseEnabled(true);
        // When ISH5PAGESDK is false, pages always come from the network; when true, any cached
        // copy is used, even a stale one, before the network is tried.
        if (!Constants.ISH5PAGESDK) {
            contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            contentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        contentWebView.getSettings().setGeolocationEnabled(true);
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        contentWebView.getSettings().setSupportZoom(true);
        contentWebView.getSettings().setUseWideViewPort(true);
        // With multiple windows enabled, window.open goes to the WebChromeClient's onCreateWindow
        // instead of loading in this view.
        contentWebView.getSettings().setSupportMultipleWindows(true);
        contentWebView.getSettings().setBlockNetworkImage(false);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, so the check avoids calling
        // it on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            contentWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

}
