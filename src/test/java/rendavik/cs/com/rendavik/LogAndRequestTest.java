/*
 * Robolectric tests for the crash log commit and the request helper, run against Backend.SERVER.
 * Crash tests trap System.exit and check the exit status and the form fields the server received.
 * Request tests give each IBaseHlr a main-looper Handler, run the call and spin the looper until a
 * Message arrives.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.StubServer;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.hlr.IBaseHlr;
import rendavik.cs.com.rendavik.log.CSMasterLogTrackInfo;

@RunWith(RobolectricTestRunner.class)
public class LogAndRequestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String logUrl = Constants.URL_COMMIT_LOG;
    /**
     * Every handled message in arrival order; Message.obtain copies each one because the looper
     * recycles the original after handleMessage returns.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() {
        Backend.SERVER.clear();
        // Clears the cached instance so the next getInstance cannot return a log left over from an
        // earlier test.
        ReflectionHelpers.setStaticField(CSMasterLogTrackInfo.class, "logTrackInfo", null);
    }

    @After
    public void tearDown() {
        // Restores the address after the test that points it at an unreachable port.
        Constants.URL_COMMIT_LOG = logUrl;
    }

    /** Commits the log with System.exit trapped; answers the exit statuses asked for. */
    private static List<Integer> commitTrappingExit(CSMasterLogTrackInfo log) {
        List<Integer> exits = new CopyOnWriteArrayList<>();
        // checkPermission allows everything, so only exits are intercepted: each status is
        // recorded and the thrown SecurityException stops the exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            log.commit();
            // An exit requested on another thread is awaited here; one requested on the main
            // thread throws out of commit or the looper and lands in the catch below.
            Backend.waitFor("the exit", () -> !exits.isEmpty());
        } catch (SecurityException trapped) {
            // System.exit asked on the main thread
        } finally {
            // Removing the manager in finally keeps it from blocking exits in later tests or the
            // runner.
            System.setSecurityManager(null);
        }
        return exits;
    }

    @Test
    public void crashLogIsPostedAndEndsTheProcess() {
        // The test expects the arguments to be joined after the message with tabs, and the & to
        // reach the server intact inside content.
        List<Integer> exits = commitTrappingExit(CSMasterLogTrackInfo.getInstance(app, "onCreate", "boom",
                new ArrayList<Object>(Arrays.asList(1, "x&y=2"))));
        assertEquals(Arrays.asList(0), exits);
        StubServer.Request posted = Backend.SERVER.requests("/h5/form/submit.php").get(0);
        assertEquals("sdk_log", posted.params.get("name"));
        assertEquals("1001", posted.params.get("field#[gid]"));
        assertEquals("boom\t1\tx&y=2", posted.params.get("field#[content]"));
        assertEquals("3", posted.params.get("field#[platform]"));
        assertEquals("robolectric", posted.params.get("field#[device_model]"));
    }

    @Test
    public void crashLogWithoutArgsOrServerStillEndsTheProcess() {
        // With a null argument list, content is just the message.
        assertEquals(Arrays.asList(0), commitTrappingExit(CSMasterLogTrackInfo.getInstance(app, "onCreate", "boom", null)));
        assertEquals("boom", Backend.SERVER.requests("/h5/form/submit.php").get(0).params.get("field#[content]"));

        ReflectionHelpers.setStaticField(CSMasterLogTrackInfo.class, "logTrackInfo", null);
        // Port 1 on localhost refuses the connection, so this checks that a failed post still ends
        // with exit status 0.
        Constants.URL_COMMIT_LOG = "http://127.0.0.1:1/h5/form/submit.php?";
        assertEquals(0, (int) commitTrappingExit(CSMasterLogTrackInfo.getInstance(app, "onCreate", "boom", null)).get(0));
    }

    private Message request(IBaseHlr hlr, Runnable call) {
        hlr.setHandler(handler);
        call.run();
        // Spins the main looper until the handler has a message, then returns the first one.
        Backend.waitFor("the answer", () -> !messages.isEmpty());
        return messages.get(0);
    }

    @Test
    public void requestsDeliverTheBodyUnderTheirId() throws UnsupportedEncodingException {
        String url = Backend.SERVER.base() + "/h5/form/submit.php";
        IBaseHlr get = new IBaseHlr(app, url, 7);
        // The body {"status":1} is expected as obj under what 7, the id given to the constructor.
        Message answer = request(get, get::get);
        assertEquals(7, answer.what);
        assertEquals("{\"status\":1}", answer.obj);
        messages.clear();
        IBaseHlr post = new IBaseHlr(app, url, 8);
        assertEquals(8, request(post, post::post).what);
        messages.clear();
        IBaseHlr form = new IBaseHlr(app, url, 9);
        answer = request(form, () -> form.post(new RequestParams("name", "poster", "level", "8")));
        assertEquals(9, answer.what);
        assertEquals("{\"status\":1,\"name\":\"poster\"}", answer.obj);
        // The server records requests per path across the whole test, so index 2 is the form post
        // that follows the get and the plain post.
        assertEquals("8", Backend.SERVER.requests("/h5/form/submit.php").get(2).params.get("level"));
        messages.clear();
        IBaseHlr json = new IBaseHlr(app, url, 10);
        StringEntity body = new StringEntity("{\"level\":8}", "UTF-8");
        assertEquals(10, request(json, () -> json.post(body)).what);
        assertEquals("{\"level\":8}", Backend.SERVER.requests("/h5/form/submit.php").get(3).body);
    }

    @Test
    public void aFailedRequestSendsWhatZeroWithTheError() {
        IBaseHlr missing = new IBaseHlr(app, Backend.SERVER.base() + "/nothing.php", 7);
        Message answer = request(missing, missing::get);
        // An unknown path is expected to come back as what 0 with the request_error string as obj,
        // not under the request's id.
        assertEquals(0, answer.what);
        assertEquals(app.getString(R.string.request_error), answer.obj);
    }

    @Test
    public void noNetworkShowsTheToastAndSendsWhatZero() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request stops before sending: the toast shows, what is 0 and
        // the server records nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        IBaseHlr hlr = new IBaseHlr(app, Backend.SERVER.base() + "/h5/form/submit.php", 7);
        Message answer = request(hlr, hlr::get);
        assertEquals(0, answer.what);
        assertEquals(app.getString(R.string.request_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.SERVER.requests().size());
    }
}
