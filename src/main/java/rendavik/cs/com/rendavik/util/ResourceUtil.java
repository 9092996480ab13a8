/*
 * Looks up resource ids by name and type in the app's own package; an unknown name gives 0.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;

/**
 * 按名称获取资源id
 */
public class ResourceUtil {

    public static int getStyleId(Context context, String name) {
        // Because the package is the running app's, names that exist only in other packages are
        // not found.
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
