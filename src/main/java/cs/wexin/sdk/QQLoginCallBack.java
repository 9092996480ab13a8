/*
 * Callback receiving a login result object, or notice of cancellation.
 */
package cs.wexin.sdk;

public interface QQLoginCallBack {

    void onResponse(QQInfo response);

    void onCancel();
}
