/*
 * Decides whether a bulletin applies to a user by comparing the user's registration time with the
 * bulletin's optional start time (public_time) and end time (lose_time).
 */
package rendavik.cs.com.rendavik.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateCompareUtil {
    public static boolean isShowBulletin(String public_time, String lose_time, String register_time) {
        boolean isShow = false;
        // HH is the 24-hour field the server writes. A parse failure of any date leaves the result
        // false.
        String format = "yyyy-MM-dd HH:mm:ss";
        //设置日期格式
        SimpleDateFormat df = new SimpleDateFormat(format);
        try {
            // With no start time, show when registration is at or before the end time; if the end
            // time is empty too, parsing fails and the result stays false.
            if (TextUtils.isEmpty(public_time)) {
                Date dt2 = df.parse(lose_time);
                Date dt3 = df.parse(register_time);
                if (dt3.getTime() <= dt2.getTime()) { //registerTime<=lose_time
                    isShow = true;
                }

            } else {
                Date dt1 = df.parse(public_time);
                Date dt3 = df.parse(register_time);
                // With no end time the start bound is strict: registering exactly at public_time
                // gives false.
                if (TextUtils.isEmpty(lose_time)) {
                    if (dt3.getTime() > dt1.getTime()) { //register_time > public_time
                        isShow = true;
                    }
                } else {
                    Date dt2 = df.parse(lose_time);
                    // With both bounds the window is inclusive at each end, so registering exactly
                    // at either time shows the bulletin.
                    if ((dt3.getTime() >= dt1.getTime()) && (dt3.getTime() <= dt2.getTime())) {//public_time <= register_time <= lose_time
                        isShow = true;
                    }
                }

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isShow;
    }

}
