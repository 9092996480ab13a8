/*
 * Stand-in for the support library's ActivityCompat (not served here): the two permission calls
 * that MainActivity makes, handed on to the framework.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * Unlike the support library, which falls back below API 23, this always calls the framework
     * method.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
