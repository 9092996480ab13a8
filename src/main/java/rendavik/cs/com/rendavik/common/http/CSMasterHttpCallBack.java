/*
 * Callback for a request, receiving the raw response text or a cancel.
 */
package rendavik.cs.com.rendavik.common.http;

/**
 * 网络请求回调
 */
public interface CSMasterHttpCallBack {

    void onResponse(String response);

    void onCancel();
}
