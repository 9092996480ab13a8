/*
 * Lets a page's file input in a WebView pick an image through the system chooser.
 * onShowFileChooser or an openFileChooser overload stores the page callback and starts an
 * ACTION_GET_CONTENT chooser with REQUEST_CODE. The host activity must pass the matching result to
 * uploadImgFromSysPhotos, which hands the chosen Uri to that callback and clears it.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewUpload extends WebChromeClient {

    /**
     * Code the host activity matches before forwarding a result to uploadImgFromSysPhotos.
     */
    public static final int REQUEST_CODE = 10001;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private Activity mActivity;

    public WebViewUpload(Activity activity) {
        mActivity = activity;

    }

    /**
     * Not an override; the accept type and capture arguments of the longer overloads are ignored.
     */
    public void openFileChooser(ValueCallback uploadMsg) {
        mUploadMessage = uploadMsg;
        goToPhotos();
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        openFileChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg);
    }

    // Android 5.0 及以上
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the WebView this client will invoke the callback later.
        mFilePathCallback = filePathCallback;
        goToPhotos();
        return true;
    }

    /**
     * 去相册
     */
    public void goToPhotos() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(intent, "选择操作"), REQUEST_CODE);
    }

    public void uploadImgFromSysPhotos(int resultCode, Intent intent) {
        Uri uri = null;
        // A cancelled chooser or a null intent leaves uri null.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            uri = intent.getData();
        }
        // The array callback takes precedence when set; a null value tells the page nothing was
        // chosen.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            mFilePathCallback = null;
            return;
        }
        // Reached only when no array callback is stored, so mUploadMessage must have been set by
        // openFileChooser.
        mUploadMessage.onReceiveValue(uri);
        mUploadMessage = null;
    }

}
