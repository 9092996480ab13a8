/*
 * Runs a chain of POST requests. bulletin fetches the notice settings and may show a notice
 * dialog. requeGitCode then fetches a gift entry filtered by channel and referer, and getGitCode
 * asks for a card code and shows it in a CSGitCodeDialog. Every outcome that bulletin handles
 * leads on to the gift request; when a notice is shown, that request waits until the notice is
 * dismissed. Parsed values live in static fields, so every caller shares them and each call
 * overwrites what the previous one stored.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.dialog.CSGitCodeDialog;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletInUtil {

    private static String bulletinext;
    private static int open;
    private static String bulletintitle;
    private static String bulletinurl;
    private static String btName;
    private static int version;
    private static String gameId;
    private static String gitCode;
    private static String title;
    private static String gitName;
    private static String gitMsg;
    private static String referer;
    private static String startTime;
    private static String endTime;
    private static int colseSecond;
    private static float money;
    private static int oldversion;
    private static int limitMoney;

    /**
     * 公告
     *
     * @param registerTime 注册时间
     * @param referer      上一个游戏领取礼包的channel
     */
    public static void bulletin(final Activity activity, final String registerTime, final String referer, final String sessionId, final float allmoney) {
        // Values are sent as they are, because the request task does not URL-encode them.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("do", "filter_data");
        params.put("name", "安卓sdk分游戏公告");//公告名
        params.put("map[thumb]", ChannelUtil.loadConfig(activity));//channel配置
        params.put("postfix", "android_sdk_notice");//常量
        // A new task is created for each request, since a task can run only once.
        CSHttpRequestAsyTask.newInstance()
                .doPost(Constants.BULLETIN, params,
                        new CSMasterHttpCallBack() {
                            @Override
                            public void onResponse(String result) {
                                if (result != null) {
                                    // A literal [] means no notice is set up, so the gift request
                                    // starts at once.
                                    if (result.equals("[]")) {
                                        requeGitCode(activity, referer, sessionId);
                                    } else {
                                        try {
                                            JSONArray jsonArray = new JSONArray(result);
                                            // Each element overwrites the same static fields, so
                                            // the last element decides. With two entries whose
                                            // second has ext6 = 0, open ends as 0 and no notice
                                            // shows. With no elements the fields keep the values
                                            // of an earlier call, or 0 and null on first use.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                                bulletintitle = jsonObject.optString("title");
                                                bulletinurl = jsonObject.optString("url");
                                                bulletinext = jsonObject.optString("ext4");
                                                startTime = jsonObject.optString("ext1");
                                                endTime = jsonObject.optString("ext2");
                                                // Integer.valueOf throws NumberFormatException on an
                                                // empty or non-numeric ext5, ext6 or ext7; the catch
                                                // below treats it like a parse error.
                                                colseSecond = Integer.valueOf(jsonObject.optString("ext7"));
                                                open = Integer.valueOf(jsonObject.optString("ext6"));
                                                version = Integer.valueOf(jsonObject.optString("ext5"));
                                                // An empty ext3 means there is no spending
                                                // threshold.
                                                if (jsonObject.optString("ext3").equals("")) {
                                                    money = 0;
                                                } else {
                                                    money = Float.valueOf(jsonObject.optString("ext3"));
                                                }
                                                btName = jsonObject.optString("ext8");
                                                L.e("tag", startTime + "===" + endTime + "time=" + colseSecond);
                                                // The installed version code, compared with ext5
                                                // below.
                                                oldversion = DevicesUtil.getVersionCode(activity);
                                            }
                                            // All three must hold: ext6 is 1, ext5 equals the
                                            // installed version code, and the threshold does not
                                            // exceed allmoney. Example: ext3 of 50 with allmoney
                                            // 30 fails and skips the notice, while an empty ext3
                                            // gives 0, which passes for any non-negative total.
                                            if (open == 1 && version == oldversion && money <= allmoney) {
                                                // A notice that is open but has an empty ext4 shows
                                                // nothing and moves straight on to the gift request.
                                                if (bulletinext.equals("")) {
                                                    requeGitCode(activity, referer, sessionId);
                                                } else {
                                                    final CSBulletinDialog bulletin = new CSBulletinDialog(activity, bulletintitle, bulletinurl, bulletinext, btName, colseSecond);
                                                    // Attached before show, so closing the notice starts
                                                    // the gift request.
                                                    bulletin.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            requeGitCode(activity, referer, sessionId);
                                                        }
                                                    });
                                                    // Outside the dates the notice is skipped and the
                                                    // gift request follows at once.
                                                    if (DateCompareUtil.isShowBulletin(startTime, endTime, registerTime)) {
                                                        bulletin.show();
                                                    } else {
                                                        requeGitCode(activity, referer, sessionId);
                                                    }
                                                }

                                            } else {
                                                requeGitCode(activity, referer, sessionId);
                                            }


                                        } catch (JSONException | NumberFormatException e) {
                                            // A parse or number error skips the notice but still
                                            // continues to the gift request.
                                            L.e("公告解析报错:" + e.toString());
                                            requeGitCode(activity, referer, sessionId);
                                        }

                                    }
                                } else {
                                    L.e("tag", "获取公告失败");
                                    requeGitCode(activity, referer, sessionId);
                                }
                            }

                            @Override
                            public void onCancel() {
                                // A failed or cancelled notice request still moves on to the gift
                                // request.
                                requeGitCode(activity, referer, sessionId);
                            }
                        });
    }

    /**
     * 请求礼包码
     */
    public static void requeGitCode(final Activity activity, final String referer, final String sessionId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("do", "filter_data");
        params.put("postfix", "sdk_gift");
        // This value is sent already percent-encoded and is passed through unchanged.
        params.put("name", "SDK%E6%B8%B8%E6%88%8F%E7%A4%BC%E5%8C%85");
        // referer narrows the gift list to the given channel.
        params.put("map[ext2]", referer);
        params.put("map[url]", ChannelUtil.loadConfig(activity));
        CSHttpRequestAsyTask.newInstance()
                .doPost("https://sdk.example/api/sdk.php?", params,
                        new CSMasterHttpCallBack() {
                            @Override
                            public void onResponse(String result) {

                                try {
                                    // A null, empty or [] reply ends the chain without any dialog.
                                    if (!TextUtils.isEmpty(result) && !result.equals("[]")) {
                                        getGitCode(activity, result, sessionId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {
                                // A failed gift request is only logged; nothing is shown.
                                Log.e("tag", "请求中断");
                            }
                        });
    }

    /**
     * 获取礼包码
     *
     * @param reqresponse  刚请求的相关信息
     */
    private static void getGitCode(final Activity activity, String reqresponse, final String sessionId) {
        try {
            // Only the first element is used. On a JSONException no card request is sent.
            JSONArray array = new JSONArray(reqresponse);
            // getString throws for any of the six keys that is missing, so each of them must be
            // present.
            JSONObject object = array.getJSONObject(0);
            //gameid
            gameId = object.getString("url");
            //礼包id
            gitCode = object.getString("ext1");
            //游戏名称
            title = object.getString("title");
            //游戏图标
            gitName = object.getString("thumb");
            //礼包描述
            gitMsg = object.getString("ext4");
            // Overwrites the static referer with the value from the gift entry.
            referer = object.getString("ext2");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The card request uses the gift id as cardType, the entry's url as gid, and the caller's
        // session id.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cardType", gitCode);
        params.put("gid", gameId);
        params.put("session_id", sessionId);
        CSHttpRequestAsyTask.newInstance()
                .doPost("https://sdk.example/getcard_content_data.php?", params,
                        new CSMasterHttpCallBack() {
                            @Override
                            public void onResponse(String result) {
                                try {
                                    if (!TextUtils.isEmpty(result)) {
                                        JSONObject object = new JSONObject(result);
                                        // getString throws when card is absent, and the catch
                                        // below then drops the reply.
                                        String code = object.getString("card");
                                        if (code != null && !code.equals("")) {
                                            // A stored true under this card code stops the dialog
                                            // from showing; the value defaults to false and is not
                                            // written here.
                                            boolean flag = (Boolean) SharedPreferenceUtil.getPreference(activity, code, false);

                                            if (!flag) {
                                                CSGitCodeDialog dialog = new CSGitCodeDialog(activity);
                                                // The dialog gets the whole gift-list reply, not
                                                // just its first element, together with the card
                                                // code.
                                                dialog.addContent(reqresponse, code);
                                                dialog.show();
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {
                                // A failed card request is only logged.
                                Log.e("tag", "请求中断");
                            }
                        });
    }
}
