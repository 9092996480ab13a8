/*
 * Stand-in for the QQ SDK's Tencent (a sign-in service, not rebuilt). No QQ is installed here:
 * login keeps the listener and opens nothing; onActivityResultData turns the result of the login
 * last started, the intent that the app hands on (extra EXTRA_LOGIN_JSON, QQ's login JSON), into
 * the listener's onComplete, and a cancelled result into onCancel; logout ends the session.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {

    public static final int REQUEST_LOGIN = 0x5171;
    public static final String EXTRA_LOGIN_JSON = "qq_login_json";

    private static final Map<String, Tencent> INSTANCES = new HashMap<>();
    private static Tencent loggingIn;

    private IUiListener listener;
    private String accessToken;

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = INSTANCES.get(appId);
        if (tencent == null) {
            tencent = new Tencent();
            INSTANCES.put(appId, tencent);
        }
        return tencent;
    }

    /**
     * Fixed at false in this stub, while the QQ SDK checks whether the QQ app is installed on the
     * device.
     */
    public boolean isQQInstalled(Context context) {
        return false;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        this.listener = listener;
        loggingIn = this;
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
        listener = null;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        Tencent tencent = loggingIn;
        if (requestCode != REQUEST_LOGIN || tencent == null) {
            return false;
        }
        loggingIn = null;
        if (listener == null) {
            listener = tencent.listener;
        }
        if (listener == null) {
            return false;
        }
        String json = data == null ? null : data.getStringExtra(EXTRA_LOGIN_JSON);
        if (resultCode != Activity.RESULT_OK || json == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject response = new JSONObject(json);
            tencent.accessToken = response.optString("access_token", null);
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, "bad login result", e.getMessage()));
        }
        return true;
    }
}
