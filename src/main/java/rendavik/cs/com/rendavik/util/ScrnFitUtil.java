/*
 * Detects whether the screen has a notch and how tall it is, picking a per-brand check from
 * Build.BRAND. isExistBang stores the brand in the static phoneType through gainPhoneType. It then
 * calls a vendor class by reflection, asks the package manager for a system feature, or answers
 * from a fixed rule. gainBangHeight reuses the stored brand, so it returns 0 until isExistBang or
 * gainPhoneType has run once.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class ScrnFitUtil {

    /**
     * Empty until gainPhoneType runs; gainBangHeight reads this field but never sets it.
     */
    private static String phoneType = "";

    /**
     * Feature flag passed to the reflective isFeatureSupport call.
     */
    private static final int VIVO_NOTCH = 0x00000020;

    /**
     * Brand matching is exact and case-sensitive, so a brand that differs only in case falls to
     * default and gives false. Any reflection failure is logged and leaves the result false.
     */
    public static boolean isExistBang(Context context) {
        boolean isExternBang = false;
        gainPhoneType();
        switch (phoneType) {
            case "HUAWEI": {
                try {
                    Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                    // hasNotchInScreen is invoked as a static method, so the receiver argument
                    // passed to invoke is ignored.
                    isExternBang = (boolean) get.invoke(HwNotchSizeUtil);
                } catch (ClassNotFoundException e) {
                    Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
                } catch (NoSuchMethodException e) {
                    Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
                } catch (Exception e) {
                    Log.e("Notch", "hasNotchAtHuawei Exception");
                }
            }
            break;
            case "vivo": {
                try {
                    Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
                    Method method = FtFeature.getMethod("isFeatureSupport", int.class);
                    isExternBang = (boolean) method.invoke(FtFeature, VIVO_NOTCH);
                } catch (ClassNotFoundException e) {
                    Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
                } catch (NoSuchMethodException e) {
                    Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
                } catch (Exception e) {
                    Log.e("Notch", "hasNotchAtVivo Exception");
                }
            }
            break;
            case "OPPO": {
                // A plain system-feature query with no reflection, so this case has no exception
                // path.
                isExternBang = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            }
            break;
            case "HONOR": {
                // This brand is reported as notched without any check.
                isExternBang = true;
            }
            break;
            default: {
                isExternBang = false;
            }
            break;
        }
        return isExternBang;
    }

    /**
     * Returns pixels, taken from the second element of the array. Brands with no case skip every
     * branch and keep {0,0}, so they get 0.
     */
    public static int gainBangHeight(Context context) {
        int bangHeight = 0;
        // Guards against a call made before the brand is known.
        if (!TextUtils.isEmpty(phoneType)) {
            // Starting at {0,0} means a failed reflective call also yields a height of 0.
            int[] ret = new int[]{0, 0};
            switch (phoneType) {
                case "HUAWEI": {
                    try {
                        Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                        Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                        ret = (int[]) get.invoke(HwNotchSizeUtil);
                    } catch (ClassNotFoundException e) {
                        Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
                    } catch (NoSuchMethodException e) {
                        Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
                    } catch (Exception e) {
                        Log.e("Notch", "getNotchSizeAtHuawei Exception");
                    }
                }
                break;
                case "vivo": {// vivo 高度26dp
                    ret[1] = CommonUtil.dip2px(context, 26f);
                }
                break;
                case "OPPO": {
                    // A fixed 80 px with no density conversion, unlike the dp-based case above.
                    ret[1] = 80;
                }
                break;
                case "HONOR": {
                    try {
                        Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                        Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                        ret = (int[]) get.invoke(HwNotchSizeUtil);
                    } catch (ClassNotFoundException e) {
                        Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
                    } catch (NoSuchMethodException e) {
                        Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
                    } catch (Exception e) {
                        Log.e("Notch", "getNotchSizeAtHuawei Exception");
                    }
                }
                break;
            }
            bangHeight = ret[1];
        }

        return bangHeight;
    }

    /**
     * Reads Build.BRAND again on every isExistBang call and logs it.
     */
    public static String gainPhoneType() {
        String brand = Build.BRAND;
        phoneType = brand;
        Log.e("tag", "brand:" + brand);
        return brand;
    }
}
