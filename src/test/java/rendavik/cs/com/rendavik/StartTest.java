/*
 * Robolectric tests that start MainActivity against the local stub server behind Backend.SERVER.
 * They check what the activity does with the server's answers: the game URL it loads into the
 * WebView, the JavaScript bridges it adds, its dialogs, toasts and saved preferences, and the
 * requests it sends. setUp gives each test a fresh server record, a fixed ANDROID_ID and an APK
 * file carrying a channel entry. tearDown puts back the static settings that some tests overwrite.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.robolectric.util.ReflectionHelpers;

import backend.StubServer;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtil;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Activity.requestPermissions starts an intent with this action, and Robolectric records it as
     * a started activity, so startGame can check that the permission ask happened.
     */
    private static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * JUnit makes a new instance for each test, so these copies are taken before the test body
     * changes the static URLs, and tearDown can restore them.
     */
    private final String gameUrl = Constants.URL_GET_GAMEURL;
    private final String activeUrl = Constants.URL_ACTIVE;

    @Before
    public void setUp() throws Exception {
        // Drops the requests and data sets left by earlier tests, so counts such as "one
        // activation post" hold per test.
        Backend.SERVER.clear();
        Context app = RuntimeEnvironment.getApplication();
        // The tests expect this value as device_imei in the game URL and inside the activation
        // sign.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "imei001");
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // An empty entry is enough; the later tests expect toutiao as referer, lm and the
            // analytics channel.
            zip.putNextEntry(new ZipEntry("META-INF/mtchannel_toutiao"));
            zip.closeEntry();
        }
        // Points the app's APK path at the temp file, so the code that reads the package sees the
        // entry above.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    @After
    public void tearDown() {
        Constants.URL_GET_GAMEURL = gameUrl;
        Constants.URL_ACTIVE = activeUrl;
        // A test sets this to replace the config; null after each test keeps it from leaking into
        // the next.
        ConfigAssets.properties = null;
    }

    /**
     * setup() drives the activity through create, start and resume, so the startup request is sent
     * before this returns.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView gameView(MainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    /** Starts MainActivity and waits until it has loaded the game; takes the permission ask off the list. */
    static MainActivity startGame() {
        MainActivity activity = start();
        // The URL is loaded only once the server's answer is handled, which the empty-answer and
        // no-server tests show, so the test polls instead of asserting at once.
        Backend.waitFor("the game url", () -> shadowOf(gameView(activity)).getLastLoadedUrl() != null);
        assertEquals(ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        return activity;
    }

    static String startAndLoad() {
        return shadowOf(gameView(startGame())).getLastLoadedUrl();
    }

    static Object bridge(MainActivity activity, String name) {
        return shadowOf(gameView(activity)).getJavascriptInterface(name);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("cs_preference_file", Context.MODE_PRIVATE);
    }

    @Test
    public void startOpensTheGameFromTheEntryUrl() {
        ShadowLog.clear();
        MainActivity activity = startGame();
        WebView webView = gameView(activity);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        System.out.println("MainActivity loaded: " + loaded);

        // postfix chooses the data set the stub server filters for its answer.
        StubServer.Request asked = Backend.SERVER.requests("/h5/api/sdk.php").get(0);
        assertEquals("aclick2", asked.params.get("postfix"));
        // Only the start and the end are fixed; the device_carrier value between them is not
        // checked.
        assertTrue(loaded, loaded.startsWith(Backend.SERVER.base() + "/game/index.html?gid=1001&device_imei=imei001"
                + "&referer=toutiao&lm=toutiao&device_carrier="));
        assertTrue(loaded, loaded.endsWith("&device_os=android&game=1001"));
        assertEquals(loaded, prefs().getString("loginUrl", null));
        assertEquals("wxapp1001", prefs().getString("appId", null));
        for (String bridge : new String[]{"PrtScFun", "QQPay", "AndroidUtils"}) {
            assertNotNull(bridge, shadowOf(webView).getJavascriptInterface(bridge));
        }
        assertNull(shadowOf(webView).getJavascriptInterface("Contact"));
        // getLatestDialog returns the loading dialog; if no dialog had been shown this line would
        // throw, so it also proves one was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_welcome).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(ShadowLog.getLogsForTag("TeaAgent").stream().anyMatch(l -> l.msg.equals("init app=h5game channel=toutiao aid=160000")));
    }

    @Test
    public void anEmptyAnswerLoadsTheSavedUrlOrKeepsTheWelcome() throws Exception {
        // Replaces the aclick2 data with an empty array until setUp clears the server again, so
        // the server answers [].
        Backend.SERVER.setRecords("aclick2", "[]");
        MainActivity first = start();
        // The closing loading dialog is the only sign that the empty answer has been handled.
        Backend.waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请求失败，请检查网络重试!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_welcome).getVisibility());
        assertNull(shadowOf(gameView(first)).getLastLoadedUrl());

        // commit() writes the preference at once, so the next start already finds the saved URL
        // and loads it despite the empty answer.
        prefs().edit().putString("loginUrl", "https://game.example/saved").commit();
        MainActivity saved = startGame();
        assertEquals("https://game.example/saved", shadowOf(gameView(saved)).getLastLoadedUrl());
        assertNotNull(bridge(saved, "AndroidUtils"));
    }

    @Test
    public void withNoServerTheLoadingClosesAndTheWelcomeStays() {
        // Nothing is expected to listen on port 1, so the request fails without any answer.
        Constants.URL_GET_GAMEURL = "http://127.0.0.1:1/h5/api/sdk.php?";
        MainActivity activity = start();
        Backend.waitFor("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_welcome).getVisibility());
        assertNull(shadowOf(gameView(activity)).getLastLoadedUrl());
    }

    @Test
    public void anEmptyGameIdStopsTheStartButResumeAndPauseRun() {
        ConfigAssets.properties = "gameId=\ntoday_is_switch=true\n";
        ReflectionHelpers.setStaticField(ToutiaoSDKUtil.class, "mContext", null);
        // The test drives the activity on to destroy after the start was stopped, to show that the
        // later lifecycle calls still run.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals("游戏id不能为空,请在配置中填写", ShadowToast.getTextOfLatestToast());
        // The empty game id stops the start before any request is sent.
        assertTrue(Backend.SERVER.requests().isEmpty());
    }

    @Test
    public void activationIsPostedOnceSignedAndRetriedAfterAFailure() throws Exception {
        // The first activation goes to the unreachable port: nothing reaches tj.php and
        // data_active stays false.
        Constants.URL_ACTIVE = "http://127.0.0.1:1/h5/api/tj.php?";
        startAndLoad();
        assertTrue(Backend.SERVER.requests("/tj.php").isEmpty());
        assertFalse(prefs().getBoolean("data_active", false));

        Constants.URL_ACTIVE = activeUrl;
        startAndLoad();
        List<StubServer.Request> posted = Backend.SERVER.requests("/h5/api/tj.php");
        assertEquals(1, posted.size());
        StubServer.Request active = posted.get(0);
        String time = active.params.get("time");
        // The sign is MD5 over key, game id, imei, channel and the posted time, in that order.
        // %032x pads with zeros: a digest that starts with byte 0x0f would otherwise lose a digit,
        // because BigInteger drops leading zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("YOUR_SIGN_KEY" + "1001" + "imei001" + "toutiao" + time).getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), active.params.get("sign"));
        assertEquals("device_data", active.params.get("do"));
        assertEquals("imei001", active.params.get("device_imei"));

        // After one successful post, a further start sends no second activation.
        startAndLoad();
        assertEquals(1, Backend.SERVER.requests("/tj.php").size());
    }
}
