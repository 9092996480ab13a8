/*
 * Robolectric tests for the page-mode features that page script reaches through the Contact and
 * DownloadGame bridges, plus back-key handling in both modes. setUp turns Constants.ISH5PAGESDK
 * off before starting the activity so it runs in page mode. tearDown turns the flag back on,
 * clears the config override and restores lenient activity resolution. Tests call bridge methods
 * directly, wait on the stub server for the asynchronous work those calls start, then inspect the
 * dialogs, toasts, activities and services Robolectric recorded. Notice records are set on the
 * stub server per test, and DateCompareUtil.isShowBulletin is checked on its own.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;
import rendavik.cs.com.rendavik.app.CSContact;
import rendavik.cs.com.rendavik.app.CSDownloadGame;
import rendavik.cs.com.rendavik.app.CSExitWebview;
import rendavik.cs.com.rendavik.app.UpdateService;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.dialog.CSGitCodeDialog;
import rendavik.cs.com.rendavik.util.CSBulletinDialog;
import rendavik.cs.com.rendavik.util.CSExitDialog;
import rendavik.cs.com.rendavik.util.DateCompareUtil;

@RunWith(RobolectricTestRunner.class)
public class PageGameTest {

    /**
     * Template of one notice record. The %s slots fill url, then ext3 to ext7 in order, and ext1
     * and ext2 give a wide start and end window. Judging by the cases below, ext3 is a pay
     * threshold compared with gamepay, ext4 the notice HTML, ext5 a version, ext6 an on/off flag
     * and ext7 a numeric field.
     */
    private static final String NOTICE = "{\"thumb\":\"1001\",\"title\":\"开服\",\"url\":\"%s\",\"ext1\":\"2026-01-01 00:00:00\","
            + "\"ext2\":\"2036-12-31 23:59:59\",\"ext3\":\"%s\",\"ext4\":\"%s\",\"ext5\":\"%s\",\"ext6\":\"%s\",\"ext7\":\"%s\",\"ext8\":\"\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * Contact bridge object taken from the game WebView; tests call its methods as page script
     * would.
     */
    private CSContact contact;

    @Before
    public void setUp() {
        Backend.SERVER.clear();
        // Set before startGame so the activity starts in page mode with the Contact and
        // DownloadGame bridges this class uses.
        Constants.ISH5PAGESDK = false;
        activity = StartTest.startGame();
        contact = (CSContact) StartTest.bridge(activity, "Contact");
    }

    @After
    public void tearDown() {
        Constants.ISH5PAGESDK = true;
        ConfigAssets.properties = null;
        // Undoes the strict intent resolution some tests turn on to simulate an app that is not
        // installed.
        shadowOf(app).checkActivities(false);
    }

    private void back() {
        // Sends a back key-down straight to the activity, as the system delivers it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static long shown(Class<?> type) {
        // Counts every dialog of the type shown during the test, not only the latest one.
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    private static List<StubServer.Request> giftRequests() {
        // Gift-list calls share /api/sdk.php with other calls, so they are picked out by postfix
        // sdk_gift.
        return Backend.SERVER.requests("/api/sdk.php").stream()
                .filter(r -> "sdk_gift".equals(r.params.get("postfix"))).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void pageModeRegistersItsBridgesAndMarksThePlatform() {
        assertNotNull(contact);
        assertNotNull(StartTest.bridge(activity, "DownloadGame"));
        // Page mode ends the start URL with the config's game id and platform=3.
        assertTrue(shadowOf(StartTest.gameView(activity)).getLastLoadedUrl().endsWith("&game=1001&platform=3"));
    }

    @Test
    public void backInH5ModeLeavesOnTheSecondPress() {
        // In H5 mode the first back only shows the press-again toast and the second finishes the
        // activity.
        Constants.ISH5PAGESDK = true;
        back();
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backInPageModeShowsTheExitPage() {
        back();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof CSExitDialog);
        WebView page = exit.findViewById(R.id.wv_exit);
        // The exit page loads after a request for sdk_game_quit data, so the test waits until the
        // WebView has content.
        Backend.waitFor("the exit page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("/img/quit.png"));
        assertEquals("sdk_game_quit", Backend.SERVER.requests("/api/data_json.php").get(0).params.get("postfix"));
        // A touch on the exit page opens the stub server's more.html in a new activity.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Backend.SERVER.base() + "/more.html", shadowOf(activity).getNextStartedActivity().getDataString());
        // The close icon only dismisses the dialog; the exit button in a second dialog finishes
        // the activity.
        exit.findViewById(R.id.iv_exit_close).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactToolsReachThePhone() {
        // An empty number shows a toast instead of dialling; a real number starts ACTION_DIAL with
        // a tel: URI.
        contact.callPhone("");
        assertEquals("该功能有待完善", ShadowToast.getTextOfLatestToast());
        contact.callPhone("10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // weChat copies the account name to the clipboard, then launches the WeChat package.
        contact.weChat("gamegzh");
        assertEquals("gamegzh", clipboard.getText().toString());
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        contact.clientCopy("code123");
        assertEquals("code123", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        contact.openBrowser("https://www.game.example/");
        assertEquals("https://www.game.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        contact.toastShow("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // With strict resolution the WeChat launch finds no activity, and the app must answer with
        // a toast.
        shadowOf(app).checkActivities(true);
        contact.weChat("gamegzh");
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqGroupOpensQqWithTheGroupKey() throws Exception {
        contact.qqGroup("");
        // The group key is fetched from /api/qq_group.php for game fkxy, then opened through the
        // mqqopensdkapi scheme.
        Backend.waitFor("the qq group", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("fkxy", Backend.SERVER.requests("/api/qq_group.php").get(0).params.get("game"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));

        shadowOf(app).checkActivities(true);
        contact.qqGroup("");
        // When nothing handles that URI, the QQ-missing toast is shown.
        Backend.waitFor("the toast", () -> "未安装手Q或安装的版本不支持".equals(ShadowToast.getTextOfLatestToast()));

        int before = ShadowToast.shownToastCount();
        ShadowLog.clear();
        // Port 1 makes the request fail. It must be logged exactly once with no toast; the sleep
        // and looper idle let any late callback run so a second log or toast would be caught.
        System.setProperty("stub.port", "1");
        try {
            contact.qqGroup("");
            Backend.waitFor("the failed request", () -> ShadowLog.getLogsForTag("tag").stream().anyMatch(l -> "请求中断".equals(l.msg)));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty("stub.port", String.valueOf(Backend.SERVER.port()));
        }
        assertEquals(1, ShadowLog.getLogsForTag("tag").stream().filter(l -> "请求中断".equals(l.msg)).count());
        assertEquals(before, ShadowToast.shownToastCount());

        // For a game without a group, the reply is shown as a toast with a custom view, read
        // through R.id.message.
        ConfigAssets.properties = "gameId=1001\ngame=nogroup\n";
        int toasts = ShadowToast.shownToastCount();
        contact.qqGroup("");
        Backend.waitFor("the message", () -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("游戏暂未创建QQ群", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void giftListShowsTheGiftDialog() {
        // The gift request sends the referer as map[ext2] and the game id as map[url]; the reply
        // fills the gift dialog.
        contact.getGitCode("toutiao", "sess1");
        Backend.waitFor("the gift dialog", () -> ShadowDialog.getLatestDialog() instanceof CSGitCodeDialog);
        StubServer.Request asked = giftRequests().get(0);
        assertEquals("toutiao", asked.params.get("map[ext2]"));
        assertEquals("1001", asked.params.get("map[url]"));
        assertEquals("新手礼包", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_gittitle)).getText().toString());
    }

    private void showNotice() throws Exception {
        // Player data goes as one JSON string: registration time, referer, session id, and gamepay
        // 10, which is compared with a notice's ext3.
        contact.showBulletln(new JSONObject().put("regtime", "2026-06-01 15:30:00").put("referer", "toutiao")
                .put("session", "sess1").put("gamepay", "10").toString());
    }

    @Test
    public void noticeLeadsToItsPageAndThenToTheGiftCard() throws Exception {
        showNotice();
        Backend.waitFor("the notice", () -> ShadowDialog.getLatestDialog() instanceof CSBulletinDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("开服公告", ((TextView) notice.findViewById(R.id.txt_bulletin_title)).getText().toString());
        // The notice HTML wraps ext4 in a styled div, so it must end with that paragraph and a
        // closing div.
        String html = shadowOf((WebView) notice.findViewById(R.id.wb_notice)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("background:#f0f0f0") && html.endsWith("<p>新服今日开启</p></div>"));
        Button go = notice.findViewById(R.id.btn_click);
        assertEquals("查看详情", go.getText().toString());
        // The detail button opens CSExitWebview with the notice url and the raw ext4 HTML as
        // extras.
        go.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Backend.SERVER.base() + "/notice/detail.html", page.getStringExtra("url"));
        assertEquals("<p>新服今日开启</p>", page.getStringExtra("data"));

        // Built from that intent, the detail page shows the notice title, loads the url, and its
        // back button finishes it.
        CSExitWebview detail = Robolectric.buildActivity(CSExitWebview.class, page).setup().get();
        assertEquals("开服", ((TextView) detail.findViewById(R.id.textView1)).getText().toString());
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());

        // Closing the notice leads to a card request with cardType 88 and the session id. The card
        // dialog shows a code that starts with the card type and game id.
        Backend.waitFor("the close icon", () -> notice.findViewById(R.id.cs_bulletin_close).isShown());
        notice.findViewById(R.id.cs_bulletin_close).performClick();
        Backend.waitFor("the card", () -> ShadowDialog.getLatestDialog() instanceof CSGitCodeDialog);
        StubServer.Request card = Backend.SERVER.requests("/getcard_content_data.php").get(0);
        assertEquals("88", card.params.get("cardType"));
        assertEquals("sess1", card.params.get("session_id"));
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) gift.findViewById(R.id.tv_gitcode)).getText().toString().startsWith("激活码：CARD-88-1001-"));

        // On a second notice the detail click leaves the dialog open. Dismissing it still requests
        // a second card, yet only one card dialog is ever shown.
        gift.findViewById(R.id.tv_cancle).performClick();
        showNotice();
        Backend.waitFor("the notice", () -> shown(CSBulletinDialog.class) == 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_click).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Backend.waitFor("the second card", () -> Backend.SERVER.requests("/getcard_content_data.php").size() == 2);
        Backend.waitFor("nothing", () -> true);
        assertEquals(1, shown(CSGitCodeDialog.class));
    }

    @Test
    public void everyOtherNoticeOutcomeGoesStraightToTheGifts() throws Exception {
        String base = Backend.SERVER.base();
        // Rows fill NOTICE in order url, ext3, ext4, ext5, ext6, ext7. Each row breaks one display
        // rule, so the bulletin must be skipped and the gift list requested at once.
        String[][] notices = {
                {base + "/n.html", "0", "<p>x</p>", "1", "0", "0"},      // closed
                {base + "/n.html", "0", "<p>x</p>", "2", "1", "0"},      // another version
                {base + "/n.html", "100", "<p>x</p>", "1", "1", "0"},    // money below the bar
                {base + "/n.html", "0", "", "1", "1", "0"},              // empty ext4
                {base + "/n.html", "0", "<p>x</p>", "1", "1", "abc"},    // a non-numeric field
        };
        for (String[] n : notices) {
            // Taking the count each round makes the wait match exactly one new gift request per
            // notice.
            int gifts = giftRequests().size();
            Backend.SERVER.setRecords("android_sdk_notice", "[" + String.format(NOTICE, (Object[]) n) + "]");
            showNotice();
            Backend.waitFor("the gift request", () -> giftRequests().size() == gifts + 1);
        }
        // Only the end bound changes here, so the date window alone must send this otherwise valid
        // record to the gifts; no bulletin appears in the whole test.
        Backend.SERVER.setRecords("android_sdk_notice", "[" + String.format(NOTICE, base + "/n.html", "0", "<p>x</p>", "1", "1", "0")
                .replace("2036-12-31 23:59:59", "2026-03-01 00:00:00") + "]");
        showNotice();
        Backend.waitFor("the gift request", () -> giftRequests().size() == notices.length + 1);
        assertEquals(0, shown(CSBulletinDialog.class));
    }

    @Test
    public void dateRuleTakesTwentyFourHourTimesAndInclusiveBounds() {
        // Both bounds are inclusive and times are 24-hour, so 15:30 lies between 12:00 and 23:00.
        // An empty start accepts times before the end, an empty end accepts only times after the
        // start (the start itself fails), and unparsable text is rejected.
        String start = "2026-05-01 12:00:00";
        String end = "2026-05-01 23:00:00";
        assertTrue(DateCompareUtil.isShowBulletin(start, end, start));
        assertTrue(DateCompareUtil.isShowBulletin(start, end, end));
        assertTrue(DateCompareUtil.isShowBulletin(start, end, "2026-05-01 15:30:00"));
        assertFalse(DateCompareUtil.isShowBulletin(start, end, "2026-05-01 11:00:00"));
        assertFalse(DateCompareUtil.isShowBulletin(start, end, "2026-05-01 23:00:01"));
        assertTrue(DateCompareUtil.isShowBulletin("", end, "2026-04-01 08:00:00"));
        assertFalse(DateCompareUtil.isShowBulletin(start, "", start));
        assertTrue(DateCompareUtil.isShowBulletin(start, "", "2026-05-01 12:00:01"));
        assertFalse(DateCompareUtil.isShowBulletin(start, end, "someday"));
    }

    @Test
    public void downloadGameFetchesTheApkAndAsksToInstallIt() throws Exception {
        // A stale file with the APK's name must be deleted as soon as the download is requested,
        // before the service runs.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File old = new File(dir, "game_v2.apk");
        Files.write(old.toPath(), "old".getBytes());
        CSDownloadGame download = (CSDownloadGame) StartTest.bridge(activity, "DownloadGame");
        download.getGameUrl(Backend.SERVER.base() + "/files/game_v2.apk");
        assertFalse(old.exists());
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        Backend.waitFor("the service", () -> shadowOf(app).peekNextStartedService() != null);
        // The bridge starts UpdateService; the test replays that intent by building the service
        // itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

        // startCommand runs the download. An install intent with the package-archive type must
        // then point at the same path, now the length of the mipmap icon instead of the three-byte
        // stale text.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        Backend.waitFor("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(old.getPath(), install.getData().getPath());
        assertEquals(new File("src/main/res/mipmap/icon.png").length(), old.length());
        assertTrue(Backend.SERVER.requests().stream().anyMatch(r -> r.path.equals("/files/game_v2.apk")));
    }
}
