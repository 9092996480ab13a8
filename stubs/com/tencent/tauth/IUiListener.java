/*
 * Stand-in for the QQ SDK's IUiListener, which QQBaseUiListener implements.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
