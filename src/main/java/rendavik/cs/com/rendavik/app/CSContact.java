/*
 * Bridge whose @JavascriptInterface methods the page's JavaScript calls through the WebView; such
 * calls arrive on a WebView background thread, not the UI thread. Each method works through the
 * Activity given at construction: it builds intents to dial, launch a chat app or view a URI,
 * writes to the clipboard, or shows toasts. showBulletln, getGitCode and qqGroup take data from
 * JSON, config or a server response and pass it to BulletInUtil, CSGitCodeDialog or a deep-link
 * intent.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.dialog.CSGitCodeDialog;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;
import rendavik.cs.com.rendavik.util.BulletInUtil;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.CommonUtil;
import rendavik.cs.com.rendavik.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//调用系统功能
public class CSContact {
    /**
     * Context for toasts, the clipboard and starting activities, and the source for config read
     * through ChannelUtil.
     */
    private Activity activity;

    public CSContact(Activity activity) {
        this.activity = activity;
    }

    //拨打电话
    @JavascriptInterface
    public void callPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(activity, "该功能有待完善", Toast.LENGTH_LONG).show();
        } else {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
    //复制公众号并打开微信
    @JavascriptInterface
    public void weChat(String massnum) {
        if (TextUtils.isEmpty(massnum)) {
            Toast.makeText(activity, "该功能有待完善", Toast.LENGTH_SHORT).show();
        } else {
            // The text is copied before the launch, so it stays on the clipboard even when the
            // launch fails.
            ClipboardManager tvCopy = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            tvCopy.setText(massnum);
            Toast.makeText(activity, "公众号已复制", Toast.LENGTH_SHORT).show();
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // The component is named explicitly, so a missing package raises
                // ActivityNotFoundException, which is caught below and shown as a not-installed
                // toast.
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "微信未安装", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //复制文本到剪切板
    @JavascriptInterface
    public void clientCopy(final String str) {
        if (!TextUtils.isEmpty(str)) {
            L.d("tag", "fuzhi:" + str);
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cm.setText(str);
            Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show();
        }
    }
    //调用系统浏览器
    @JavascriptInterface
    public void openBrowser(final String url) {
        if (!TextUtils.isEmpty(url)) {
            // The URI is passed as given and the system picks a handler by its scheme; for
            // example, an https link opens a browser.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri2 = Uri.parse(url);
            intent.setData(uri2);
            activity.startActivity(intent);
        }
    }

    //显示提示
    @JavascriptInterface
    public void toastShow(String str) {
        if (!TextUtils.isEmpty(str)) {
            Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void showBulletln(String str) {
        L.e("tag", "--" + str);

        try {
            // Expects the keys regtime, referer, session and gamepay; a missing key throws
            // JSONException, which is only printed, so no bulletin appears.
            JSONObject json = new JSONObject(str);
            String registTime = json.getString("regtime");
            String referer = json.getString("referer");
            String sessionId = json.getString("session");
            float money;
            // An empty gamepay counts as 0; otherwise it is parsed, so "6.5" becomes 6.5f.
            if (json.getString("gamepay").equals("")) {
                money = 0;
            } else {
                money = Float.valueOf(json.getString("gamepay"));
            }

            BulletInUtil.bulletin(activity, registTime, referer, sessionId, money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //礼包码
    @JavascriptInterface
    public void getGitCode(final String referer, final String sessionId) {
        // Form fields for the gift-code query. The name is percent-encoded as UTF-8 here, and
        // map[url] carries the same config value that MainActivity uses as the game id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("do", "filter_data");
        params.put("postfix", "sdk_gift");
        try {
            params.put("name", URLEncoder.encode("SDK游戏礼包", "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("map[ext2]", referer);
        params.put("map[url]", ChannelUtil.loadConfig(activity));
        //客户端请求礼包数据
        CSHttpRequestAsyTask.newInstance().doPost("https://api.game.example/api/sdk.php?", params, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    // An empty body and an empty JSON array "[]" both mean there are no codes, so
                    // no dialog opens. Otherwise the session id goes to the dialog together with
                    // the response.
                    if (!TextUtils.isEmpty(response) && !response.equals("[]")) {
                        CSGitCodeDialog dialog = new CSGitCodeDialog(activity);
                        dialog.addContent(response, sessionId);
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    //加入游戏qq群
    @JavascriptInterface
    public void qqGroup(String qq) {
        // The group is looked up by the game value from config; a null or empty value stops before
        // any request is made.
        String game = ChannelUtil.loadGameConfig(activity);
        if (game == null || game.equals("")) {
            Toast.makeText(activity, "尚未初始化", Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        //客户端请求QQ群数据
        CSMasterAsyTask.newInstance().doPost("https://api.game.example/api/qq_group.php?game=" + game, params, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    if (TextUtils.isEmpty(response)) {
                        CommonUtil.showMessage(activity, "游戏暂未创建QQ群");
                    } else {
                        // The response body is appended unchanged as the last query value of the
                        // deep-link URI.
                        String key = response;
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Starting the link fails when no app handles the scheme; that exception
                        // is turned into a toast here.
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(activity, "未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                Log.e("tag", "请求中断");
            }
        });


    }

}
