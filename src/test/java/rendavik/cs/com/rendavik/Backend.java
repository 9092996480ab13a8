package rendavik.cs.com.rendavik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

import backend.StubServer;

/**
 * Test-side setting: starts the stand-in back-end and points the code's fixed https addresses at it.
 */
public final class Backend {

    public static final StubServer SERVER;

    static {
        try {
            SERVER = new StubServer(new File("stubs/backend-data.json"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The port goes in a system property, so a handler installed by an earlier sandbox still
        // reaches the current server.
        System.setProperty("stub.port", String.valueOf(SERVER.port()));
        try {
            // The factory can be set only once per JVM; returning null for other protocols keeps
            // their default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("stub.port"), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox: it reads stub.port
        }
    }

    private Backend() {
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 10 seconds and idles the main looper each round, so posted
        // callbacks run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
