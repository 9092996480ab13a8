/*
 * Robolectric tests for payments made through the pay page. setUp calls the QQPay bridge with a
 * pay URL, waits for the CSPayDialog, and takes its WebView and the Pay bridge registered on it.
 * Tests call doAliPay and doWXPay with order JSON, then check the order sent to /h5/pay.php, the
 * PayTask or gateway and PayPlugin calls, toasts, the TeaAgent purchase event and whether the
 * activity finishes. PayTask's result status is static, so tearDown clears it after each test.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;
import rendavik.cs.com.rendavik.app.CSPay;
import rendavik.cs.com.rendavik.app.CSPayDialog;
import rendavik.cs.com.rendavik.app.CSQQPay;
import rendavik.cs.com.rendavik.common.Constants;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private MainActivity activity;
    private Dialog dialog;
    private WebView payView;
    private CSPay pay;

    @Before
    public void setUp() {
        Backend.SERVER.clear();
        ShadowLog.clear();
        activity = StartTest.startGame();
        ((CSQQPay) StartTest.bridge(activity, "QQPay")).pay("https://pay.example/h5/pay.html?gid=1001");
        Backend.waitFor("the pay dialog", () -> ShadowDialog.getLatestDialog() instanceof CSPayDialog);
        dialog = ShadowDialog.getLatestDialog();
        payView = dialog.findViewById(R.id.wv_pay);
        // Bridge object the pay page calls; tests use it directly to place orders.
        pay = (CSPay) shadowOf(payView).getJavascriptInterface("Pay");
    }

    @After
    public void tearDown() {
        PayTask.setResultStatus(null);
    }

    private static String order(String user, String server, String extra) throws Exception {
        // Order as the pay page passes it: total_fee 6 appears as 600 in the gateway body and as
        // 6.0 in PayPlugin.
        return new JSONObject().put("total_fee", 6).put("sid", server).put("game", "fkxy").put("extra_info", extra)
                .put("userID", user).put("gid", "1001").toString();
    }

    private boolean purchaseLogged(boolean success) {
        // Matches the TeaAgent purchase event by its message prefix, purchase followed by the
        // success flag.
        return ShadowLog.getLogsForTag("TeaAgent").stream().anyMatch(l -> l.msg.startsWith("purchase " + success));
    }

    @Test
    public void qqPayOpensThePayPageWithThePayBridge() {
        assertTrue(dialog.isShowing());
        assertEquals("https://pay.example/h5/pay.html?gid=1001", shadowOf(payView).getLastLoadedUrl());
        assertNotNull(pay);
        // closePayUI finishes the whole activity, not only the dialog.
        pay.closePayUI();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidAlipayFailsAndFinishes() throws Exception {
        // With no result status set, PayTask reports the payment as not made. Alipay orders use
        // pid 67 and the amount from total_fee, and extra_info arrives intact despite & and =, so
        // it must be form-encoded.
        pay.doAliPay(order("ali1", "1", "gem & more=1"));
        Backend.waitFor("the pay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Request sent = Backend.SERVER.requests("/h5/pay.php").get(0);
        assertEquals("67", sent.params.get("pid"));
        assertEquals("6", sent.params.get("amount"));
        assertEquals("gem & more=1", sent.params.get("extra_info"));
        assertTrue(PayTask.getLastOrderInfo().contains("total_amount=6"));
        assertTrue(activity.isFinishing());
        assertFalse(purchaseLogged(true));
    }

    @Test
    public void paidAlipaySucceedsClosesThePageAndFinishes() throws Exception {
        // 9000 is Alipay's success status: the success toast, a closePayWindows call into the pay
        // page, the purchase event and finishing all follow.
        PayTask.setResultStatus("9000");
        pay.doAliPay(order("ali2", "1", "gem"));
        Backend.waitFor("the pay answer", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        Backend.waitFor("closePayWindows", () -> "javascript:closePayWindows()".equals(shadowOf(payView).getLastLoadedUrl()));
        assertTrue(purchaseLogged(true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedOrdersShowTheServersReason() throws Exception {
        pay.doAliPay(order("ali3", "1", "gem"));
        Backend.waitFor("the first order", () -> PayTask.getLastOrderInfo() != null && PayTask.getLastOrderInfo().contains("ali3"));
        // A repeat order for the same user is refused and the server's message shown; the WeChat
        // order for server 99 is refused the same way, and a refusal finishes the activity.
        pay.doAliPay(order("ali3", "1", "gem"));
        Backend.waitFor("the refusal", () -> "订单请求频繁，请等待十秒后重试".equals(ShadowToast.getTextOfLatestToast()));

        pay.doWXPay(order("wx3", "99", "gem"));
        Backend.waitFor("the refusal", () -> "游戏服充值已经关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAnswerWithoutQueryPaysNoEarlierOrder() throws Exception {
        pay.doAliPay(order("ali5", "1", "gem"));
        Backend.waitFor("the first order", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // With the Alipay pid set to the WeChat one, the second order must end in the order-info
        // error, not in a payment of the first order; finally restores pid 67.
        Constants.H5PAGE_ALIPAYID = Constants.H5PAGE_WXID;
        try {
            pay.doAliPay(order("ali6", "1", "gem"));
            Backend.waitFor("the refusal", () -> "获取订单信息失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Constants.H5PAGE_ALIPAYID = "67";
        }
    }

    @Test
    public void anOrderWithoutTotalFeeSendsNothing() throws Exception {
        JSONObject noFee = new JSONObject(order("ali4", "1", "gem"));
        noFee.remove("total_fee");
        pay.doAliPay(noFee.toString());
        pay.doWXPay(noFee.toString());
        // An always-true wait lets pending work run before the request list is checked.
        Backend.waitFor("nothing", () -> true);
        assertTrue(Backend.SERVER.requests("/pay.php").isEmpty());
    }

    @Test
    public void weChatPayHandsTheGatewayTokenAndOrderMoneyToThePlugin() throws Exception {
        // PayPlugin keeps its last request statically, so the test compares with the one present
        // before the call.
        RequestMsg before = PayPlugin.getLastRequest();
        pay.doWXPay(order("wx1", "1", "60钻石"));
        Backend.waitFor("the plugin call", () -> PayPlugin.getLastRequest() != before);
        StubServer.Request sent = Backend.SERVER.requests("/h5/pay.php").get(0);
        // WeChat orders use pid 85. The gateway body is XML with CDATA fields, and its
        // out_trade_no must match the one given to PayPlugin along with money 6.0, a token and the
        // WAP trade type.
        assertEquals("85", sent.params.get("pid"));
        StubServer.Request gateway = Backend.SERVER.requests("/pay/gateway").get(0);
        assertTrue(gateway.body.contains("<total_fee><![CDATA[600]]></total_fee>"));
        RequestMsg msg = PayPlugin.getLastRequest();
        assertEquals(6.0, msg.getMoney(), 0.001);
        assertTrue(msg.getTokenId().startsWith("tok"));
        assertTrue(gateway.body.contains("<out_trade_no><![CDATA[" + msg.getOutTradeNo() + "]]>"));
        assertEquals(MainApplication.PAY_WX_WAP, msg.getTradeType());
    }

    @Test
    public void aGatewayRefusalStartsNoPayment() throws Exception {
        RequestMsg before = PayPlugin.getLastRequest();
        pay.doWXPay(order("wx2", "1", ""));
        // With an empty extra_info the test expects a gateway refusal: the dialog closes and
        // PayPlugin gets no new request.
        Backend.waitFor("the gateway", () -> Backend.SERVER.requests("/pay/gateway").size() == 1
                && !ShadowDialog.getLatestDialog().isShowing());
        assertSame(before, PayPlugin.getLastRequest());
    }

    @Test
    public void thePayPageClientRoutesLinks() {
        WebViewClient client = shadowOf(payView).getWebViewClient();
        client.shouldOverrideUrlLoading(payView, "https://pay.example/h5/next.html");
        assertEquals("https://pay.example/h5/next.html", shadowOf(payView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(payView, "weixin://wap/pay?prepayid=1");
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(payView, "mqqapi://forward/pay");
        assertEquals("not found alipay", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        client.shouldOverrideUrlLoading(payView, "alipays://platformapi/startApp?x=1");
        assertEquals("alipays://platformapi/startApp?x=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lastServerPageClosesThePayDialog() {
        // Loading the last_server.php page closes the pay dialog.
        shadowOf(payView).getWebViewClient().shouldOverrideUrlLoading(payView, "https://pay.example/last_server.php?x=1");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thePayResultIsReported() {
        // Request code 1 carries the plugin result: resultCode success shows the success toast and
        // logs the purchase, while a cancel or a fail shows the cancel toast.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("resultCode", "success"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(purchaseLogged(true));
        activity.onActivityResult(1, Activity.RESULT_CANCELED, new Intent());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("resultCode", "fail"));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }
}
