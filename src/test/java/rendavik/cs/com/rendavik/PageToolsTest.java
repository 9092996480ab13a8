/*
 * Robolectric tests for the game WebView's helpers: the PrtScFun bridge that saves an account
 * picture, the long-press handler that saves images, the WebViewUpload chrome client's file
 * picker, and the WebViewClient's URL routing. Saved files are checked in the public Pictures
 * directory and by the media-scanner broadcast each save must send. tearDown restores lenient
 * activity resolution after the test that makes it strict.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import rendavik.cs.com.rendavik.app.CopyCard;
import rendavik.cs.com.rendavik.util.WebViewUpload;

@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Public Pictures directory both save paths are expected to write to.
     */
    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        Backend.SERVER.clear();
        activity = StartTest.startGame();
        webView = StartTest.gameView(activity);
    }

    @After
    public void tearDown() {
        shadowOf(app).checkActivities(false);
    }

    private boolean scanned(File file) {
        // True when a media-scanner broadcast names exactly this file's URI, the Android step that
        // makes a saved image show in the gallery.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                && Uri.fromFile(file).equals(i.getData()));
    }

    @Test
    public void accountPictureIsSavedToTheGallery() {
        ((CopyCard) StartTest.bridge(activity, "PrtScFun")).screenShot("player1", "pw123");
        // screenShot saves asynchronously, and the toast marks completion; after it exactly one
        // account_*.png must exist, be non-empty and be scanned.
        Backend.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号密码已保存到相册", ShadowToast.getTextOfLatestToast());
        File[] saved = pictures.listFiles((dir, name) -> name.startsWith("account_") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertTrue(scanned(saved[0]));
    }

    @Test
    public void longPressOnAnImageSavesIt() {
        View.OnLongClickListener press = shadowOf(webView).getOnLongClickListener();
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://x.example/"));
        // A long press on a link is not consumed. On an image it is, and the image is saved under
        // its own file name.
        assertFalse(press.onLongClick(webView));

        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                Backend.SERVER.base() + "/img/hero.png"));
        assertTrue(press.onLongClick(webView));
        Backend.waitFor("the toast", () -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(pictures, "hero.png");
        assertEquals(new File("src/main/res/mipmap/icon.png").length(), saved.length());
        assertTrue(scanned(saved));
    }

    @Test
    public void fileChooserHandsThePickedImageToThePage() {
        // All three chooser entry points start a picker for request code 10001 with the
        // GET_CONTENT intent wrapped as EXTRA_INTENT.
        WebViewUpload chooser = (WebViewUpload) shadowOf(webView).getWebChromeClient();
        List<Uri> received = new ArrayList<>();
        ValueCallback<Uri> callback = received::add;
        chooser.openFileChooser(callback, "image/*", "");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, picker.requestCode);
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri photo = Uri.parse("content://media/external/images/media/5");
        // The result goes through MainActivity, which must hand the picked URI to the waiting
        // callback.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, received.get(0));

        chooser.openFileChooser(callback);
        // A cancelled pick still answers the callback, with null, so each request gets exactly one
        // answer.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));

        List<Uri[]> picked = new ArrayList<>();
        // This callback takes an array; the picked URI arrives as its first element.
        assertTrue(chooser.onShowFileChooser(webView, picked::add, null));
        assertEquals(10001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked.get(0)[0]);
    }

    @Test
    public void gameClientKeepsWebPagesAndHandsOtherSchemesOn() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Web URLs load in the same view and count as handled; other schemes start an activity,
        // and when none resolves a toast is shown.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://game.example/next.html"));
        assertEquals("https://game.example/next.html", shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "tel:10086");
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(app).checkActivities(true);
        client.shouldOverrideUrlLoading(webView, "weixin://dl/business");
        assertEquals("未安装相应的应用", ShadowToast.getTextOfLatestToast());
    }
}
