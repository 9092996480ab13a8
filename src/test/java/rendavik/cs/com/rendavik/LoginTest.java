/*
 * Robolectric tests for the QQ and WeChat login flows that page script starts through the
 * "AndroidUtils" bridge. Each test starts the game activity against a cleared stub server and
 * records the first URL the game view loaded. It then feeds login answers back into the app: QQ
 * answers go through MainActivity.onActivityResult with a Tencent login JSON, and WeChat answers
 * come from building WXEntryActivity with SendAuth extras. Assertions check the login URL loaded
 * afterward, the stub server requests, logs, toasts and the static Constants.LOGIN_TYPE. tearDown
 * puts the static login type and the config override back so later tests start from the same
 * state.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalvadex.pockettoycatcherydd.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cs.wexin.sdk.CSWXSDK;
import cs.wexin.sdk.WXLoginCallBack;
import cs.wexin.sdk.WXUserInfo;
import rendavik.cs.com.rendavik.app.JSUtils;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.ThirdPartyLoginUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MainActivity activity;
    private JSUtils utils;
    /**
     * URL the game view loaded right after start-up. Tests compare with it to prove a login did or
     * did not navigate, and it is the value URL-encoded into _9377_forward.
     */
    private String gameUrl;

    @Before
    public void setUp() {
        // Clearing the stub server first means requests(...).get(0) refers only to calls made by
        // this test.
        Backend.SERVER.clear();
        activity = StartTest.startGame();
        utils = (JSUtils) StartTest.bridge(activity, "AndroidUtils");
        gameUrl = loaded();
    }

    @After
    public void tearDown() {
        // A successful QQ login sets this static to 1, so it is reset to keep the switchAccount
        // test independent of test order.
        Constants.LOGIN_TYPE = 0;
        ConfigAssets.properties = null;
    }

    private String loaded() {
        // Returns the last URL the game WebView's shadow recorded; it stays equal to gameUrl when
        // no navigation happened.
        return shadowOf(StartTest.gameView(activity)).getLastLoadedUrl();
    }

    /**
     * Delivers a result for Tencent.REQUEST_LOGIN to the activity. A null token sends a null
     * Intent, used for the cancelled case; otherwise the extra holds a login JSON with the given
     * access token and a fixed openid qqopen1.
     */
    private void qqResult(int resultCode, String accessToken) throws Exception {
        Intent data = null;
        if (accessToken != null) {
            data = new Intent().putExtra(Tencent.EXTRA_LOGIN_JSON, new JSONObject().put("ret", "0").put("openid", "qqopen1")
                    .put("access_token", accessToken).put("pay_token", "pay1").put("expires_in", "7776000")
                    .put("pf", "desktop_m_qq").put("pfkey", "pfkey1").put("login_cost", 10)
                    .put("query_authority_cost", 20).put("authority_cost", 30).put("expires_time", 1800000000000L).toString());
        }
        activity.onActivityResult(Tencent.REQUEST_LOGIN, resultCode, data);
    }

    @Test
    public void qqLoginLoadsTheQqLoginPage() throws Exception {
        utils.QQLogin();
        // Clearing after QQLogin ensures the failure message found below was logged for the
        // cancelled result, not while starting the login.
        ShadowLog.clear();
        qqResult(Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag("tag").stream().anyMatch(l -> "登录失败".equals(l.msg)));
        // A cancelled QQ login must leave the game page where it was.
        assertEquals(gameUrl, loaded());

        utils.QQLogin();
        qqResult(Activity.RESULT_OK, "qqtoken1");
        // Expected URL: the access_token taken from the result JSON, appid 101000001, and the
        // start URL UTF-8 encoded as _9377_forward.
        assertEquals("https://login.h5game.example/api/qq.php?_qq_action=login&access_token=qqtoken1&appid=101000001"
                + "&_9377_forward=" + URLEncoder.encode(gameUrl, "utf-8"), loaded());
        assertEquals(1, Constants.LOGIN_TYPE);
        utils.QQLogin();
        qqResult(Activity.RESULT_OK, "qqtoken3");
        // The trailing ampersand pins the whole token value, so a stale or longer token would not
        // match.
        assertTrue(loaded().contains("access_token=qqtoken3&"));
    }

    private WXEntryActivity wxAnswer(int errCode) {
        // The assertions below expect the stub server to turn code9 into token_code9 and
        // openid_code9.
        return wxAnswer(errCode, "code9");
    }

    private WXEntryActivity wxAnswer(int errCode, String code) {
        // Builds the extras of a SendAuth reply. Creating the activity is what makes it handle the
        // answer, and the returned instance lets tests check isFinishing().
        Intent intent = new Intent(activity, WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_TYPE, SendAuth.TYPE)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)
                .putExtra(WXAPIFactory.EXTRA_CODE, code);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    @Test
    public void weChatLoginLoadsTheWeChatLoginPage() throws Exception {
        utils.WXLogin();
        // LocalWXAPI keeps the last request sent; WXLogin must ask for the snsapi_userinfo scope.
        SendAuth.Req req = (SendAuth.Req) ((WXAPIFactory.LocalWXAPI) CSWXSDK.iwxapi).getLastReq();
        assertEquals("snsapi_userinfo", req.scope);

        wxAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A waitFor whose condition is always true lets pending work run before the test checks
        // that a cancel exchanged no code.
        Backend.waitFor("nothing", () -> true);
        assertTrue(Backend.SERVER.requests("/sns/oauth2/access_token").isEmpty());

        WXEntryActivity entry = wxAnswer(BaseResp.ErrCode.ERR_OK);
        Backend.waitFor("the wechat login page", () -> !gameUrl.equals(loaded()));
        // On success the calls chain: the code is exchanged for a token, the token is used for
        // userinfo, then the openid goes to get_openid.php, each step using the previous answer.
        assertEquals("code9", Backend.SERVER.requests("/sns/oauth2/access_token").get(0).params.get("code"));
        assertEquals("token_code9", Backend.SERVER.requests("/sns/userinfo").get(0).params.get("access_token"));
        assertEquals("openid_code9", Backend.SERVER.requests("/api/get_openid.php").get(0).params.get("openid"));
        // The login URL carries the token, openid, WeChat appid, scope, mini=0 and the encoded
        // start URL.
        assertEquals("https://login.h5game.example/api/wx_login.php?_wx_action=login&access_token=token_code9"
                + "&openid=openid_code9&appid=wx0000000000000001&scope=snsapi_userinfo&mini=0&_9377_forward="
                + URLEncoder.encode(gameUrl, "utf-8"), loaded());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatFailuresCloseTheAnswerAndTellTheCaller() {
        List<String> told = new ArrayList<>();
        // Calls the login utility directly with a recording callback, so each outcome is seen
        // without going through the bridge.
        ThirdPartyLoginUtils.WXLogin(new WXLoginCallBack() {
            @Override
            public void onWxLoginSuccess(WXUserInfo wxUserInfo) {
                told.add("success");
            }

            @Override
            public void onCancel() {
                told.add("cancel");
            }
        });
        assertTrue(wxAnswer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertTrue(wxAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED).isFinishing());
        // An OK answer with an empty code is refused too. The wait counts three reports because
        // both earlier answers also reported.
        WXEntryActivity refused = wxAnswer(BaseResp.ErrCode.ERR_OK, "");
        Backend.waitFor("the refused code", () -> told.size() == 3);
        assertTrue(refused.isFinishing());
        // Port 1 makes the token exchange fail, as the fourth report below shows; finally restores
        // the stub port for later tests.
        System.setProperty("stub.port", "1");
        try {
            WXEntryActivity offline = wxAnswer(BaseResp.ErrCode.ERR_OK);
            Backend.waitFor("the failed exchange", () -> told.size() == 4);
            assertTrue(offline.isFinishing());
        } finally {
            System.setProperty("stub.port", String.valueOf(Backend.SERVER.port()));
        }
        // Every failure path reports onCancel and none reports success.
        assertEquals(Arrays.asList("cancel", "cancel", "cancel", "cancel"), told);

        // With the WeChat API object gone, an OK answer must still close the entry activity.
        CSWXSDK.iwxapi = null;
        assertTrue(wxAnswer(BaseResp.ErrCode.ERR_OK).isFinishing());
    }

    @Test
    public void switchAccountLogsOutOfQqOnlyAfterAQqLogin() throws Exception {
        utils.QQLogin();
        qqResult(Activity.RESULT_OK, "qqtoken2");
        // Reads the session through an instance for the same appid the login used.
        Tencent tencent = Tencent.createInstance("101000001", activity);
        assertTrue(tencent.isSessionValid());
        Constants.LOGIN_TYPE = 0;
        // Only login type 1, left by a QQ login, logs out of QQ; with 0 the session stays valid.
        utils.switchAccount();
        assertTrue(tencent.isSessionValid());
        Constants.LOGIN_TYPE = 1;
        utils.switchAccount();
        assertFalse(tencent.isSessionValid());
    }

    @Test
    public void registerEventFollowsTheToutiaoSwitch() {
        ShadowLog.clear();
        utils.todayCollectRegister();
        assertTrue(ShadowLog.getLogsForTag("TeaAgent").stream().anyMatch(l -> l.msg.equals("register mobile true")));
        // Properties text replaces the config; today_is_switch=false must stop the register event.
        ConfigAssets.properties = "gameId=1001\ntoday_is_switch=false\n";
        ShadowLog.clear();
        utils.todayCollectRegister();
        assertTrue(ShadowLog.getLogsForTag("TeaAgent").isEmpty());
    }

    @Test
    public void withoutLoginKeysNoLoginStarts() throws Exception {
        // This config has a gameId but no QQ or WeChat keys, so no WeChat request is sent, each
        // login call shows the init-failure toast, and the page stays put.
        ConfigAssets.properties = "gameId=1001\n";
        Object wxBefore = ((WXAPIFactory.LocalWXAPI) CSWXSDK.iwxapi).getLastReq();
        utils.WXLogin();
        assertSame(wxBefore, ((WXAPIFactory.LocalWXAPI) CSWXSDK.iwxapi).getLastReq());
        assertEquals("初始化失败,请检查是否配置QQ_AppId,WX_AppId,WX_AppSecert", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        utils.QQLogin();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("初始化失败,请检查是否配置QQ_AppId,WX_AppId,WX_AppSecert", ShadowToast.getTextOfLatestToast());
        assertEquals(gameUrl, loaded());
    }
}
