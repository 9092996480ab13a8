/*
 * Adapts the Tencent UI listener to HttpRequestCallBack. A non-empty JSON object result goes to
 * onResponse as its string form, while a null result, an empty object, an error and a cancel all
 * go to onCancel.
 */
package cs.wexin.sdk;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQBaseUiListener  implements IUiListener{

    private HttpRequestCallBack mCallBack;

    public QQBaseUiListener(HttpRequestCallBack callBack) {
        this.mCallBack = callBack;
    }


    @Override
    public void onComplete(Object jsonObject) {
        if (null == jsonObject) {
            Log.e("tag","登录失败");
            mCallBack.onCancel();
            return;
        }
        // The cast assumes the SDK delivers a JSONObject; any other type would throw
        // ClassCastException here.
        JSONObject response = (JSONObject) jsonObject;
        if (null != response && response.length() == 0) {
            Log.e("tag", "登录失败");
            mCallBack.onCancel();
            return;
        }
        onSuccess(response.toString());
    }

    @Override
    public void onError(UiError uiError) {
        mCallBack.onCancel();
    }

    @Override
    public void onCancel() {
        mCallBack.onCancel();
    }

    private void onSuccess(String result) {
        mCallBack.onResponse(result);
    }
}
