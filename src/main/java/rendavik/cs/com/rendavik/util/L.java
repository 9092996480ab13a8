/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null"
 * instead of failing.
 */
package rendavik.cs.com.rendavik.util;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
    private static final String TAG = "tag";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Uses the fixed TAG for callers that pass no tag.
     */
    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
