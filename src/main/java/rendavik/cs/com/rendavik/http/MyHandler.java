/*
 * A Handler that holds its target only weakly, so queued messages do not keep the target alive.
 */
package rendavik.cs.com.rendavik.http;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class MyHandler<T> extends Handler {
    /**
     * get() returns null once the target has been collected, so subclasses must check it.
     */
    protected final WeakReference<T> mActivity;

    public MyHandler(T t) {
        mActivity = new WeakReference<T>(t);
    }
}
