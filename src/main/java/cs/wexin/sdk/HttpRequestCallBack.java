/*
 * Callback receiving a request's response text, or notice that the request was cancelled.
 */
package cs.wexin.sdk;

public interface HttpRequestCallBack {

    void onResponse(String response);

    void onCancel();
}
